/*
 * Shows the user's own courses in a paged pull-to-refresh list, 6 items per page, loaded by
 * GetUGCCourseListTask through the helper's own callback. Tapping a row does one of three things
 * by review status: items under review only show a toast, rejected ones open the edit screen, and
 * the rest open the detail screen. The add button opens the creation screen. An OK result from the
 * add, detail or edit request reloads the list. After each successful load, every returned course
 * gets its file downloaded by DownLoadControl on a new background thread.
 */
package com.elberel.teacher.funchat.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.base.IResuleSuccess;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragment;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.course.ugc_course.CreateUgcCourseActivity;
import com.elberel.teacher.funchat.course.ugc_course.UgcCourseDetailAcctivity;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.elberel.teacher.funchat.net.entity.Notice;
import com.elberel.teacher.funchat.net.entity.UGCCourseBean;
import com.elberel.teacher.funchat.net.task.GetUGCCourseListTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class UgcCourseFragment extends BaseFragment {
    private static final String TAG = "UgcCourseFragment";
    /**
     * Passed to the helper, which hands it back as pageSize in loadData.
     */
    private static final int PER_PAGE_SIZE = 6;
    /**
     * Each request code marks which screen returned, so onActivityResult can refresh the list for
     * all three.
     */
    public static final int REQUEST_CODE_ADD_COURSE = 1000;
    public static final int REQUEST_CODE_DETAIL_COURSE = 1001;
    public static final int REQUEST_CODE_MODIFY_COURSE = 1002;
    @ViewInject(R.id.container)
    private LinearLayout llContainer;
    @ViewInject(R.id.add_course)
    private ImageView mAddCourseBtn;
    private UGCCourseAdapter courseAdapter;
    private PullToRefreshListViewLayoutHelper<UGCCourseBean> courseHelper;
    /**
     * Captured in onCreate so that initListView and the click handlers can use it.
     */
    private Activity mActivity;
    @ViewInject(R.id.ugc_notes_parent)
    private RelativeLayout mNotesParent;
    @ViewInject(R.id.ugc_notes_title)
    private TextView mNotesTitle;
    @ViewInject(R.id.hide_notes_btn)
    private ImageView mHideNotesBtn;
    private Notice mNotice;
    /**
     * Holds the header-adjusted index of the last tapped row; it is set before the range check, so
     * it can be negative or out of range.
     */
    private int mCurPotison;

    private PullToRefreshListViewLayoutHelper.IHepler<UGCCourseBean> courseIHelper = new PullToRefreshListViewLayoutHelper.IHepler<UGCCourseBean>() {
        @Override
        public void loadData(ILoadingFinish iLoadingFinish, int page, int pageSize) {
            // Unlike NTCourseFragment, the helper's own callback, page and pageSize go straight to
            // the task.
            new GetUGCCourseListTask(iLoadingFinish, page, pageSize).request();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any view is created, since initListView builds the adapter and helper with
        // it.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_course_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        initListView();
    }

    private void initListView() {
        courseAdapter = new UGCCourseAdapter(mActivity);
        courseHelper = new PullToRefreshListViewLayoutHelper<>(mActivity, courseAdapter, courseIHelper, PER_PAGE_SIZE);
        courseHelper.loadingFirstTime();
        courseHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.no_ugc_advice), R.drawable.no_course);
        llContainer.addView(courseHelper.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        courseHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Header rows are subtracted: with one header, list position 2 maps to data index
                // 1.
                int position = pos - courseHelper.getListView().getHeaderViewsCount();
                mCurPotison = position;
                if (position < 0 || position >= courseAdapter.getDatas().size())
                    return;
                UGCCourseBean courseInfo = courseAdapter.getDatas().get(position);
                AppLog.d(TAG, "onItemClick,courseInfo:" + courseInfo);
                // Only shstatus 0 counts as not verified; that case shows a toast and opens
                // nothing.
                boolean isVerified = courseInfo.shstatus == 0 ? false : true;
                if (!isVerified) {
                    ToastUtils.show(mActivity, R.string.under_verification);
                } else if (courseInfo.shstatus == 2) {
                    Intent intent = CreateUgcCourseActivity.createIntent(mActivity, courseInfo.id);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_COURSE);
                } else {
                    // shstatus 1, and any value other than 0 or 2, opens the detail screen.
                    Intent intent = new Intent(mActivity, UgcCourseDetailAcctivity.class);
                    if (courseInfo != null) {
                        intent.putExtra("ugc_get_id", courseInfo.id);
                    }
                    UgcCourseFragment.this.startActivityForResult(intent, REQUEST_CODE_DETAIL_COURSE);
                }
            }
        });
        courseHelper.setOnExtraInfoCallback(new PullToRefreshListViewLayoutHelper.OnExtraInfoCallback() {
            @Override
            public void onExtraInfo(Object obj) {
                // When the hide preference is set, the banner stays hidden; otherwise the object
                // is cast to Notice and its title is shown.
                if (Prefs.getInstance().isShowUgcNotes()) return;
                mNotice = (Notice) obj;
                mNotesParent.setVisibility(View.VISIBLE);
                mNotesTitle.setText(mNotice.title);
            }
        });
        courseHelper.setiResuleSuccess(new IResuleSuccess<UGCCourseBean>() {
            @Override
            public void OnResultSuccess(List<UGCCourseBean> data) {
                // One thread is started per returned course, so a full page of 6 starts 6 download
                // threads.
                if (data == null) return;
                for (UGCCourseBean ugcCourseBean : data) {
                    // Each Lesson carries only the course id and file path, which is all the
                    // download call is given.
                    final CourseInfoDetail.Lesson lesson = new CourseInfoDetail.Lesson();
                    lesson.lid = ugcCourseBean.id;
                    lesson.file = ugcCourseBean.file_path;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            DownLoadControl.getInstance().downLoadCourseFile(lesson);
                        }
                    }.start();
                }
            }
        });
    }

    @OnClick(R.id.add_course)
    public void onAddCourseClick(View v) {
          // Started for a result so a newly created course shows up after the list refreshes.
          startActivityForResult(new Intent(mActivity, CreateUgcCourseActivity.class), REQUEST_CODE_ADD_COURSE);
    }

    @OnClick(R.id.ugc_notes_parent)
    public void onUgcNotesParentClick(View v) {
        // Reads the notice that the extra-info callback stored when it showed the banner.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("url", mNotice.notesdesc);
        intent.putExtra("title", mNotice.title);
        startActivity(intent);
    }

    @OnClick(R.id.hide_notes_btn)
    public void onHideNotesClick(View v) {
        // Saving true makes later extra-info callbacks return before showing the banner.
        Prefs.getInstance().saveShowUgcNotes(true);
        mNotesParent.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Cancelled or failed results are dropped, so none of the refreshes below run.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The add, detail and modify results each trigger the same full refresh of the list.
        if (requestCode == REQUEST_CODE_ADD_COURSE) {
            if (courseHelper != null) {
                courseHelper.refresh();
            }
        }
        if (requestCode == REQUEST_CODE_DETAIL_COURSE) {
            if (courseHelper != null) {
                courseHelper.refresh();
            }
        }
        if (requestCode == REQUEST_CODE_MODIFY_COURSE) {
            if (courseHelper != null) {
                courseHelper.refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
