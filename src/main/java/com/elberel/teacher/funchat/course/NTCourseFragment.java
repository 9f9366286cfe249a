/*
 * Shows the fetched course list in a pull-to-refresh helper with paging and load-more turned off.
 * When the helper asks for data, courseIHelper starts GetCourseListTask with this fragment as its
 * callback. onLoadingSuccess then flattens an FZCourseSection into FZCourseInfo rows (courses
 * first, then sections) and hands them to the helper. Tapping a row opens a web page for a section
 * or MicroCourseDetailActivity for a course. An OK result that comes back from that detail screen
 * with data refreshes the list. A notice banner, supplied through the helper's extra-info
 * callback, appears unless the user has hidden it before.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragment;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.course.bean.FZCourseInfo;
import com.elberel.teacher.funchat.course.bean.FZCourseSection;
import com.elberel.teacher.funchat.course.detail.MicroCourseDetailActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Notice;
import com.elberel.teacher.funchat.net.task.GetCourseListTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NTCourseFragment extends BaseFragment implements ILoadingFinish {

    private static final String TAG = "NTCourseFragment";
    private CourseAdapter courseAdapter;
    private PullToRefreshListViewLayoutHelper<Object> courseHelper;
    @ViewInject(R.id.container)
    private LinearLayout llContainer;
    /**
     * Sent with the detail request and matched in onActivityResult to trigger a refresh.
     */
    public static final int REQUEST_CODE_DETAIL_COURSE = 1001;
    @ViewInject(R.id.ugc_notes_parent)
    private RelativeLayout mNotesParent;
    @ViewInject(R.id.ugc_notes_title)
    private TextView mNotesTitle;
    /**
     * Stays null until the extra-info callback delivers a notice; the banner click handler checks
     * for null before using it.
     */
    private Notice mNotice;

    private PullToRefreshListViewLayoutHelper.IHepler<Object> courseIHelper = new PullToRefreshListViewLayoutHelper.IHepler<Object>() {

        @Override
        public void loadData(ILoadingFinish iLoadingFinish, int page, int count) {
            // Passes this fragment rather than iLoadingFinish, so results pass through
            // onLoadingSuccess/onLoadingFail here before reaching the helper; page and count are
            // ignored.
            new GetCourseListTask(NTCourseFragment.this).request();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fz_fragment_course, container, false);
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
        courseAdapter = new CourseAdapter(getActivity());
        // 200 is passed as the helper's count argument.
        courseHelper = new PullToRefreshListViewLayoutHelper<>(getActivity(), courseAdapter, courseIHelper, 200);
        // The first load is started before paging and load-more are turned off on the next lines.
        courseHelper.loadingFirstTime();
        courseHelper.setIsPagesMode(false);
        courseHelper.setLoadMoreEnable(false);
        courseHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.course_add_course), R.drawable.no_course);
        // The helper's own view fills the container inflated in onCreateView.
        llContainer.addView(courseHelper.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        courseHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so they are shifted to data indices: with
                // one header, position 3 maps to data index 2.
                int count = courseHelper.getListView().getHeaderViewsCount();
                final int pos = position - count;
                // Taps on headers or footers fall outside the data range and are ignored.
                if (pos < 0 || pos >= courseAdapter.getDatas().size()) return;
                FZCourseInfo courseInfo = (FZCourseInfo) courseAdapter.getDatas().get(pos);
                if (courseInfo == null) return;
                // If a row carries both a section and a course, the section wins and opens a web
                // page.
                if (courseInfo.mSection != null) {
                    startActivity(WebViewActivity.createIntent(getActivity(),
                            courseInfo.mSection.apply_url, courseInfo.mSection.name));
                } else if (courseInfo.mCourse != null) {
                    Intent intent = new Intent(getActivity(), MicroCourseDetailActivity.class);
                    intent.putExtra("course_Id", courseInfo.mCourse.course_id);
                    // Detail mode is 1 when tch_status is 0 and 2 for any other value.
                    intent.putExtra("mode",
                            (courseInfo.mCourse.tch_status == 0) ? 1 : 2);
                    // Started for a result so that onActivityResult can refresh the list
                    // afterwards.
                    startActivityForResult(intent, REQUEST_CODE_DETAIL_COURSE);
                }
            }
        });
        courseHelper.setOnExtraInfoCallback(new PullToRefreshListViewLayoutHelper.OnExtraInfoCallback() {
            @Override
            public void onExtraInfo(Object obj) {
                // A true preference, saved by onHideNotesClick, keeps the banner hidden for good.
                if (Prefs.getInstance().isShowNiceTalkNotes()) return;
                if (obj != null) {
                    // The extra-info object is cast to Notice; a null object leaves the banner as
                    // it was.
                    mNotice = (Notice) obj;
                    mNotesParent.setVisibility(View.VISIBLE);
                    mNotesTitle.setText(mNotice.title);
                }
            }
        });
    }

    @OnClick(R.id.ugc_notes_parent)
    public void onUgcNotesParentClick(View v) {
        if (mNotice != null) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", mNotice.notesdesc);
            intent.putExtra("title", mNotice.title);
            startActivity(intent);
        }
    }

    @OnClick(R.id.hide_notes_btn)
    public void onHideNotesClick(View v) {
        // Persists the choice so later extra-info callbacks return before showing the banner.
        Prefs.getInstance().saveShowNiceTalkNotes(true);
        mNotesParent.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingSuccess(String uuid, Object data) {
        // instanceof is already false for null; anything that is not an FZCourseSection goes to
        // the else branch unchanged.
        if (data != null && data instanceof FZCourseSection) {
            FZCourseSection section = (FZCourseSection) data;
            // Courses are added before sections, so the list shows all courses first; empty or
            // null parts add nothing.
            List tempCourseSections = new ArrayList();
            if (section.course != null && section.course.size() > 0) {
                for (FZCourseSection.Course temp : section.course) {
                    FZCourseInfo info = new FZCourseInfo(temp);
                    tempCourseSections.add(info);
                }
            }
            if (section.section != null && section.section.size() > 0) {
                for (FZCourseSection.Section temp : section.section) {
                    FZCourseInfo info = new FZCourseInfo(temp);
                    tempCourseSections.add(info);
                }
            }
            courseHelper.onLoadingSuccess(uuid, tempCourseSections);
            try {
                // Load-more is turned off again after each success, and any exception from that
                // call is swallowed.
                courseHelper.setLoadMoreEnable(false);
            } catch (Exception err) {
            }
        } else {
            courseHelper.onLoadingSuccess(uuid, data);
        }
    }

    @Override
    public void onLoadingFail(String uuid, CError error) {
        // Failures are forwarded unchanged so the helper can show its error state.
        courseHelper.onLoadingFail(uuid, error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Cancelled or failed results are dropped before any refresh.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only a detail result that carries data triggers a reload.
        if (requestCode == REQUEST_CODE_DETAIL_COURSE && data != null) {
            if (courseHelper != null)
                courseHelper.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
