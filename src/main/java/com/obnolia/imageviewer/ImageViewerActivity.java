/*
 * Full-screen viewer for a list of image URIs, with swiping between images, a position title and
 * an optional button that writes the shown image to a folder as a JPEG. Callers build the Intent
 * with a createIntent overload. onCreate runs initData, initView and initUI in that order, because
 * the views depend on the extras and the adapter needs both the URL list and the pooled page
 * views. The image loader's listener stores each finished bitmap on its view, and the save button
 * reads it back from the adapter's primary page. Tapping an image shows or hides the title bar.
 */
package com.obnolia.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnolia.imagepicker.ImagePickerUtils;
import com.obnolia.imagepicker.R;
import com.obnolia.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageViewerActivity extends Activity implements View.OnClickListener {
    /**
     * These extra keys are shared by the createIntent builders and initData.
     */
    private static final String EXTRA_CUR_POS = "cur_pos";
    private static final String EXTRA_SAVE_PATH = "save_path";
    private static final String EXTRA_SHOW_SAVE = "show_save";
    private static final String EXTRA_URL_LIST = "url_list";
    private static final String TAG = "ImageViewerActivity";
    /**
     * This is the start page; initData clamps it to the list's bounds.
     */
    protected int mInitPos;
    protected SimplePagerAdapter mPagerAdapter;
    protected String mSavePath;
    private TextView mTitleCenterTv;
    private RelativeLayout mTitleLayout;
    private ImageView mTitleLeftIv;
    private Button mTitleRightBtn;
    /**
     * A fixed pool of four page views, each holding a TouchImageView and its progress bar.
     */
    protected List<View> mTouchImageViews;
    protected List<String> mUrlList;
    protected ViewPager mViewPager;
    private DisplayImageOptions options_photo_img;
    /**
     * The save button stays shown unless an Intent explicitly asks to hide it.
     */
    private boolean isShowSave = true;

    /**
     * This is the single-image form: the list holds just url and the start position is 0.
     * show_save is not set, so the save button appears.
     */
    public static Intent createIntent(Context context, String url, String savePath) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_CUR_POS, 0);
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(url);
        intent.putExtra(EXTRA_URL_LIST, urlList);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        return intent;
    }

    public static Intent createIntent(Context context, int curPos, ArrayList<String> urlList, String savePath) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_CUR_POS, curPos);
        intent.putExtra(EXTRA_URL_LIST, urlList);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        return intent;
    }

    public static Intent createIntent(Context context, int curPos, ArrayList<String> urlList, String savePath, boolean showSave, boolean isLocal) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_CUR_POS, curPos);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        intent.putExtra(EXTRA_SHOW_SAVE, showSave);
        if (isLocal) {
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < urlList.size(); i++) {
                temp.add("file://" + urlList.get(i));
            }
            intent.putExtra(EXTRA_URL_LIST, temp);
        } else {
            intent.putExtra(EXTRA_URL_LIST, urlList);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_viewer);
        initData();
        initView();
        initUI();
    }

    private void initData() {
        Intent intent = getIntent();
        this.mUrlList = intent.getStringArrayListExtra(EXTRA_URL_LIST);
        if (this.mUrlList != null) {
            this.mInitPos = intent.getIntExtra(EXTRA_CUR_POS, 0);
            // Out-of-range start positions fall back to the first page: with three URLs, either 5
            // or -1 gives 0.
            if (this.mInitPos < 0 || this.mInitPos > this.mUrlList.size() - 1) {
                this.mInitPos = 0;
            }
        }
        this.mSavePath = intent.getStringExtra(EXTRA_SAVE_PATH);
        this.isShowSave = intent.getBooleanExtra(EXTRA_SHOW_SAVE, true);
        // Placeholder drawables cover loading, failure and empty URIs; bitmaps are decoded as
        // RGB_565 and cached in memory and on disk.
        this.options_photo_img = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading).showImageForEmptyUri(R.drawable.pic_load_fail).showImageOnFail(R.drawable.pic_load_fail).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initView() {
        this.mTitleLayout = (RelativeLayout) findViewById(R.id.base_title_layout);
        this.mTitleLeftIv = (ImageView) findViewById(R.id.base_left_iv);
        this.mTitleCenterTv = (TextView) findViewById(R.id.base_center_title);
        this.mTitleRightBtn = (Button) findViewById(R.id.base_right_btn);
        if (this.isShowSave) {
            // A hidden save button takes no room in the title bar.
            this.mTitleRightBtn.setVisibility(View.VISIBLE);
        } else {
            this.mTitleRightBtn.setVisibility(View.GONE);
        }
        this.mTitleLeftIv.setOnClickListener(this);
        this.mTitleRightBtn.setOnClickListener(this);
        this.mViewPager = (ViewPager) findViewById(R.id.viewpager);
        this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title is refreshed on every page change.
                ImageViewerActivity.this.showTitleText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // All pooled image views share this listener: a tap flips the title bar between visible
        // and gone.
        View.OnClickListener toggleTitleVisibilityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageViewerActivity.this.mTitleLayout.getVisibility() == View.VISIBLE) {
                    ImageViewerActivity.this.mTitleLayout.setVisibility(View.GONE);
                } else {
                    ImageViewerActivity.this.mTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        this.mTouchImageViews = new ArrayList();
        LayoutInflater inflater = LayoutInflater.from(this);
        // These four views form the pool that instantiateItem cycles through by position.
        this.mTouchImageViews.add(inflater.inflate(R.layout.image_viewer_viewpage_item, null));
        this.mTouchImageViews.add(inflater.inflate(R.layout.image_viewer_viewpage_item, null));
        this.mTouchImageViews.add(inflater.inflate(R.layout.image_viewer_viewpage_item, null));
        this.mTouchImageViews.add(inflater.inflate(R.layout.image_viewer_viewpage_item, null));
        for (View view : this.mTouchImageViews) {
            TouchImageView tiv = (TouchImageView) view.findViewById(R.id.touchImageView);
            tiv.setOnClickListener(toggleTitleVisibilityListener);
            // Tags keyed by view ids link each pooled view to its TouchImageView, and that image
            // view to its progress bar, so the adapter and the loading listener can reach them
            // directly.
            view.setTag(R.id.touchImageView, tiv);
            tiv.setTag(R.id.progressbar, view.findViewById(R.id.progressbar));
        }
    }

    private void initUI() {
        // This sets the title for the pager's current item before the adapter and start page are
        // applied.
        showTitleText();
        this.mPagerAdapter = new SimplePagerAdapter();
        this.mViewPager.setAdapter(this.mPagerAdapter);
        this.mViewPager.setCurrentItem(this.mInitPos);
    }

    private void showTitleText() {
        // The title is one-based: the third page of five reads "3/5".
        this.mTitleCenterTv.setText((this.mViewPager.getCurrentItem() + 1) + "/" + this.mUrlList.size());
    }

    @Override
    public void onClick(View v) {
        if (v == this.mTitleLeftIv) {
            finish();
        } else if (v == this.mTitleRightBtn) {
            // The bitmap comes from the tag that onLoadingComplete sets. instantiateItem clears
            // that tag, so a page that is still loading yields null and the wait message.
            TouchImageView imageView = (TouchImageView) this.mPagerAdapter.getPrimaryItem().findViewById(R.id.touchImageView);
            Bitmap bitmap = (Bitmap) imageView.getTag();
            if (bitmap == null) {
                ImagePickerUtils.showToast(this, getString(R.string.image_loading_wait));
            } else if (saveImageFile(bitmap)) {
                ImagePickerUtils.showToast(this, "Save success");
            }
        }
    }

    /**
     * Returns false with no message when the bitmap is null or the save path is empty or null; an
     * I/O failure prints the trace and shows a failure toast.
     */
    private boolean saveImageFile(Bitmap bitmap) {
        try {
            if (bitmap != null && !TextUtils.isEmpty(this.mSavePath)) {
                File dir2 = new File(this.mSavePath);
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                // getFileName begins with a slash, so the file lands inside the save folder.
                FileOutputStream fos = new FileOutputStream(dir2.getPath() + getFileName());
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ImagePickerUtils.showToast(this, "Save failed");
        }
        return false;
    }

    private String getFileName() {
        // The time stamp runs down to milliseconds, so saves made within the same second still get
        // distinct names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Date date = new Date();
        return "/nicetalk_" + format.format(date) + ".jpg";
    }

    private class SimplePagerAdapter extends PagerAdapter {
        private View mCurItemView;
        /**
         * Every page shares this listener. The view it receives is the TouchImageView, whose
         * progress-bar tag was set in initView.
         */
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                View progressV = (View) view.getTag(R.id.progressbar);
                progressV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The progress bar is hidden on failure and on cancellation as well as on success.
                View progressV = (View) view.getTag(R.id.progressbar);
                progressV.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // the loaded bitmap is kept as the view's tag so it can be saved later
                view.setTag(loadedImage);
                View progressV = (View) view.getTag(R.id.progressbar);
                progressV.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                View progressV = (View) view.getTag(R.id.progressbar);
                progressV.setVisibility(View.INVISIBLE);
            }
        };

        SimplePagerAdapter() {
        }

        @Override
        public int getCount() {
            // There are zero pages when the Intent carried no URL list.
            return ImageViewerActivity.this.mUrlList != null ? ImageViewerActivity.this.mUrlList.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // page views are recycled from a fixed pool
            int index = position % ImageViewerActivity.this.mTouchImageViews.size();
            // With four pooled views, positions 1 and 5 share index 1, and position 6 uses index
            // 2.
            View v = ImageViewerActivity.this.mTouchImageViews.get(index);
            TouchImageView tiv = (TouchImageView) v.getTag(R.id.touchImageView);
            // Clearing the old bitmap tag stops the save button from writing the previous image
            // while this one loads.
            tiv.setTag(null);
            ImageLoader.getInstance().displayImage(ImageViewerActivity.this.mUrlList.get(position), tiv, ImageViewerActivity.this.options_photo_img, this.listener);
            // The two -1 values are MATCH_PARENT for width and height.
            container.addView(v, -1, -1);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pooled views are only detached, not discarded, so they can be added again for
            // another position.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recording the primary page lets onClick save the image the user is looking at.
            this.mCurItemView = (View) object;
            super.setPrimaryItem(container, position, object);
        }

        public View getPrimaryItem() {
            return this.mCurItemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
