/*
 * Full-screen pager that previews a lesson's card images from URLs passed in the launching Intent,
 * showing the title, duration and a page counter. createIntent packs the extras, and onCreate
 * reads them in initParams before initUI builds the pager. Reaching the last card opens a dialog
 * that cannot be cancelled, unless mode is 1 or 3 or the lesson is already previewed. Confirming
 * sends WriteLessonPreviewTask, and the activity then finishes with a result carrying the preview
 * state. Each card loads through the image loader with this activity as listener, which toggles a
 * progress bar stored as the image view's tag.
 */
package com.elberel.teacher.funchat.course.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.WriteLessonPreviewTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.elberel.teacher.funchat.views.touchIv.TouchImageView;
import com.elberel.teacher.funchat.views.touchIv.ViewPagerExtended;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LessonCardPreViewActivity extends BaseActivity implements ImageLoadingListener {



    private static final String TAG = "LessonCardPreViewActivity";

    public static final String BASE_URL = FunChatTeacherApplication.REQ_ADDR_PER;

    /**
     * Pool of five inflated page views that the pager reuses by position modulo five; see
     * initItemView.
     */
    protected List<View> mItemViews;

    protected PagerAdapter adapter;

    protected ViewPagerExtended mViewPager;

    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Card image URLs. The length of this array, not mFileSum, decides how many pages the adapter
     * shows, while mFileSum drives the counter text and the last-page check.
     */
    private String[] mCardUrlList;

    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mPageTv;

    private static final String key_card_title = "key_card_title";
    private static final String key_card_time = "key_card_time";
    private static final String key_card_sum = "key_card_sum";
    private static final String key_card_url_list = "key_card_url_list";
    private String mTitle;
    private int mTime;
    private int mFileSum;
    private int lessonID;
    private boolean isPre;
    /**
     * Result extra key for whether the lesson has been previewed. KEY_COURSE_ID and KEY_MODE are
     * added only on the two network result paths, not when the dialog is cancelled.
     */
    public static final String PRE_STATE = "preview";

    public static final String KEY_COURSE_ID = "course_Id";
    public static final String KEY_MODE = "mode";

    int mode;
    int courseId;


    private Toast mToast;

    /**
     * Builds the launch Intent. Title, time, sum and URL list use the key_ constants, while
     * lessonId, isPre_State, MODE and courseID use literal keys that initParams must match
     * exactly.
     */
    public static Intent createIntent(Context ctx, String title, int time, int fileSum, String[] url,int lessionID,boolean isPre,int mode,int courseId){
        Intent intent = new Intent(ctx,LessonCardPreViewActivity.class);
        intent.putExtra(key_card_title,title);
        intent.putExtra(key_card_time,time);
        intent.putExtra(key_card_sum,fileSum);
        intent.putExtra("lessonId",lessionID);
        intent.putExtra(key_card_url_list,url);
        intent.putExtra("isPre_State",isPre);
        intent.putExtra("MODE",mode);
        intent.putExtra("courseID",courseId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_card_preview);
        // initParams must run first: initUI reads mInflater, mFileSum, mode and isPre, and
        // setPhotoViewList would hit a null inflater otherwise.
        initParams();
        initUI();
    }


    /**
     * @desc init UI
     * */
    @SuppressLint("InflateParams")
    private void initUI(){

        setPhotoViewList();
        mTitleTv = (TextView) findViewById(R.id.lesson_title);
        mTitleTv.setText(mTitle);
        mTimeTv = (TextView) findViewById(R.id.lesson_time);
        // mTime is shown as minutes; for example, 25 displays as "25min".
        mTimeTv.setText(mTime+"min");
        mPageTv = (TextView) findViewById(R.id.lesson_page);
        // The counter starts at 1 because the pager opens on the first card.
        mPageTv.setText("1/"+mFileSum);

        mViewPager = (ViewPagerExtended) this.findViewById(R.id.view_pager);

        adapter = new SimplePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with mFileSum 4, mode 0 and isPre false, selecting position 3 opens the
                // dialog; in mode 1 or 3, or for an already previewed lesson, only the counter
                // updates.
                if (position == mFileSum - 1 && mode != 1 && mode != 3 && !isPre) {
                    showPreviewLessonDialog();
                }
                mPageTv.setText((position + 1) + "/" + mFileSum);
            }
        });

        // ViewPager does not call onPageSelected for the first page at start-up, so a single card
        // has to be handled here, with the same mode rules as onPageSelected.
        if (mFileSum == 1 && mode != 1 && mode != 3 && !isPre) {
            showPreviewLessonDialog();
        }


    }

    /**
     * Asks whether to add the lesson. setCancelable(false) forces a button choice. The negative
     * button finishes with RESULT_OK and the current isPre only, without course id or mode.
     */
    private void showPreviewLessonDialog() {
        SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                netWork(lessonID);
            }

            @Override
            public void onNegBtnClick() {
                Intent intent = new Intent();
                intent.putExtra(PRE_STATE, isPre);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, getString(R.string.micro_add_lesson), getString(R.string.yes), getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the preview record with the stored access token. On success isPre becomes true and the
     * activity finishes with RESULT_OK. On failure a toast is shown, isPre is set to false and the
     * activity finishes with RESULT_CANCELED. Both results carry PRE_STATE, KEY_COURSE_ID and
     * KEY_MODE.
     */
    private void netWork(int lessionID) {
        new WriteLessonPreviewTask(Prefs.getInstance().getAccessToken(), lessionID, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String pdfUrl, Object object) {
                isPre = true;
                Intent j = new Intent();
                j.putExtra(PRE_STATE, isPre);
                j.putExtra(KEY_COURSE_ID, courseId);
                j.putExtra(KEY_MODE, mode);
                setResult(RESULT_OK, j);
                finish();
            }

            @Override
            public void onLoadingFail(String value, CError cError) {
                Toast.makeText(LessonCardPreViewActivity.this, "ADD ERROR ! PLEASE TRY AGIN", Toast.LENGTH_SHORT).show();
                isPre = false;
                Intent j = new Intent();
                j.putExtra(PRE_STATE, isPre);
                j.putExtra(KEY_COURSE_ID, courseId);
                j.putExtra(KEY_MODE, mode);
                setResult(RESULT_CANCELED, j);
                finish();
                Log.i("QQWWss", "code ==  " + cError.getmErrorCode() + ", msg == " + cError.getmErrorDes());
            }
        }).request();
    }

    @SuppressLint("InflateParams")
    private void setPhotoViewList(){
        // Five identical page views are inflated up front, and the pager cycles through them
        // instead of inflating one view per card.
        mItemViews = new ArrayList<>();

        mItemViews.add(mInflater.inflate(R.layout.view_single_picture, null));
        mItemViews.add(mInflater.inflate(R.layout.view_single_picture, null));
        mItemViews.add(mInflater.inflate(R.layout.view_single_picture, null));
        mItemViews.add(mInflater.inflate(R.layout.view_single_picture, null));
        mItemViews.add(mInflater.inflate(R.layout.view_single_picture, null));

        for (View itemView : mItemViews) {
            TouchImageView tiv = (TouchImageView) itemView.findViewById(R.id.touchImageView);
            // The progress bar is stored as the image view's tag so the ImageLoadingListener
            // callbacks, which receive only the image view, can find and toggle it.
            tiv.setTag(itemView.findViewById(R.id.progressbar));
            // A tap on any card closes the preview.
            tiv.setOnClickListener(tivOnClickListener);
            tiv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the tap listener that finishes
                    // the activity does not also fire.
                    onPictureLongClick(v);
                    return true;
                }
            });
        }
    }



    private void initParams() {
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(key_card_title);
        mTime = intent.getIntExtra(key_card_time,0);
        mFileSum = intent.getIntExtra(key_card_sum,0);
        // When absent, lessonId falls back to 1 and MODE falls back to 1; with mode 1 the
        // last-card dialog never appears.
        lessonID = intent.getIntExtra("lessonId", 1);
        isPre = intent.getBooleanExtra("isPre_State", false);
        mCardUrlList = intent.getStringArrayExtra(key_card_url_list);
        mode = intent.getIntExtra("MODE", 1);
        courseId = intent.getIntExtra("courseID",0);
    }

    private View.OnClickListener tivOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    /**
     * Empty hook that subclasses can override; in this class a long press does nothing.
     */
    protected void onPictureLongClick(View arg0) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Reads the progress bar from the tag set in setPhotoViewList. The three end-state
        // callbacks hide it with INVISIBLE, so its layout space is kept.
        View progressbar = (View) view.getTag();
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        View progressbar = (View) view.getTag();
        progressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        View progressbar = (View) view.getTag();
        progressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        View progressbar = (View) view.getTag();
        progressbar.setVisibility(View.INVISIBLE);
    }

    protected class SimplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mCardUrlList != null ? mCardUrlList.length : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View itemView = initItemView(position);
            container.addView(itemView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return itemView;
        }

        private View initItemView(int position) {
            // Views are reused by position modulo five, so positions 1 and 6 share one view. This
            // holds as long as no more than five consecutive pages are attached at once, because
            // five consecutive positions map to five different pool entries.
            int index = position%mItemViews.size();
            View itemView = mItemViews.get(index);
            TouchImageView itemImageView = (TouchImageView) itemView.findViewById(R.id.touchImageView);
            // The URL is taken by the real position, not the pooled index. Passing this activity
            // as listener routes load events to the progress-bar callbacks.
            ImageLoader.getInstance().displayImage(mCardUrlList[position], itemImageView, FunChatTeacherApplication.getInstance().getOptions_chat_img(), LessonCardPreViewActivity.this);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Detaching from the container is enough; the view stays in mItemViews for later
            // reuse.
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is sufficient.
            return view == object;
        }
    }

    /**
     * Cancels any toast still showing before showing the new centred one, so rapid calls replace
     * each other instead of queueing.
     */
    private void showToast(String text){
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
