/*
 * Lets the user choose which lesson slots are set for one weekday. The title and weekday arrive as
 * intent extras from createIntent. GetScheduleModeListTask loads that weekday's slot groups, and
 * each group is drawn under its period title with its slots as toggleable labels, two per row.
 * Tapping a label flips both its selected state and the has_set flag on the ScheduleItem held in
 * mScheduleInfoList, so saving reads the user's choices straight from that list. Saving sends the
 * lsn_id of every set slot with the weekday, and on success closes with RESULT_OK so the caller
 * reloads.
 */
package com.elberel.teacher.funchat.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ScheduleInfo;
import com.elberel.teacher.funchat.net.entity.ScheduleItem;
import com.elberel.teacher.funchat.net.task.GetScheduleModeListTask;
import com.elberel.teacher.funchat.net.task.SaveScheduleTask;
import com.elberel.teacher.funchat.utils.TextShowUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.NoDataRefreshView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 编辑计划表
 */
@ContentView(R.layout.activity_schedule_edit_layout)
public class ScheduleEditActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

    private static final String TAG = ScheduleEditActivity.class.getSimpleName();

    /**
     * Extra keys written by createIntent and read in initData.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_WEEKDAY = "key_weekday";

    @ViewInject(R.id.schedule_empty_view)
    private NoDataRefreshView mNoDataRefreshView;

    @ViewInject(R.id.refresh_lay)
    private SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.schedule_scrollView)
    private ScrollView mScrollView;

    @ViewInject(R.id.container)
    private LinearLayout mContainer;

    private String mTitle;

    /**
     * Defaults to 0 when the extra is missing; it is sent with both the load and the save request.
     */
    private int mWeekday;

    /**
     * Null until the first successful load. The labels' tags point at the ScheduleItem objects
     * inside it, so toggles change this list in place and saveSchedule scans it.
     */
    private List<ScheduleInfo> mScheduleInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initActionBar, which uses mTitle as the bar title.
        initData();

        initActionBar();

        initViews();

    }

    private void initViews() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startRefreshData();
            }
        });
        mNoDataRefreshView.setOnRefreshClickListener(new NoDataRefreshView.OnRefreshClickListener() {

            @Override
            public void onRefresh() {
                if (!mNoDataRefreshView.hasDataLoaded()) {
                    startRefreshData();
                }
            }
        });

        // Posted so the spinner is set once the layout is attached, then the first load starts.
        mRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                startRefreshData();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(KEY_TITLE);
        mWeekday = intent.getIntExtra(KEY_WEEKDAY, 0);
    }

    private void initActionBar() {
        // The right button shows schedule_save and routes to onRightButtonClick, which saves.
        new ActionBarViewHelper(this, getSupportActionBar(), this, mTitle, R.drawable.back_selector, 0, 0,
                R.string.schedule_save).show();
    }

    public void startRefreshData() {
        new GetScheduleModeListTask(new ILoadingFinish() {

            @SuppressWarnings("unchecked")
            @Override
            public void onLoadingSuccess(String tag, Object result) {
                // Kept in the field rather than only passed on, so saveSchedule can later collect
                // the toggled items.
                mScheduleInfoList = (List<ScheduleInfo>) result;

                AppLog.d(TAG, "GetSchedulelistTask:" + mScheduleInfoList.toString());

                mRefreshLayout.setRefreshing(false);

                mNoDataRefreshView.setDataHasLoaded(true);

                unShowNoData();

                showScheduleLayout(mScheduleInfoList);

            }

            @Override
            public void onLoadingFail(String tag, CError e) {
                AppLog.d(TAG, "GetSchedulelistTask:" + e.toString());
                mRefreshLayout.setRefreshing(false);
                mNoDataRefreshView.setDataHasLoaded(false);

                showNoData();
            }
        }, mWeekday).request(false);
    }

    /**
     * A null or empty list returns before clearing, leaving the previous views in place.
     */
    private void showScheduleLayout(List<ScheduleInfo> scheduleInfoList) {
        if (scheduleInfoList == null || scheduleInfoList.size() == 0) {
            AppLog.d(TAG, "计划表数据空");
            return;
        }
        mContainer.removeAllViews();

        // Same two-column width as the schedule view: screen width minus three margins, halved.
        final int VIEW_WIDTH = (this.getWindowManager().getDefaultDisplay().getWidth() - getResources()
                .getDimensionPixelOffset(R.dimen.mine_my_head_margin_right) * 3) / 2;
        for (int i = 0; i < scheduleInfoList.size(); i++) {

            View view = getLayoutInflater().inflate(R.layout.schedule_edit_day_item, null);

            TextView periodTv = (TextView) view.findViewById(R.id.period_title);
            final ScheduleInfo scheduleInfo = scheduleInfoList.get(i);
            periodTv.setText(scheduleInfo.period);

            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.schedule_tablayout);
            final List<ScheduleItem> scheduleItems = scheduleInfo.lists;

            TableRow tableRow = null;
            // Even indexes start a new TableRow, so slots pair up two per row as in the schedule
            // view.
            for (int j = 0; j < scheduleItems.size(); j++) {

                if (j % 2 == 0) {
                    tableRow = new TableRow(this);
                    tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                }

                View tv = LayoutInflater.from(this).inflate(R.layout.schedule_lsn_item, tableRow, false);

                final TextView childItemTv = (TextView) tv;
                childItemTv.setGravity(Gravity.CENTER);
                childItemTv.setWidth(VIEW_WIDTH);

                final ScheduleItem scheduleItem = scheduleItems.get(j);
                // The tag holds the same ScheduleItem that saveSchedule later scans, so the click
                // handler updates the data that gets saved.
                childItemTv.setTag(scheduleItem);
                String text = scheduleItem.lsn_begin_period + "-" + scheduleItem.lsn_end_period + " "
                        + scheduleItem.meridiem;
                // has_set 1 shows the slot selected with a white accent; any other value shows it
                // unselected in grey.
                if (scheduleItem.has_set == 1) {
                    childItemTv.setSelected(true);

                    TextShowUtils.difColorText(text, "-" + scheduleItem.lsn_end_period + " " + scheduleItem.meridiem,
                            12, childItemTv, "#ffffff");

                } else {
                    TextShowUtils.difColorText(text, "-" + scheduleItem.lsn_end_period + " " + scheduleItem.meridiem,
                            12, childItemTv, "#888888");
                }
                childItemTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The view's selected state decides the direction: selected turns into
                        // unselected with has_set 0, otherwise into selected with has_set 1. The
                        // label is redrawn in the matching colour, keeping view and data in step.
                        ScheduleItem item = (ScheduleItem) childItemTv.getTag();
                        String text = item.lsn_begin_period + "-" + item.lsn_end_period + " " + item.meridiem;

                        if (v.isSelected()) {
                            childItemTv.setSelected(false);
                            item.has_set = 0;

                            TextShowUtils.difColorText(text, "-" + item.lsn_end_period + " " + item.meridiem, 12,
                                    childItemTv, "#888888");

                        } else {
                            childItemTv.setSelected(true);
                            item.has_set = 1;
                            TextShowUtils.difColorText(text, "-" + item.lsn_end_period + " " + item.meridiem, 12,
                                    childItemTv, "#ffffff");
                        }
                    }
                });
                tableRow.addView(childItemTv);
            }
            mContainer.addView(view);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ScheduleActivity passes the day's full name as the title and the 1-based weekday.
     */
    public static Intent createIntent(Context context, String title, int weekday) {
        Intent intent = new Intent(context, ScheduleEditActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_WEEKDAY, weekday);
        return intent;
    }

    /**
     * 
     * 设置无数据状态
     */
    private void showNoData() {

        mNoDataRefreshView.setNoDataTvText(getString(R.string.network_error));
        mNoDataRefreshView.setNoDataImg(R.drawable.ic_network_response_no_data);
        mNoDataRefreshView.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * 隐藏无数据视图
     */
    private void unShowNoData() {
        mNoDataRefreshView.setVisibility(View.GONE);
    }

    /**
     * 
     * 描述 保存设置好的计划表
     */
    private void saveSchedule() {
        // Nothing loaded yet, nothing to save
        if (mScheduleInfoList == null) {
            return;
        }
        // The waiting dialog stays up until either callback cancels it.
        showWaittingDialog();
        // Collects the lsn_id of each item with has_set 1 across all groups in list order, e.g.
        // groups (5 set, 6 unset) and (9 set) give [5, 9]. An empty list is still sent when
        // nothing is set.
        List<Integer> lsnIds = new ArrayList<Integer>();
        for (ScheduleInfo scheduleInfo : mScheduleInfoList) {
            for (ScheduleItem scheduleItem : scheduleInfo.lists) {
                if (scheduleItem.has_set == 1) {
                    lsnIds.add(scheduleItem.lsn_id);
                }

            }
        }

        // On success this toasts and closes with RESULT_OK. On failure it only toasts and stays
        // open with the selections intact.
        new SaveScheduleTask(lsnIds, mWeekday, new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String tag, Object result) {
                cancelWaittingDialog();
                ToastUtils.show(mActivity, R.string.userinfo_edit_success);
                returnBack();
            }

            @Override
            public void onLoadingFail(String tag, CError e) {
                cancelWaittingDialog();
                ToastUtils.show(mActivity, R.string.userinfo_edit_fail);
            }
        }).request();
    }

    @Override
    public void onLeftButtonClick() {
        returnBack();
    }

    /**
     * The result must be set before finish so the caller receives RESULT_OK.
     */
    private void returnBack() {

        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onRightButtonClick() {
        saveSchedule();

    }

    /**
     * The system back key also reports RESULT_OK, so leaving without saving still makes the caller
     * reload.
     */
    @Override
    public void onBackPressed() {
        returnBack();
    }
}
