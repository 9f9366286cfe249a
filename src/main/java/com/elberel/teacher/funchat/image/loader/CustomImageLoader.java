/*
 * Wraps the Universal Image Loader in a lazily created singleton that configures the library once,
 * on construction, and then displays images into ImageView objects. Every loadImage overload goes
 * through the five-argument form. That form skips empty URLs, turns local paths into file URIs,
 * finds or builds the DisplayImageOptions for the requested placeholder drawable, and passes the
 * request to the library. An optional app-level listener is adapted to the library's listener
 * interface, with failure details flattened into a string.
 */
package com.elberel.teacher.funchat.image.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;

public class CustomImageLoader {
	private ImageLoader mImageLoader;

	private static CustomImageLoader mInstance;

	/**
	 * Placeholder resource ids for the stub image shown while loading, the empty-URI image and the
	 * failure image.
	 */
	public static class DefaultImageRes {
		public int mStubDrawableResId;
		public int mEmptyDrawableResId;
		public int mFailDrawableResId;

		public DefaultImageRes(int stubDrawableResId, int emptyDrawableResId, int failDrawableResId) {
			this.mStubDrawableResId = stubDrawableResId;
			this.mEmptyDrawableResId = emptyDrawableResId;
			this.mFailDrawableResId = failDrawableResId;
		}

		/**
		 * Compares the ids field by field; because equals and hashCode are not overridden here,
		 * the options map is searched with this method rather than with get.
		 */
		public boolean isEqual(int stub, int empty, int fail) {
			if (mStubDrawableResId == stub && mEmptyDrawableResId == empty && mFailDrawableResId == fail) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Filled lazily by loadImage with one entry per distinct placeholder set; entries are only
	 * ever added, never removed.
	 */
	private HashMap<DefaultImageRes, DisplayImageOptions> mDisplayImageOptionsMap;

	private CustomImageLoader() {
		initImageLoader();
		mDisplayImageOptionsMap = new HashMap<DefaultImageRes, DisplayImageOptions>();
	}

	/**
	 * Builds options that cache in memory and on disk and decode to RGB_565, which stores two
	 * bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions getOptionsFromResIds(DefaultImageRes defaultDrawable) {
		return new DisplayImageOptions.Builder().showStubImage(defaultDrawable.mStubDrawableResId)
				.showImageForEmptyUri(defaultDrawable.mEmptyDrawableResId)
				.showImageOnFail(defaultDrawable.mFailDrawableResId).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static CustomImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new CustomImageLoader();
		}
		return mInstance;
	}

	public void loadImage(ImageView imageView, String imgUrl) {
		loadImage(false, imageView, imgUrl, R.drawable.common_photo, null);
	}

	public void loadImage(boolean isLocal, ImageView imageView, String imgUrl) {
		loadImage(isLocal, imageView, imgUrl, R.drawable.common_photo, null);
	}

	public void loadImage(boolean isLocal, ImageView imageView, String imgUrl, int defaultDrawable) {
		loadImage(isLocal, imageView, imgUrl, defaultDrawable, null);
	}

	public void loadImage(boolean isLocal, ImageView imageView, String imgUrl, int defaultDrawable,
			ImageLoadingListener listener) {
		// A null or empty URL returns before any display call, so the ImageView is left untouched
		// and no placeholder is set.
		if (TextUtils.isEmpty(imgUrl)) {
			return;
		}
		// Zero means no placeholder was chosen, so the common photo drawable is used instead.
		if (defaultDrawable == 0) {
			defaultDrawable = R.drawable.common_photo;
		}

		if (isLocal) {
			imgUrl = ImageDownloader.Scheme.FILE.wrap(imgUrl);
		}
		com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageloadListener = getImageloadListener(listener);

		// Linear scan of the cached option sets; the same drawable serves as the stub, empty and
		// failure image.
		for (DefaultImageRes res : mDisplayImageOptionsMap.keySet()) {
			if (res.isEqual(defaultDrawable, defaultDrawable, defaultDrawable)) {
				DisplayImageOptions options = mDisplayImageOptionsMap.get(res);

				loadImageInside(imageView, imgUrl, options, imageloadListener);

				return;
			}
		}

		// No match was found, so new options are built, cached and used; a second call with this
		// drawable then takes the loop path.
		DefaultImageRes newRes = new DefaultImageRes(defaultDrawable, defaultDrawable, defaultDrawable);
		DisplayImageOptions options = getOptionsFromResIds(newRes);
		mDisplayImageOptionsMap.put(newRes, options);

		loadImageInside(imageView, imgUrl, options, imageloadListener);
	}

	private void loadImageInside(ImageView imageView, String imgUrl, DisplayImageOptions options,
                                 com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageloadListener) {

		// A null adapter means the caller gave no listener, so the listener-free displayImage
		// overload is used.
		if (imageloadListener != null) {
			mImageLoader.displayImage(imgUrl, imageView, options, imageloadListener);
		} else {
			mImageLoader.displayImage(imgUrl, imageView, options);
		}
	}

	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener getImageloadListener(
			final ImageLoadingListener imageLoadingListener) {
		// Returns null for a null listener; otherwise each library callback is forwarded, and
		// failures are reported as a reason string with error code -1.
		if (imageLoadingListener == null) {
			return null;
		}
		return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				imageLoadingListener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// 某些失败类型没有cause,此时用失败类型代替
				String reason = failReason.getCause() != null ? failReason.getCause().toString()
						: String.valueOf(failReason.getType());
				imageLoadingListener.onLoadingFailed(imageUri, view, reason, -1);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imageLoadingListener.onLoadingCancelled(imageUri, view);
			}
		};
	}

	/**
	 * Configures the library with the application context: three worker threads at priority 3
	 * (MIN_PRIORITY, which is 1, plus 2), with the newest requests served first.
	 */
	public void initImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				FunChatTeacherApplication.getInstance()).threadPriority(Thread.MIN_PRIORITY + 2)// 线程优先级
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()// 拒绝在内存中缓存同一图片的多种尺寸
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 缓存文件名使用MD5
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置后进先出方式 默认FIFO
				.memoryCache(new WeakMemoryCache())// 弱引用缓存
				.build();
		mImageLoader.init(config);
	}

}
