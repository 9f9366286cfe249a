/*
 * Sizes chat-message images and renders them into a bubble shape cut from a nine-patch background.
 * Callers set an ImageView's layout size from the file bounds first, then request the image. A
 * cache hit is shown at once; otherwise a pool thread decodes, masks, frames and caches the bitmap
 * and posts it to the view. The pool, the path-keyed soft-reference map and the shared instance
 * persist until release.
 */
package com.elberel.teacher.funchat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgImageLoader {

    /**
     * 130dp in pixels at the app's density, e.g. 260px at density 2.0.
     */
    private final int IMAGE_MAX_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, FunChatTeacherApplication.getInstance().getResources().getDisplayMetrics());

    private final int IMAGE_MAX_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, FunChatTeacherApplication.getInstance().getResources().getDisplayMetrics());

    private ExecutorService mThreadPool;

    /**
     * Soft references let cached bitmaps be reclaimed under memory pressure; a cleared entry
     * counts as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> mImageCache;

    private static MsgImageLoader mMsgImageLoader;

    public static MsgImageLoader getInstance() {
        if (mMsgImageLoader == null) {
            mMsgImageLoader = new MsgImageLoader();
        }
        return mMsgImageLoader;
    }

    /**
     * Scales both sides by the larger ratio to the limits, so the longer side lands on its limit
     * and small images are enlarged too. With 260px limits, a 1000x500 image gives rates 3.85 and
     * 1.92, so the params become about 260x130. The params are changed in place and loadImage
     * reads them, so call this first.
     */
    public void initImageViewLayoutParams(ImageView iv, String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 不返回bitmap
        BitmapFactory.decodeFile(picPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        double widthRate = width * 1.0 / IMAGE_MAX_WIDTH * 1.0;
        double heifhtRate = height * 1.0 / IMAGE_MAX_HEIGHT * 1.0;
        ViewGroup.LayoutParams ll = iv.getLayoutParams();
        if (widthRate > heifhtRate) {
            ll.width = (int)(width / widthRate);
            ll.height = (int)(height / widthRate);
        } else {
            ll.width = (int)(width / heifhtRate);
            ll.height = (int)(height / heifhtRate);
        }
    }

    public void loadImage(final ImageView iv, final Bitmap bitmapBg, final String picPath) {
        if (mImageCache == null)
            mImageCache = new HashMap<String, SoftReference<Bitmap>>();
        if (mThreadPool == null)
            mThreadPool = Executors.newFixedThreadPool(5);

        Bitmap result = null;
        final HashMap<String, SoftReference<Bitmap>> cache = mImageCache;
        SoftReference<Bitmap> softReference;
        synchronized (cache) {
            softReference = cache.get(picPath);
        }
        // A hit sets the bitmap on the calling thread; a missing or collected entry falls through
        // to a background load.
        if (softReference != null) {
            result = softReference.get();
            if (result != null) {
                iv.setImageBitmap(result);
                return;
            }
        }

        mThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                // An undecodable file ends the task silently: nothing is cached and the view is
                // unchanged.
                Bitmap originBitmap = BitmapFactory.decodeFile(picPath);
                if (originBitmap == null)
                    return;
                // createBitmap needs a positive layout width and height, so MATCH_PARENT or
                // WRAP_CONTENT params fail here.
                final Bitmap cornerImage = MsgImageLoader.getCornerImage(bitmapBg, originBitmap, iv.getLayoutParams().width, iv.getLayoutParams().height);
                originBitmap.recycle();

                final Bitmap bitmapFinal = MsgImageLoader.getRoundImage(bitmapBg, cornerImage);
                cornerImage.recycle();
                // The task writes through its captured map, so one that finishes after release
                // fills the detached map.
                synchronized (cache) {
                    cache.put(picPath, new SoftReference<Bitmap>(bitmapFinal));
                }
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(bitmapFinal);
                    }

                });

            }

        });

    }

    /**
     * SRC_IN keeps the scaled image's pixels only where the painted nine-patch has alpha, which
     * cuts the image to the bubble shape; imageBackground must carry a nine-patch chunk.
     */
    public static Bitmap getCornerImage(Bitmap imageBackground, Bitmap image, int destWidth, int destHeight) {
        Bitmap output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        NinePatch patch = new NinePatch(imageBackground, imageBackground.getNinePatchChunk(), null);
        Rect dstRect = new Rect(0, 0, destWidth, destHeight);
        patch.draw(canvas, dstRect);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap src = Bitmap.createScaledBitmap(image, destWidth, destHeight, false);

        canvas.drawBitmap(src, dstRect, dstRect, paint);
        src.recycle();

        return output;
    }

    /**
     * Draws the image inset 3 pixels on each side over the nine-patch, leaving a 3-pixel border of
     * background: a 200x100 image lands in 3,3 to 197,97.
     */
    public static Bitmap getRoundImage(Bitmap imageBackground, Bitmap image) {

        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        NinePatch patch = new NinePatch(imageBackground, imageBackground.getNinePatchChunk(), null);
        Rect dstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        patch.draw(canvas, dstRect);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect imageRect = new Rect(3, 3, bitmapWidth - 3, bitmapHeight - 3);
        canvas.drawBitmap(image, dstRect, imageRect, paint);
        return output;
    }

    /**
     * shutdown lets loads already submitted finish; clearing the instance makes the next
     * getInstance build a fresh loader with a new pool and map.
     */
    public void release() {
        if (mThreadPool != null) {
            if (!mThreadPool.isShutdown())
                mThreadPool.shutdown();
            mThreadPool = null;
        }
        if (mImageCache != null) {
            synchronized (mImageCache) {
                mImageCache.clear();
            }
            mImageCache = null;
        }

        mMsgImageLoader = null;
    }

}
