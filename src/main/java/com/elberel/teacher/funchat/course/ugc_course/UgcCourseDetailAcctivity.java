/*
 * Shows the detail screen of a user-created course and lets its owner share, edit, start selling,
 * stop selling or delete it. onCreate builds the title bar and the comment list, then initData
 * reads the course id from the launching intent and fetches the detail. On success the comments
 * are requested and setUpView fills a header view that sits above the paged comment list. Comment
 * paging shares the page counter: onLoadMore advances it and a failed load rolls it back. A
 * successful sell, stop or delete, or a saved edit, sets RESULT_OK and finishes the screen.
 * Scrolling fades the title and an overlay view in step with how far the header has moved.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.Profile.headimg.PhotoWallActivity;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.ShareControl;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView;
import com.elberel.teacher.funchat.course.detail.CourseCommentsAdapter;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseComment;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.UgcCommentBean;
import com.elberel.teacher.funchat.net.entity.UgcCourseDetail;
import com.elberel.teacher.funchat.net.task.GetUgcCommentTask;
import com.elberel.teacher.funchat.net.task.GetUgcCourseDetailTask;
import com.elberel.teacher.funchat.net.task.SellUgcCourseTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class UgcCourseDetailAcctivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, StickyListHeadersListView.LoadMoreListener {
    private TextView mRightDisable;
    private ImageView mLeftIv;
    private ImageView mRighTv;
    private TextView mTitleTv;
    //顶部自定义的view
    private RelativeLayout mHeadLayout;

    private TextView mNoNetworkImg;

    private Button sell;

    // 评论list的adapter
    private CourseCommentsAdapter mAdapter;
    private CustomDialogHelper mPopDialog;

    private ShareControl mShareControl;
    private StickyListHeadersListView mCommentListView;

    /**
     * Holds the converted comments from every page loaded so far. Each successful page is
     * appended, and the whole list is handed to the adapter again; nothing here ever clears it.
     */
    List<CourseComment> mCommentDataList = new ArrayList<CourseComment>();

    private View mBaseView;
    private View mChangeView;
    private View firstChildView;
    /**
     * Null until the detail request succeeds. It is assigned in the success callback before
     * setUpView runs, and the click and load-more handlers read it afterwards.
     */
    private UgcCourseDetail data;

    private View line;
    private View commentTab;


    public static final String KEY_UGC_COURSE_ID = "ugc_get_id";
    public static final int REQUEST_BUYERS = 105;
    public static final int REQUEST_CODE_PHOTO_WALL = 115;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_course_detail_acctivity);
        setTitleBar();
        initView();

        initData();

    }
    /**
     * Course id taken from the intent extra. The sell, stop, delete and edit requests use this id,
     * while comments and buyers use data.id from the response.
     */
    private int id;
    private void initData() {
        id = getIntent().getIntExtra(KEY_UGC_COURSE_ID, 0);
        // getIntExtra returns 0 when the extra is missing, so no request is made and the header
        // stays empty.
        if(id!=0){
            showWaittingDialog();
            GetUgcCourseDetailTask getUgcCourseDetailTask = new GetUgcCourseDetailTask(id,new ILoadingFinish(){

                @Override
                public void onLoadingSuccess(String tag, Object object) {
                    cancelWaittingDialog();
                    data = (UgcCourseDetail) object;
                    // Comments are fetched only when the returned detail carries a nonzero id, but
                    // setUpView runs either way.
                    if(data.id!=0){
                        getComment(data.id);
                    }
                    setUpView();
                }
                @Override
                public void onLoadingFail(String tag, CError err) {
                    cancelWaittingDialog();
                    ToastUtils.show(UgcCourseDetailAcctivity.this,getString(R.string.network_error));

                }
            });
            getUgcCourseDetailTask.request();
        }
    }


    /**
     * One-based page number shared by getComment, onLoadMore and the failure rollback.
     */
    private int page = 1;
    private int pageSize = 20;
    private void getComment(int id) {
        GetUgcCommentTask getUgcCommentTask = new GetUgcCommentTask(id, page, pageSize,new ILoadingFinish(){

            @Override
            public void onLoadingSuccess(String tag, Object object) {
                LoadByPage bean = (LoadByPage) object;
                // Pull-to-load stays enabled only while more pages remain and this page came back
                // full. For example, pages=3, page=1, page_size=20 with 20 items enables it. The
                // last page, or a short page of 12 items, disables it.
                if(bean.pages>bean.page&&bean.page_size<=bean.data.size()){
                    mCommentListView.setPullLoadEnable(true);
                }else{
                    mCommentListView.setPullLoadEnable(false);
                }
                // A raw copy of the page's items; each element is cast to UgcCommentBean inside
                // the loop.
                List data = new ArrayList();
                data.addAll(bean.data);

                // Once any comment arrives, the header's "No Reviews" tab bar and its divider are
                // hidden. Nothing in this class shows them again.
                if(data.size()>0){
                    commentTab.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
                for(int i =0;i<data.size();i++){
                    CourseComment comment = new CourseComment();
                    UgcCommentBean item = (UgcCommentBean) data.get(i);
                    comment.uid = item.uid;
                    comment.lessonId = item.lesson_id;
                    comment.avatar = item.avatar;
                    comment.create_time = item.create_time;
                    comment.nickname =item.nickname;
                    // The comment text is carried in the lesson_sort field of CourseComment.
                    comment.lesson_sort = item.content;

                    mCommentDataList.add(comment);
                }
                // The adapter gets the server's total count and the full accumulated list, not
                // just the new page.
                mAdapter.total =  bean.total;
                mAdapter.restoreCourseItems(mCommentDataList);
            }

            // On failure any page advance already made by onLoadMore is rolled back, so the
            // next load-more asks for the same page again.
            @Override
            public void onLoadingFail(String tag, CError err) {
                if (page > 1) {
                    page -= 1;
                }
                mCommentListView.stopLoadMore();
            }
        });
        getUgcCommentTask.request();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //设置标题栏
    private void setTitleBar() {
        View titleBar = findViewById(R.id.title_bar);
        // The bar itself stays transparent. Only the title text and mChangeView have their alpha
        // changed as the list scrolls.
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        mLeftIv = (ImageView) titleBar.findViewById(R.id.base_left_iv);
        mTitleTv = (TextView) titleBar.findViewById(R.id.base_center_title);
        mRightDisable = (TextView) titleBar.findViewById(R.id.right_textView);
        mTitleTv.setVisibility(View.GONE);
        mRightDisable.setVisibility(View.GONE);

        mLeftIv.setImageResource(R.drawable.back_selector);
        mLeftIv.setOnClickListener(this);
        // The image view is used as the visible "more" button. The text variant stays hidden even
        // though it also has a click listener.
        mRighTv = (ImageView) titleBar.findViewById(R.id.right_text);
        mRighTv.setImageResource(R.drawable.ugc_more);
        mRighTv.setVisibility(View.VISIBLE);
        mRighTv.setOnClickListener(this);
        mRightDisable.setOnClickListener(this);
        mRightDisable.setVisibility(View.GONE);
    }



    private TextView header_intro2;
    /**
     * Fills the header from data, so it must only run after the detail has loaded. It also assigns
     * line and commentTab, which the comment success callback hides. That callback therefore
     * depends on this method having run first.
     */
    private void setUpView() {
        ImageView picImg = (ImageView)mHeadLayout.findViewById(R.id.course_pic);
        TextView  titleTv = (TextView)mHeadLayout.findViewById(R.id.level_name);
        TextView  timeTv = (TextView)mHeadLayout.findViewById(R.id.timeValue);
        TextView  priceTv = (TextView)mHeadLayout.findViewById(R.id.price_value);
        header_intro2 = (TextView)mHeadLayout.findViewById(R.id.intro_content2);
        ImageView matsImg = (ImageView)mHeadLayout.findViewById(R.id.mar_content);
        TextView matstCountTv = (TextView)mHeadLayout.findViewById(R.id.mar_content_size);
        TextView buyerNumTv = (TextView)mHeadLayout.findViewById(R.id.buyer_value);
        RelativeLayout buyerRl = (RelativeLayout)mHeadLayout.findViewById(R.id.buyer_lauout);
        RelativeLayout meterialsRl = (RelativeLayout)mHeadLayout.findViewById(R.id.mater_layout);
        TextView tabName = (TextView)mHeadLayout.findViewById(R.id.tab_name);
        line = mHeadLayout.findViewById(R.id.line);
        tabName.setText("No Reviews");
        commentTab = mHeadLayout.findViewById(R.id.comment_tab_bar);
        buyerRl.setOnClickListener(this);
        meterialsRl.setOnClickListener(this);
        // The sell button appears only when buy_status is 2. A successful stop-selling request
        // also sets buy_status to 2.
        sell.setVisibility(data.buy_status==2?View.VISIBLE:View.GONE);
        String picUrl =data.cover;
        // The cover loads asynchronously. Only a successful load switches the image to
        // CENTER_CROP; a failure leaves the layout's scale type.
        ImageLoader.getInstance().displayImage(picUrl, picImg, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // data.file.get(0) needs at least one material file. The first one is shown as the
        // materials thumbnail, next to the file count.
        ImageLoader.getInstance().displayImage(data.file.get(0),matsImg);
        titleTv.setText(data.title);
        timeTv.setText(data.totaltime +" mins");
        header_intro2.setText(data.description);
        matstCountTv.setText(data.file.size()+"");
        // Teacher type 0 gets a "$" prefix, so a price of "9.99" shows "$9.99". Every other type
        // shows the raw price string.
        priceTv.setText(Prefs.getInstance().getTeacherType()==0?("$"+data.price):data.price );
        buyerNumTv.setText(data.curnum+"");
    }


    /**
     * Wires the views once. The header is inflated without a parent and added to the list before
     * setAdapter. Load-more starts disabled until the first comment page decides whether more
     * pages exist.
     */
    private void initView() {
        sell = (Button) findViewById(R.id.sell);
        sell.setOnClickListener(this);
        mHeadLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.ugc_detail_header_layout, null);

        mNoNetworkImg = (TextView) findViewById(R.id.no_net);
        mNoNetworkImg.setVisibility(View.GONE);
        mBaseView = mHeadLayout.findViewById(R.id.baseView);
        mChangeView = findViewById(R.id.changeView);
        // Fully transparent at start; setAlpha raises it as the header scrolls away.
        mChangeView.setAlpha(0);
        mAdapter = new CourseCommentsAdapter(UgcCourseDetailAcctivity.this, "");
        mCommentListView = (StickyListHeadersListView) findViewById(R.id.comment_list);
        mCommentListView.addHeaderView(mHeadLayout);
        mCommentListView.setOnItemClickListener(this);
        mCommentListView.setLoadMoreLinster(this);
        mCommentListView.setDrawingListUnderStickyHeader(true);
        mCommentListView.setAreHeadersSticky(false);
        mCommentListView.setAdapter(mAdapter);
        mCommentListView.setStickyHeaderTopOffset(0);
        mCommentListView.setPullLoadEnable(false);
        mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Every scroll callback recomputes the fade, whatever the scroll state.
                setAlpha();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_iv://返回
                finish();
                break;

            case R.id.mater_layout://matrials
                Intent intent4 = new Intent(this, PhotoWallActivity.class);
                // The cast requires data.file to be an ArrayList at runtime.
                intent4.putStringArrayListExtra("pic_datas", (ArrayList<String>)data.file);
                intent4.putExtra("ugc_mode", 2);
                //back from photo wall
                startActivityForResult(intent4, REQUEST_CODE_PHOTO_WALL);
                break;
            // Opens the buyers list for the course id from the response.
            case R.id.buyer_lauout://buyers
                startActivity(BuyersActivity.createIntent(UgcCourseDetailAcctivity.this,data.id));
                break;

            case R.id.sell:

                // Type 1 asks the server to start selling; the success handler finishes the
                // screen.
                sellOrStopCourse(1);

                break;
            case R.id.right_text://more
                // The menu does nothing until the detail has loaded.
                if (data == null) {
                    break;
                }
                // The menu opens only when shstatus is 1; any other status only shows a toast.
                if(data.shstatus == 1){
                    showDialog();
                }else{
                    ToastUtils.show(mActivity,"You have not yet approved");
                }

                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page only after the detail has loaded. A failure in getComment
        // decrements page, so a retry asks for the same page.
        if(data!=null&&data.id!=0) {
            page += 1;
            getComment(data.id);
        }
    }

    /**
     * type selects the request: 1 starts selling, 2 stops selling, 3 deletes. Any success sets
     * RESULT_OK and finishes the screen, so the buy_status update for type 2 lasts only until the
     * screen closes.
     */
    private void sellOrStopCourse(final int type) {
        showWaittingDialog();
        SellUgcCourseTask sellUgcCourseTask = new SellUgcCourseTask(id,type,new ILoadingFinish(){

            @Override
            public void onLoadingSuccess(String tag, Object object) {
                cancelWaittingDialog();
                if(type==2){
                    ToastUtils.show(mActivity,getString(R.string.course_sell_stop));
                    data.buy_status = 2;
                    sell.setVisibility(data.buy_status==2?View.VISIBLE:View.GONE);
                }else if(type==3){
                    ToastUtils.show(mActivity,getString(R.string.delete_sell_success));
                }else if(type ==1){
                    ToastUtils.show(mActivity,getString(R.string.start_sell_success));
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadingFail(String tag, CError err) {
                cancelWaittingDialog();
                ToastUtils.show(mActivity,getString(R.string.network_error));
            }
        });
        sellUgcCourseTask.request();
    }


    /**
     * Builds a fresh bottom menu each time, dismissing any earlier one. When buy_status is 2 the
     * stop-selling entry is hidden. Stop and delete each go through a confirmation dialog before
     * any request is sent.
     */
    private void showDialog() {
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        mPopDialog = new CustomDialogHelper(UgcCourseDetailAcctivity.this,
                R.style.MyDialogStyle);
        View view = LayoutInflater.from(UgcCourseDetailAcctivity.this)
                .inflate(R.layout.ugc_course_pop_dialog, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        TextView choose_btn = (TextView) view.findViewById(R.id.choose_pic_btn);
        TextView delete =(TextView)view.findViewById(R.id.delete);
        TextView cancle = (TextView)view.findViewById(R.id.cancle);
        TextView edit = (TextView)view.findViewById(R.id.edit_btn);

        if(data.buy_status==2){
            choose_btn.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_btn://编辑
                        mPopDialog.dismiss();
                        edit();

                        break;
                    case R.id.take_pic_btn://分享
                        // ShareControl is built once from the share info and reused afterwards. If
                        // the detail has no share info, a network-error toast is shown and the
                        // menu stays open.
                        if (mShareControl == null) {
                            if(data.share==null){
                                ToastUtils.show(UgcCourseDetailAcctivity.this,getString(R.string.network_error));
                                return;
                            }
                            mShareControl = new ShareControl(UgcCourseDetailAcctivity.this, data.share.share_pic, data.share.share_title,data.share.share_content,data.share.share_url);
                        }
                        mShareControl.showShareDialog();
                        mPopDialog.dismiss();
                        break;
                    case R.id.choose_pic_btn://停售
                        mPopDialog.dismiss();

                        // Notice type 1 is confirmed into sellOrStopCourse(2), which stops
                        // selling.
                        showNoticeDialog(getString(R.string.stop_sell_notice),1);



                        break;


                    case R.id.delete:

                        mPopDialog.dismiss();
                        // Notice type 2 is confirmed into sellOrStopCourse(3), which deletes.
                        showNoticeDialog(getString(R.string.delete_course_notice),2);
                        break;
                    case R.id.cancle:
                        mPopDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        edit.setOnClickListener(clickListener);
        takePicBtn.setOnClickListener(clickListener);
        choose_btn.setOnClickListener(clickListener);

        delete.setOnClickListener(clickListener);
        cancle.setOnClickListener(clickListener);
        mPopDialog.setContentView(view, params);
        mPopDialog.show();
    }

    private void edit() {
        // Opens the create screen in edit mode under request code 1002, which onActivityResult
        // matches.
        Intent intent = CreateUgcCourseActivity.createIntent(mActivity,id,true);
        startActivityForResult(intent,1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved edit closes this screen like a sell or delete does, so the caller refreshes.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Confirm maps the notice type to a request type: 1 becomes 2 (stop selling) and 2 becomes 3
     * (delete). Cancel does nothing.
     */
    private void showNoticeDialog(String text, final int type) {
        SimpleDialog dialog = new SimpleDialog(UgcCourseDetailAcctivity.this,new SimpleDialog.onButtonClick(){

            @Override
            public void onPosBtnClick() {
                if (type == 1) {// 停售
                    sellOrStopCourse(2);
                }else if(type==2){
                    sellOrStopCourse(3);
                }
            }

            @Override
            public void onNegBtnClick() {
            }
        }, text,"Confirm", "Cancel");
        dialog.show();
    }


    /**
     * Fades the title and overlay by scroll distance over the header's range. The range is the
     * base view's height minus the overlay's height. For example, with a 600 base, a 150 overlay
     * and 225 scrolled, the alpha is 225/450 = 0.5. getScrollY caps the distance at the range, so
     * alpha tops out at 1. The fade is skipped while the no-network view is visible.
     */
    private void setAlpha() {
        if (mNoNetworkImg.getVisibility() == View.VISIBLE) {
            return;
        }
        int moveY = getScrollY();
        float alpha = (float) moveY
                / (mBaseView.getMeasuredHeight() - mChangeView
                .getMeasuredHeight()) * 1f;
        mTitleTv.setAlpha(alpha);
        mChangeView.setAlpha(alpha);
    }

    public int getScrollY() {
        if (firstChildView == null) {
            // The first child is looked up once, on the first non-null result, and that same view
            // is measured on every later call.
            firstChildView = mCommentListView.mList.getChildAt(0);
        }
        if (firstChildView == null) {
            return 0;
        }
        // The distance is how far the cached view's top sits above the list top, capped at the
        // fade range. For example, a top of -700 with a range of 450 returns 450.
        return Math.min(-firstChildView.getTop(),
                mBaseView.getMeasuredHeight() - mChangeView.getMeasuredHeight());
    }
}
