/*
 * Shows the weekly schedule as one card per day. On start, on pull-to-refresh and after an edit,
 * GetSchedulelistTask fetches the list of ScheduleInfo days, and showScheduleLayout rebuilds the
 * container with each day's lesson slots laid out two per table row. A failed load shows the
 * no-data view, and tapping it retries only while no load has succeeded. Each card's button opens
 * ScheduleEditActivity for that weekday, and a RESULT_OK return triggers a reload. Both the system
 * back key and the action bar back button finish with RESULT_OK.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ScheduleInfo;
import com.elberel.teacher.funchat.net.entity.ScheduleItem;
import com.elberel.teacher.funchat.net.task.GetSchedulelistTask;
import com.elberel.teacher.funchat.utils.TextShowUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.NoDataRefreshView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 查看计划表
 */
@ContentView(R.layout.activity_schedule_layout)
public class ScheduleActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

    private static final String TAG = ScheduleActivity.class.getSimpleName();

    /**
     * onActivityResult reloads only for this request code.
     */
    public static final int REQUEST_CODE_GO_SCHEDULE_EDIT = 1000;

    /**
     * Shown when a load fails; its hasDataLoaded flag decides whether a tap on it retries.
     */
    @ViewInject(R.id.schedule_empty_view)
    private NoDataRefreshView mNoDataRefreshView;

    @ViewInject(R.id.refresh_lay)
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Holds one inflated card per day and is cleared before each rebuild.
     */
    @ViewInject(R.id.container)
    private LinearLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        // Posted to the view's queue so the spinner is set once the layout is attached; the first
        // load starts here rather than directly in onCreate.
        mRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                startRefreshData();
            }
        });
    }

    private void initListView() {

    }

    private void initData() {
        Intent intent = getIntent();

    }

    /**
     * Passing this activity as listener routes the back icon to onLeftButtonClick.
     */
    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.title_schedule_text,
                R.drawable.back_selector, 0, 0, 0).show();
    }

    /**
     * Shared by the first load, pull-to-refresh, the no-data retry tap and the return from the
     * editor; both callbacks stop the spinner.
     */
    public void startRefreshData() {
        new GetSchedulelistTask(new ILoadingFinish() {

            @SuppressWarnings("unchecked")
            @Override
            public void onLoadingSuccess(String tag, Object result) {
                // Unchecked cast: the task's result is taken to be a list of ScheduleInfo.
                List<ScheduleInfo> scheduleInfoList = (List<ScheduleInfo>) result;

                AppLog.d(TAG, "GetSchedulelistTask:" + scheduleInfoList.toString());

                mRefreshLayout.setRefreshing(false);

                // Marks success so later taps on the no-data view do not reload.
                mNoDataRefreshView.setDataHasLoaded(true);

                unShowNoData();

                showScheduleLayout(scheduleInfoList);

            }

            @Override
            public void onLoadingFail(String tag, CError e) {
                AppLog.d(TAG, "GetSchedulelistTask:" + e.toString());
                mRefreshLayout.setRefreshing(false);
                // Cleared so a tap on the no-data view retries.
                mNoDataRefreshView.setDataHasLoaded(false);

                showNoData();
            }
        }).request(false);

    }

    private void showScheduleLayout(List<ScheduleInfo> scheduleInfoList) {
        // A null or empty list returns before the container is cleared, so previously built cards
        // stay on screen.
        if (scheduleInfoList == null || scheduleInfoList.size() == 0) {
            AppLog.d(TAG, "计划表数据空");
            return;
        }
        mContainer.removeAllViews();

        // Slot width is the screen width minus three margins, split between two columns, e.g. a
        // 1080 px screen with a 30 px margin gives (1080 - 90) / 2 = 495 px.
        final int VIEW_WIDTH = (this.getWindowManager().getDefaultDisplay().getWidth() - getResources()
                .getDimensionPixelOffset(R.dimen.mine_my_head_margin_right) * 3) / 2;

        final String[] weekName = this.getResources().getStringArray(R.array.week_days_full);
        for (int i = 0; i < scheduleInfoList.size(); i++) {

            View view = getLayoutInflater().inflate(R.layout.schedule_day_item, null);
            TextView tvWeek = (TextView) view.findViewById(R.id.weekday_tv);

            TextView editTv = (TextView) view.findViewById(R.id.eidt);
            final ScheduleInfo scheduleInfo = scheduleInfoList.get(i);
            // weekday is 1-based: weekday 1 picks the first entry of week_days_full, and a value
            // outside 1 to the array length throws ArrayIndexOutOfBoundsException.
            final String weekName1 = weekName[scheduleInfo.weekday - 1];
            tvWeek.setText(weekName1);

            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.schedule_tablayout);
            final List<ScheduleItem> scheduleItems = scheduleInfo.lists;

            // The final locals tie each listener to its own card, so every card opens the editor
            // for its own day name and weekday.
            editTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivityForResult(ScheduleEditActivity.createIntent(mActivity, weekName1,
                            scheduleInfo.weekday), REQUEST_CODE_GO_SCHEDULE_EDIT);

                }
            });

            // A day without slots hides its table and shows the add label instead of edit, but its
            // card is still added.
            if (scheduleItems == null || scheduleItems.isEmpty()) {
                tableLayout.setVisibility(View.GONE);
                editTv.setText(R.string.add);
                mContainer.addView(view);
                continue;
            }

            tableLayout.setVisibility(View.VISIBLE);
            editTv.setText(R.string.common_edit);

            TableRow tableRow = null;
            for (int j = 0; j < scheduleItems.size(); j++) {

                // Even indexes start a new row, so slots pair up two per row: with 5 slots, the
                // rows hold indexes 0-1, 2-3 and 4. Index 0 always creates a row, so tableRow is
                // set before first use.
                if (j % 2 == 0) {
                    tableRow = new TableRow(this);
                    tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                }

                // Inflated against tableRow only for its layout params; attachToRoot is false and
                // the view is added to the row explicitly below.
                View tv = LayoutInflater.from(this).inflate(R.layout.schedule_lsn_item, tableRow, false);

                TextView itemTv = (TextView) tv;
                itemTv.setGravity(Gravity.CENTER);
                itemTv.setWidth(VIEW_WIDTH);

                ScheduleItem scheduleItem = scheduleItems.get(j);
                // difColorText receives the full begin-end-meridiem label, the part from the
                // hyphen onward, size 12 and a grey colour, and is given itemTv to render into.
                String text = scheduleItem.lsn_begin_period + "-" + scheduleItem.lsn_end_period + " "
                        + scheduleItem.meridiem;
                TextShowUtils.difColorText(text, "-" + scheduleItem.lsn_end_period + " " + scheduleItem.meridiem,
                        12, itemTv, "#888888");

                tableRow.addView(itemTv);
            }
            mContainer.addView(view);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carries the isExamine flag as a boolean extra.
     */
    public static Intent createIntent(Context context, boolean isExamine) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("isExamine", isExamine);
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
     * Reports RESULT_OK whether or not anything changed, then finishes.
     */
    private void returnBack() {

        setResult(RESULT_OK);
        finish();

    }

    /**
     * 
     * 隐藏无数据视图
     */
    private void unShowNoData() {
        mNoDataRefreshView.setVisibility(View.GONE);
    }

    @Override
    public void onLeftButtonClick() {
        returnBack();
    }

    @Override
    public void onRightButtonClick() {
    }

    /**
     * Non-OK results are ignored. Every exit from ScheduleEditActivity sets RESULT_OK, so
     * returning from it reloads with the spinner shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (REQUEST_CODE_GO_SCHEDULE_EDIT == requestCode) {
            mRefreshLayout.setRefreshing(true);
            startRefreshData();
        }
    }

    /**
     * Overridden so the system back key also goes through returnBack.
     */
    @Override
    public void onBackPressed() {
        returnBack();
    }
}
