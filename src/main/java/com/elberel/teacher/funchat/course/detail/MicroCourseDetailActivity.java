/*
 * Shows one course's detail page, where a header holds the course picture, level, title, type,
 * description and lesson list above a paged list of reviews, and a title bar fades in as that
 * header scrolls away. onCreate reads a course id and a mode from the intent, builds the views,
 * and loads the course detail, whose first review page fills the list; later review pages are
 * fetched when the list asks for more, and two boolean locks stop refresh and load-more from
 * overlapping. The mode decides what the page offers. In add and enable modes the add button first
 * downloads the course files through a shared download controller, whose progress callbacks drive
 * a progress bar, and then picks the course; in disable mode the course can be disabled and its
 * lesson files deleted. Outcomes go back to the caller as a RESULT_OK intent with an integer
 * "mode" extra.
 */
package com.elberel.teacher.funchat.course.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.base.view.ExpandableTextView;
import com.elberel.teacher.funchat.base.view.linearListView.LinearListView;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView;
import com.elberel.teacher.funchat.course.DownLoadControl;
import com.elberel.teacher.funchat.course.DownLoadCourseControl;
import com.elberel.teacher.funchat.course.IDownLoadCourseListener;
import com.elberel.teacher.funchat.guide.GuideDialog;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.net.task.DisableCourseTask;
import com.elberel.teacher.funchat.net.task.GetCourseCommentTask;
import com.elberel.teacher.funchat.net.task.GetCourseDetailTask;
import com.elberel.teacher.funchat.net.task.PickCourseTask;
import com.elberel.teacher.funchat.utils.DownloadUtils;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the review list's load-more listener, its row-click listener and the download
 * controller's callback for every course, filtering those callbacks down to the course shown here.
 */
public class MicroCourseDetailActivity extends BaseActivity implements StickyListHeadersListView.LoadMoreListener, AdapterView.OnItemClickListener, IDownLoadCourseListener {
    /**
     * Intent extra keys read by init; the mode falls back to MODE_ADD and the course id to 0, and
     * pickCourse and disableCourse do nothing while the id is 0.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_COURSE_ID = "course_Id";
    /**
     * MODE_ADD hides the learned count and shows the add button; MODE_DISABLE shows the disable
     * text in the title bar and hides the add button; MODE_ENABLE shows both the learned count and
     * the add button.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_DISABLE = 2;
    public static final int MODE_ENABLE = 3;
    /**
     * Free-space threshold handed to DownloadUtils.isAvaiableSpace before a download starts; when
     * that check fails a notice dialog appears instead of the download.
     */
    private static final int SDCARD_MIN = 10;
    private static final String TAG = "MicroCourseDetailActivity";
    /**
     * A review page whose page_size differs from this value is treated as the last page, so
     * pull-to-load is turned off.
     */
    private static final int PER_PAGE_SIZE = 10;
    /**
     * Request code for the lesson preview screen; onActivityResult does not compare against it.
     */
    public static final int REQ_CODE_START_FILTER = 1;
    /**
     * Lesson most recently opened for preview; onActivityResult writes its is_prev flag when the
     * preview screen returns.
     */
    CourseInfoDetail.Lesson lesson;
    /** Course ID of View*/
    private int courseId;
    private int mode;
    private Toast mToast;
    private View mCommentTab;
    private ImageView mLeftIv;
    private TextView mTitleTv;
    private TextView mRightDisable;
    private ImageView mRighTv;
    private StickyListHeadersListView mCommentListView;
    private LinearLayout mHeadLayout;
    private TextView mNoNetworkImg;

    private OnClickListener mOnClickListener;
    private ImageView mCoursePicImageView;
    private TextView mLevelNameTextView;
    private TextView mCourseTitleTextView;
    private TextView mTypeNameTextView;
    private TextView mLearnedNumTextView;
    private ExpandableTextView mCourseDesTextView;
    private LessonsAdapter mLessonsAdapter;
    private LinearListView mLessonListView;
    private ImageView mLessonFootView;
    private CourseCommentsAdapter mAdapter;
    private View mDivider;
    private Button mAddBtn;
    /**
     * Replaced after every successful detail load and never left null there; read to check
     * downloaded zips, to refuse a download when empty, and to delete files after a disable.
     */
    private List<CourseInfoDetail.Lesson> mLessons = new ArrayList<>();
    /**
     * Chooses the add button's action: true opens the add dialog, false offers a download. Set
     * from the zip check after each load, by a download success callback, or when a download is
     * asked for with no lessons.
     */
    private boolean mIsDownLoadFinish;
    private ProgressBar mProgressBar;
    private int mCurIndex;
    /** Whether the course has been added from this page */
    private boolean isAdd = false;
    /** Set once this page is finishing, so late download callbacks are ignored */
    private boolean isFinished = false;
    /** Click listener for the lesson items */
    private OnItemClickListener mSelectCourseItemOnClickListener;


    /**
     * Order matters: init sets mode and the listeners that setTitleBar and setupView attach, and
     * setupView creates refreshLayout and the views that startRefreshData and its callbacks use.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course);
        init();
        setTitleBar();
        setupView();
        startRefreshData();
    }

    /**
     * Without an intent the id stays 0 and the mode field keeps its default 0, which matches none
     * of the three mode constants.
     */
    private void init() {
        Intent intent = this.getIntent();
        if (intent != null) {
            courseId = intent.getIntExtra(KEY_COURSE_ID, 0);
            mode = intent.getIntExtra(KEY_MODE, MODE_ADD);
        }
        mAdapter = new CourseCommentsAdapter(this, "Lesson ");
        mOnClickListener = new OnClickListener();
        mSelectCourseItemOnClickListener = new OnItemClickListener();
        // Both adapter flags are true for every mode except MODE_ADD.
        mLessonsAdapter = new LessonsAdapter(this, mode != MODE_ADD, mode != MODE_ADD);
        // Registers for progress, success and failure of any course download; onDestroy
        // unregisters, so the controller stops calling back into a destroyed page.
        DownLoadCourseControl.getInstance().registerDownLoadCallback(this);
    }

    /**
     * Makes the title bar transparent so the header picture shows through; the center title starts
     * GONE with alpha 0, and setAlpha later changes only its alpha.
     */
    private void setTitleBar() {
        View titleBar = this.findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        mLeftIv = (ImageView) titleBar.findViewById(R.id.base_left_iv);
        mTitleTv = (TextView) titleBar.findViewById(R.id.base_center_title);
        mRightDisable = (TextView) titleBar.findViewById(R.id.right_textView);

        mTitleTv.setVisibility(View.GONE);

        mLeftIv.setImageResource(R.drawable.back_selector);
        mLeftIv.setOnClickListener(mOnClickListener);
        mTitleTv.setText(R.string.micro_course_main_title);
        mTitleTv.setAlpha(0f);
        mRighTv = (ImageView) titleBar.findViewById(R.id.right_text);
        mRighTv.setVisibility(View.GONE);
        mRightDisable.setOnClickListener(mOnClickListener);
        // The disable action exists only in MODE_DISABLE.
        if(mode == MODE_DISABLE){
            mRightDisable.setVisibility(View.VISIBLE);
        }else{
            mRightDisable.setVisibility(View.GONE);
        }
    }

    /**
     * Wires pull-to-refresh, the inflated course header placed as the review list's header row,
     * the fading overlay, the lesson list, the no-network text and the add button with its
     * progress bar.
     */
    private void setupView() {
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.scrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshData();
            }
        });
        mCommentListView = (StickyListHeadersListView) this.findViewById(R.id.comment_list);
        // Inflated without a parent and added as a list header so it scrolls with the reviews; its
        // comment tab reads "No Reviews" until a review page arrives and hides it.
        mHeadLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.micro_course_head_lay, null);
        mCommentTab = mHeadLayout.findViewById(R.id.comment_tab_bar);
        TextView mReviewCountText = (TextView) mCommentTab.findViewById(R.id.tab_name);
        mReviewCountText.setText("No Reviews");

        // mBaseView sits inside the header and mChangeView overlays the page; the difference of
        // their heights is the scroll distance over which the title bar fades in.
        mBaseView = mHeadLayout.findViewById(R.id.baseView);
        mChangeView = this.findViewById(R.id.changeView);
        mChangeView.setAlpha(0f);

        mCoursePicImageView = (ImageView) mHeadLayout.findViewById(R.id.course_pic);
        mLevelNameTextView = (TextView) mHeadLayout.findViewById(R.id.level_name);
        mDivider = mHeadLayout.findViewById(R.id.divider);
        mCourseTitleTextView = (TextView) mHeadLayout.findViewById(R.id.course_title);
        mCourseTitleTextView.setVisibility(View.GONE);
        mTypeNameTextView = (TextView) mHeadLayout.findViewById(R.id.type_name);
        mTypeNameTextView.setVisibility(View.GONE);
        mLearnedNumTextView = (TextView) mHeadLayout.findViewById(R.id.learned_num);
        mCourseDesTextView = (ExpandableTextView) mHeadLayout.findViewById(R.id.expand_text_view);
        mCourseDesTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {

            }
        });
        mLessonListView = (LinearListView) mHeadLayout.findViewById(R.id.lesson_list_view);
        mLessonListView.setAdapter(mLessonsAdapter);
        mLessonListView.setOnItemClickListener(mSelectCourseItemOnClickListener);

        mLessonFootView = (ImageView) mHeadLayout.findViewById(R.id.arrow_btn);
        mLessonFootView.setVisibility(View.GONE);
        mNoNetworkImg = (TextView) this.findViewById(R.id.no_net);
        mNoNetworkImg.setVisibility(View.GONE);
        // The header becomes the list's first row, which getScrollY measures through its top edge.
        mCommentListView.addHeaderView(mHeadLayout);
        mCommentListView.setOnItemClickListener(this);
        mCommentListView.setLoadMoreLinster(this);
        mCommentListView.setDrawingListUnderStickyHeader(true);
        mCommentListView.setAreHeadersSticky(false);
        mCommentListView.setAdapter(mAdapter);
        mCommentListView.setStickyHeaderTopOffset(0);
        // Pull-to-load stays off until a first review page shows that further pages exist.
        mCommentListView.setPullLoadEnable(false);
        // Recomputes the title bar opacity on every scroll callback.
        mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                setAlpha();
            }
        });
        // Hidden until reshowView decides from the mode whether to show it.
        mAddBtn = (Button) this.findViewById(R.id.add_btn);
        mAddBtn.setOnClickListener(mOnClickListener);
        mAddBtn.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) this.findViewById(R.id.start_progress);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
    }

    /**
     * Skips while the no-network or no-data notice is visible, so the full opacity set by
     * ifShowNoneNotice stays in place.
     */
    private void setAlpha() {
        if (mNoNetworkImg.getVisibility() == View.VISIBLE) {
            return;
        }
        int offset = getScrollY();
        AppLog.d(TAG, "setAlpha,scrollY:" + offset);
        AppLog.d(TAG, "setAlpha,mCoursePicImageView.getMeasuredHeight():" + mBaseView.getMeasuredHeight());
        // With mBaseView 600 px tall, mChangeView 100 px tall and a scroll of 250 px, alpha is 250
        // / 500 = 0.5; getScrollY caps the offset at 500, so alpha reaches at most 1.0.
        float alpha = ((float) (offset)) / ((float) (mBaseView.getMeasuredHeight() - mChangeView.getMeasuredHeight())) * 1.0f;
        AppLog.d(TAG, "setAlpha,alpha:" + alpha);
        mTitleTv.setAlpha(alpha);
        mChangeView.setAlpha(alpha);
    }

    /**
     * Ignores values outside 1..100. A value of 100 re-enables the button at full alpha with the
     * text "ADD"; 1..99, for example 40, clears the button background, shows the bar and labels
     * the button "Downloading...". The bar takes the value either way.
     */
    private void resetProgress(int per) {
        if (per > 0 && per <= 100) {
            if (per == 100) {
                mAddBtn.setEnabled(true);
                mAddBtn.setAlpha(1.0f);
                mAddBtn.setText("ADD");
            } else {
                mAddBtn.setBackgroundColor(Color.TRANSPARENT);
                mProgressBar.setVisibility(View.VISIBLE);
                mAddBtn.setText("Downloading...");
            }
            mProgressBar.setProgress(per);
        }
    }

    /**
     * First child of the inner list, cached on first use so the same view keeps being measured
     * after it scrolls out, instead of whichever row is first on screen at the time.
     */
    private View mFirstChildView;
    private View mBaseView;
    private View mChangeView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Scrolling up moves the cached child's top negative, so -top is the scrolled distance. A top
     * of -300 with a 500 px fade range gives 300, a top of -800 gives 500, and 0 is returned while
     * no child exists yet.
     */
    public int getScrollY() {
        if (mFirstChildView == null) {
            mFirstChildView = mCommentListView.mList.getChildAt(0);
        }
        if (mFirstChildView == null) {
            return 0;
        }
        int top = mFirstChildView.getTop();
        AppLog.d(TAG, "getScrollY,top:" + top);

        AppLog.d(TAG, "getScrollY,mBaseView.getMeasuredHeight()-mChangeView.getMeasuredHeight():" + (mBaseView.getMeasuredHeight() - mChangeView.getMeasuredHeight()));
        return Math.min(-top, mBaseView.getMeasuredHeight() - mChangeView.getMeasuredHeight());
    }

    /**
     * A null detail is swapped for an empty CourseInfoDetail and the no-data notice is shown; the
     * fields below are then read from that empty object instead of failing on a null reference.
     */
    private void reshowView() {
        if (mCourseInfoDetail == null) {
            mCourseInfoDetail = new CourseInfoDetail();
            ifShowNoneNotice(true, false);
        } else {
            ifShowNoneNotice(false, false);
        }
        // The picture loads asynchronously, and the view switches to CENTER_CROP only after a
        // successful load.
        ImageLoader.getInstance().displayImage(mCourseInfoDetail.pic, mCoursePicImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        mLevelNameTextView.setText(mCourseInfoDetail.level);
        if (mode == MODE_ADD) {
            mLearnedNumTextView.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
            mAddBtn.setVisibility(View.VISIBLE);
            // When the controller already has this course downloading, for example after the page
            // is reopened, the button shows "Downloading..." and stays disabled until progress
            // reaches 100.
            if (DownLoadCourseControl.getInstance().isDownnLoadingNow(mCourseInfoDetail.course_id)) {
                mAddBtn.setText("Downloading...");
                mAddBtn.setEnabled(false);
            }
        } else {
            mLearnedNumTextView.setText(mCourseInfoDetail.statistic + " learned");
            mLearnedNumTextView.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            if (mode == MODE_ENABLE) {
                mAddBtn.setVisibility(View.VISIBLE);
                if (DownLoadCourseControl.getInstance().isDownnLoadingNow(mCourseInfoDetail.course_id)) {
                    mAddBtn.setText("Downloading...");
                    mAddBtn.setEnabled(false);
                }
            } else {
                mAddBtn.setVisibility(View.GONE);
            }
        }

        mCourseTitleTextView.setText(mCourseInfoDetail.title);
        mCourseTitleTextView.setVisibility(View.VISIBLE);
        mTypeNameTextView.setText(mCourseInfoDetail.type);
        mTypeNameTextView.setVisibility(View.VISIBLE);
        mCourseDesTextView.setText(mCourseInfoDetail.desc);
        AppLog.d(TAG, "reshowView,mCourseInfoDetail:" + mCourseInfoDetail);
        // Reloads the lesson rows and hands over the footer arrow view.
        mLessonsAdapter.restoreLessonItems(mCourseInfoDetail.lessons);
        mLessonsAdapter.notifyDataSetChanged();
        mLessonsAdapter.setFootView(mLessonFootView);
        // Runs last so the lesson rows it looks for have just been refreshed.
        showGuideDialog();
    }

    /**
     * One-button notice that free space is too low; both button callbacks do nothing, so the
     * dialog only informs.
     */
    private void showSDcardDialog() {
        SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {

            }

            @Override
            public void onNegBtnClick() {

            }
        }, getString(R.string.micro_course_sdcard_notice), getString(R.string.ok));
        dialog.hideCancleButton();
        dialog.show();
    }

    /**
     * Called by the review list when the user pulls for more.
     */
    @Override
    public void onLoadMore() {
        this.loadMoreData();
    }

    /**
     * Review rows react to nothing; lesson rows have their own listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Progress arrives for any course the controller is downloading; only this course's id updates
     * the bar, and nothing happens before the detail has loaded.
     */
    @Override
    public void onLoading(int courseId, int per, boolean isDownLoadAllFileFinish) {
        AppLog.d(TAG, "onSuccess ..  courseId == " + courseId + "progress:" + per);
        if (mCourseInfoDetail == null) {
            return;
        }
        if (courseId == mCourseInfoDetail.course_id) {
            resetProgress(per);
        }
    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    /**
     * Ignored once the page is finishing. For this course it marks the files as present and goes
     * straight to the add dialog.
     */
    @Override
    public void onSuccess(int courseId) {
        AppLog.d(TAG, "onSuccess ..  courseId == " + courseId);
        if(isFinished){
            return;
        }
        if (mCourseInfoDetail == null) {
            return;
        }
        if (courseId == mCourseInfoDetail.course_id) {
            mIsDownLoadFinish = true;
            showAddCourseDialog();
        }
    }

    /**
     * Reports the failure and calls resetProgress(100) so the button returns to an enabled "ADD"
     * state.
     */
    @Override
    public void onFailure(int courseId, HttpException exception, String errorDec) {
        AppLog.d(TAG, "onFailure ..  courseId == " + courseId + ": errorDec ==" + errorDec);
        if (mCourseInfoDetail == null) {
            return;
        }
        if (courseId == mCourseInfoDetail.course_id) {
            this.showToast(getString(R.string.micro_course_add_fail));
            resetProgress(100);
        }
    }

    /**
     * Picks the course on the server. The waiting dialog shown by the caller is closed on both
     * success and failure. A null success result closes it without any other effect; otherwise the
     * page returns mode 1 and finishes.
     */
    private void pickCourse() {
        if (courseId == 0) {
            return;
        }
        new PickCourseTask(Prefs.getInstance().getAccessToken(), courseId, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String flag, Object obj) {
                cancelWaittingDialog();
                if (obj == null) {
                    return;
                }
                showToast(getString(R.string.micro_course_add_ok));
                isAdd = true;
                Intent intent = new Intent();
                intent.putExtra("mode", 1);
                setResult(RESULT_OK, intent);
                finish();
                // Marks the page as finishing so a late download success callback does not open
                // another add dialog.
                isFinished = true;
            }

            @Override
            public void onLoadingFail(String flag, CError cError) {
                cancelWaittingDialog();
                MicroCourseDetailActivity.this.showToast(cError.getmErrorDes());
            }
        }).request();
    }

    /**
     * Hands the whole course detail to the controller; progress comes back through onLoading,
     * onSuccess and onFailure.
     */
    private void downLoadCourseFile() {
        DownLoadCourseControl.getInstance().downLoadCourseFiles(mCourseInfoDetail);
    }

    /**
     * Only a Result with code 0 counts as success. It deletes each lesson's zip and files through
     * DownLoadControl, returns mode 2 and finishes. Any other result leaves the page open with a
     * failure toast.
     */
    private void disableCourse() {
        if (courseId == 0) {
            return;
        }
        new DisableCourseTask(Prefs.getInstance().getAccessToken(), courseId, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String flag, Object obj) {
                cancelWaittingDialog();
                Result result = (Result) obj;
                if (result != null && result.code == 0) {
                    for (CourseInfoDetail.Lesson lesson : mLessons) {
                        DownLoadControl.getInstance().deleteCourseZipAndFile(lesson);
                    }
                    showToast(getString(R.string.micro_course_disable_ok));
                    Intent intent = new Intent();
                    intent.putExtra("mode", 2);
                    MicroCourseDetailActivity.this.setResult(RESULT_OK, intent);
                    MicroCourseDetailActivity.this.finish();
                    isFinished = true;
                } else {
                    showToast(getString(R.string.micro_course_disable_fail));
                }
            }

            @Override
            public void onLoadingFail(String flag, CError cError) {
                cancelWaittingDialog();
                MicroCourseDetailActivity.this.showToast(cError.getmErrorDes());
            }
        }).request();
    }

    /**
     * Lesson row clicks: checks that the position indexes the loaded lessons and that a network is
     * up (with a toast if not), remembers the lesson for onActivityResult, then opens its preview
     * with the page's mode and course id.
     */
    private class OnItemClickListener implements LinearListView.OnItemClickListener {

        public void onItemClick(LinearListView parent, View view, int position, long id) {
            if (mCourseInfoDetail == null
                    || mCourseInfoDetail.lessons == null
                    || position < 0
                    || position >= mCourseInfoDetail.lessons.size()) {
                return;
            }
            if (!isNetWorkConnected(true)) {
                AppLog.d(TAG, "onItemClick,网络不给力");
                return;
            }
            lesson = mCourseInfoDetail.lessons.get(position);
            if(lesson == null){
                AppLog.e(TAG,"onItemClick,lesson:null");
                return;
            }
            Intent intent = LessonCardPreViewActivity.createIntent(MicroCourseDetailActivity.this,
                    lesson.title, lesson.course_time, lesson.file_sum, lesson.file_prev, lesson.lid, lesson.is_prev, mode, courseId);
            startActivityForResult(intent, REQ_CODE_START_FILTER);
        }
    }

    /**
     * Routes the back arrow, the disable text and the add button. Back returns mode 3 only after
     * an add; disable asks for confirmation first.
     */
    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_left_iv:
                    if (isAdd) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", 3);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    isFinished = true;
                    break;
                case R.id.right_textView:
                    new SimpleDialog(MicroCourseDetailActivity.this,
                            new SimpleDialog.onButtonClick() {
                                @Override
                                public void onPosBtnClick() {
                                    // Disable Course
                                    showWaittingDialog();
                                    disableCourse();
                                }

                                @Override
                                public void onNegBtnClick() {

                                }
                            }, getString(R.string.micro_course_disable_notice), getString(R.string.micro_course_disable), getString(R.string.cancel)).show();
                    break;
                case R.id.add_btn:
                    // Without all lesson files present, the tap offers a download; once they
                    // exist, it offers to add the course.
                    if (mIsDownLoadFinish) {// Go To Add the Course
                        showAddCourseDialog();
                    } else{// Kick in a Download the Course
                        showDownLoadDialog();
                    }
                    break;
            }
        }
    }

    /**
     * After confirmation it checks free space first, then the lesson list. An empty list sets the
     * finish flag so the next tap opens the add dialog. Otherwise it disables the button, shows
     * the bar and starts the download.
     */
    private void showDownLoadDialog() {
        new SimpleDialog(this,
                new SimpleDialog.onButtonClick() {
                    @Override
                    public void onPosBtnClick() {
                        if (!DownloadUtils.isAvaiableSpace(SDCARD_MIN)) {
                            showSDcardDialog();
                            return;
                        }
                        if (mLessons == null || mLessons.isEmpty()) {
                            Toast.makeText(MicroCourseDetailActivity.this, "Lesson == null或者Lesson is Empty", Toast.LENGTH_SHORT).show();
                            mIsDownLoadFinish = true;
                            return;
                        }
                        mAddBtn.setBackgroundColor(Color.TRANSPARENT);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mAddBtn.setText("Downloading...");
                        mAddBtn.setEnabled(false);
                        mCurIndex = 0;
                        downLoadCourseFile();
                    }

                    @Override
                    public void onNegBtnClick() {
                    }
                }, getString(R.string.micro_course_down_notice), getString(R.string.micro_course_download), getString(R.string.cancel)).show();
    }

    /**
     * Confirming shows a waiting dialog that pickCourse closes when its request ends.
     */
    private void showAddCourseDialog() {
        new SimpleDialog(this,
                new SimpleDialog.onButtonClick() {
                    @Override
                    public void onPosBtnClick() {
                        showWaittingDialog();
                        pickCourse();
                    }

                    @Override
                    public void onNegBtnClick() {
                    }
                }, getString(R.string.micro_course_add_notice), getString(R.string.micro_course_ADD), getString(R.string.cancel)).show();
    }

    /** lock load more mechanism*/
    private boolean mIsLoadingMore;
    /** lock REFRESH DATA mechanism*/
    private boolean mIsRefreshing;
    /**
     * Loads the course detail and the first review page. A running refresh makes this call return
     * at once; a running load-more is only logged and the refresh goes ahead. Offline, it shows
     * the network notice, or a toast during a load-more, then releases the lock and stops the
     * spinner.
     */
    private void startRefreshData() {
        if (mIsRefreshing) {
            AppLog.d(TAG, "startRefreshData,busy refreshing data,please just waiting..");
            return;
        }
        mIsRefreshing = true;

        if (mIsLoadingMore) {
            AppLog.d(TAG, "startRefreshData,busy loading more,force cancel more,and continue refresh");
        }
        // Asks for no toast here because the notice or toast below already tells the user.
        if (!isNetWorkConnected(false)) {
            AppLog.d(TAG, "onItemClick,网络不给力");
            if (!mIsLoadingMore) {
                ifShowNoneNotice(true, true);
            } else {
                this.showToast(this.getString(R.string.common_net_unavailable));
            }
            mIsRefreshing = false;
            refreshLayout.setRefreshing(false);
            return;
        }
        new GetCourseDetailTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String flag, Object result) {
                AppLog.d(TAG, "onSuccess,getCourseInfo:" + result);
                // Clears old reviews before the new detail is shown so a reload never mixes pages.
                mAdapter.clear();
                mCourseInfoDetail = (CourseInfoDetail) result;
                AppLog.d(TAG,"课程状态：" + (mCourseInfoDetail == null ? null : mCourseInfoDetail.status));
                // reshowView replaces a null detail with an empty object, so from here
                // mCourseInfoDetail is never null.
                reshowView();
                // Treated as having no reviews unless the response holds a non-empty first page
                // with a nonzero total and page size; in that case the comment tab with "No
                // Reviews" stays visible and mCurPage 1 blocks load-more.
                if (mCourseInfoDetail == null ||
                        mCourseInfoDetail.reviews == null ||
                        mCourseInfoDetail.reviews.total == 0 ||
                        mCourseInfoDetail.reviews.data == null ||
                        mCourseInfoDetail.reviews.data.size() == 0 ||
                        mCourseInfoDetail.reviews.page != 1 ||
                        mCourseInfoDetail.reviews.page_size == 0) {
                    mAdapter.mCurPage = 1;
                    mAdapter.total = 0;
                    mCommentListView.setPullLoadEnable(false);
                    mCommentTab.setVisibility(View.VISIBLE);
                } else {
                    mCommentTab.setVisibility(View.GONE);
                    mAdapter.total = mCourseInfoDetail.reviews.total;
                    AppLog.d(TAG, "onSuccess,courseInfoDetail.reviews.page_size:" + mCourseInfoDetail.reviews.page_size);
                    // With page_size 10, pages 3 and page 1, the next page to fetch becomes 2 and
                    // pull-to-load turns on; with pages 1, or a page_size other than 10, mCurPage
                    // stays 1 and loading more is off.
                    if (mCourseInfoDetail.reviews.page_size != PER_PAGE_SIZE ||
                            mCourseInfoDetail.reviews.pages <= mCourseInfoDetail.reviews.page) {
                        mAdapter.mCurPage = 1;
                        mCommentListView.setPullLoadEnable(false);
                    } else {
                        mAdapter.mCurPage = mCourseInfoDetail.reviews.page + 1;
                        mCommentListView.setPullLoadEnable(true);
                    }
                    mAdapter.restoreCourseItems(mCourseInfoDetail.reviews.data);
                    mCommentListView.setSelection(0);
                }
                mIsRefreshing = false;
                refreshLayout.setRefreshing(false);
                // Never null afterwards, so the loop below and later users can iterate it
                // directly.
                mLessons = mCourseInfoDetail.lessons != null ? mCourseInfoDetail.lessons : new ArrayList<CourseInfoDetail.Lesson>();
                // Stops at the first missing zip: with three lessons whose second zip is absent
                // the flag ends false. An empty list leaves the flag at its previous value.
                for (CourseInfoDetail.Lesson lesson : mLessons) {
                    mIsDownLoadFinish = DownLoadControl.getInstance().isZipExsit(lesson.file);
                    if (!mIsDownLoadFinish) {
                        break;
                    }
                }

            }

            // Shows the no-data notice unless a load-more is running, then clears the reviews and
            // releases both locks and the spinner.
            @Override
            public void onLoadingFail(String flag, CError cError) {
                MicroCourseDetailActivity.this.showToast(cError.getmErrorDes());
                if (!mIsLoadingMore) {
                    ifShowNoneNotice(true, false);
                }
                mAdapter.clear();
                mIsLoadingMore = false;
                mIsRefreshing = false;
                refreshLayout.setRefreshing(false);
            }

        }, Prefs.getInstance().getAccessToken(), courseId).request();

    }

    /**
     * Null until the first successful load; reshowView keeps it non-null afterwards.
     */
    private CourseInfoDetail mCourseInfoDetail;

    /**
     * With isShow true, the header is hidden and the notice shows either the network text (isNet)
     * or the no-data text, with the title bar at full opacity. With isShow false, the header
     * returns and setAlpha runs after the notice is hidden, since setAlpha returns early while the
     * notice is visible.
     */
    private void ifShowNoneNotice(boolean isShow, boolean isNet) {
        if (isShow) {
            if (isNet) {
                mNoNetworkImg.setVisibility(View.VISIBLE);
                mNoNetworkImg.setText(getString(R.string.common_net_unavailable));
            } else {
                mNoNetworkImg.setVisibility(View.VISIBLE);
                mNoNetworkImg.setText(getString(R.string.common_get_data_null));
            }
            mHeadLayout.setVisibility(View.GONE);
            mTitleTv.setAlpha(1.0f);
            mChangeView.setAlpha(1f);
        } else {
            mHeadLayout.setVisibility(View.VISIBLE);
            mNoNetworkImg.setVisibility(View.GONE);
            setAlpha();
        }
    }

    /**
     * Cancels the previous toast so quick messages replace each other instead of queueing.
     */
    private void showToast(String str) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Fetches the review page numbered mCurPage and appends it. Every early exit calls
     * stopLoadMore so the list's loading footer is reset.
     */
    private void loadMoreData() {
        // Only pages after the first are loaded here
        if (mAdapter.mCurPage == 1 ||
                mCourseInfoDetail == null ||
                mCourseInfoDetail.course_id == 0) {
            AppLog.e(TAG, "loadMoreData,dosent load firstData.");
            mCommentListView.stopLoadMore();
            return;
        }
        if (mIsRefreshing) {
            AppLog.e(TAG, "loadMoreData,busy reflashing,please just give up load more..");
            mCommentListView.stopLoadMore();
            return;
        }
        if (mIsLoadingMore) {
            AppLog.e(TAG, "loadMoreData,busy mIsLoading,please just waitting..");
            mCommentListView.stopLoadMore();
            return;
        }
        // The lock is taken before the network check and released on every path out, including the
        // offline return and both request callbacks.
        mIsLoadingMore = true;

        if (!isNetWorkConnected(true)) {
            AppLog.d(TAG, "onItemClick,网络不给力,just notice.");
            mIsLoadingMore = false;
            mCommentListView.stopLoadMore();
            return;
        }
        // Requests 10 reviews per page, the same size PER_PAGE_SIZE checks for.
        new GetCourseCommentTask(Prefs.getInstance().getAccessToken(), mCourseInfoDetail.course_id, mAdapter.mCurPage, 10, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String flag, Object result) {
                AppLog.d(TAG, "onSuccess,commentDatas:" + result);
                LoadByPage commentDatas = (LoadByPage) result;
                // An empty or missing page ends paging with a toast and turns pull-to-load off.
                if (commentDatas == null || commentDatas.data == null || commentDatas.data.size() == 0) {
                    AppLog.e(TAG, "onSuccess,billItemPageDate none");
                    MicroCourseDetailActivity.this.showToast("没有更多了");
                    mCommentListView.setPullLoadEnable(false);
                } else {
                    // On page 2 of 3 with size 10, mCurPage moves to 3 and loading stays on; on
                    // page 3 of 3 it stays put and loading turns off. The page's rows are appended
                    // either way.
                    if (commentDatas.page_size != PER_PAGE_SIZE ||
                            commentDatas.pages <= commentDatas.page) {
                        mCommentListView.setPullLoadEnable(false);
                    } else {
                        mAdapter.mCurPage++;
                        mCommentListView.setPullLoadEnable(true);
                    }
                    mAdapter.addCourseItems(commentDatas.data);
                }
                mIsLoadingMore = false;
                mCommentListView.stopLoadMore();
            }

            @Override
            public void onLoadingFail(String flag, CError cError) {
                MicroCourseDetailActivity.this.showToast(cError.getmErrorDes());
                mIsLoadingMore = false;
                mCommentListView.stopLoadMore();
            }

        }).request();
    }

    /**
     * Uses the application's connectivity service. A missing service, no active network or a
     * network that is not connected all give false, with an optional toast.
     */
    public boolean isNetWorkConnected(boolean isNotice) {
        ConnectivityManager cm = (ConnectivityManager) FunChatTeacherApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        if (isNotice) {
            showToast(getString(R.string.common_net_unavailable));
        }
        return false;
    }

    /**
     * Drops the download callback registered in init before the activity is torn down.
     */
    protected void onDestroy() {
        AppLog.d(TAG, "onDestroy");
        DownLoadCourseControl.getInstance().unRegisterDownLoadCallback(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key ends the page and is reported as not consumed; result mode 3 is set only
        // after an add.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (isAdd) {
            Intent intent = new Intent();
            intent.putExtra("mode", 3);
            setResult(RESULT_OK, intent);
        }
        finish();
        isFinished = true;
        return false;
    }
    /**
     * Shows a one-time style guide pointing at the lock icon of the first lesson, only when that
     * lesson has not been previewed and the mode is not MODE_ADD. It needs the first lesson row to
     * exist.
     */
    private void showGuideDialog() {
        if (mCourseInfoDetail ==null || mCourseInfoDetail.lessons==null || mCourseInfoDetail.lessons.size() == 0 || mLessonListView == null){
            BugTagsLog.d(TAG,"showGuideDialog... no value");
            return;
        }

        if(mCourseInfoDetail.lessons.get(0).is_prev){
            BugTagsLog.d(TAG,"showGuideDialog...first one reviewed");
            return;
        }else if(mode == MODE_ADD){
            return;
        }
        View view = mLessonListView.getChildAt(0);

        if(view == null){
            return;
        }
        final ImageView lock = (ImageView) view.findViewById(R.id.lock);
        // post defers measuring to a later UI-thread pass, so the lock icon's screen position and
        // size are read after layout.
        lock.post(new Runnable() {
            @Override
            public void run() {
                Rect rectangle= new Rect();
                Window window= getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeight= rectangle.top;
                // Screen y of the bottom of the drawer layout: status bar height plus the layout's
                // height.
                int contentViewTop = statusBarHeight + findViewById(R.id.drawer_layout).getHeight();
                int[] screenLocation = new int[2];
                lock.getLocationOnScreen(screenLocation);
                int buttonWidth = lock.getWidth()/2;
                int buttonHeight = lock.getHeight()/2;
                int margin = getResources().getDimensionPixelOffset(R.dimen.spoke_add_margin_top);

                // With the lock at x 100, 60 px wide and a 20 px margin, left is 100 + 30 - 20 =
                // 110; with a content bottom of 1850, the lock at y 400 and 60 px tall, bottom is
                // 1850 - 400 - 30 - 20 = 1400, placing the guide image relative to the lock's
                // center.
                int left = screenLocation[0] + buttonWidth - margin;
                int bottom = contentViewTop - screenLocation[1] - buttonHeight - margin;

                GuideDialog guideDialog = new GuideDialog(MicroCourseDetailActivity.this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.setMargins(left, 0, 0, bottom);
                guideDialog.setCircleLocation(lock,getResources().getDimensionPixelOffset(R.dimen.spoke_add_margin_top),statusBarHeight);
                guideDialog.addImageView(R.drawable.guide_course, lp);
                guideDialog.setGuideKey("KEY_GUIDE_COURSE_LOCK");
                guideDialog.showDialog();
            }
        });
    }

    /**
     * Any RESULT_OK, whatever the request code, updates the lesson opened last. A true "preview"
     * extra marks it previewed and reloads the detail; otherwise it is marked not previewed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            boolean is_review = data.getBooleanExtra("preview",false);
            if(is_review ){
                lesson.is_prev = true;
                startRefreshData();
            }else{
                lesson.is_prev = false;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
