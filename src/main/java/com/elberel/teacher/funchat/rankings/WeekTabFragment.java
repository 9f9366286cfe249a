/*
 * Shows a paged ranking list in an XListView, filled by GetDayRankListTask with request_type and
 * mCurPage. onCreateView builds the list, starts the first request and then runs the approval
 * check. A load-more gesture moves to the next page and sets mIsRefreshingRanking, and every
 * callback clears it through stopRefreshOrLoad. A non-load-more result is handed to initRankList,
 * which puts an entry built from myinfo at index 0 ahead of the returned rows. Each load-more
 * result is appended to mData.
 */
package com.elberel.teacher.funchat.rankings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.refreshListview.XListView;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragment;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.GetDayRankListTask;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class WeekTabFragment extends BaseFragment {

    private View view;
    private XListView mDayTabListView;
    private TextView no_data;
    private DayTabAdapter adapter;
    private int KEY_REQUEST_TEACHER_INFO = 112;
    /**
     * Sent to GetDayRankListTask together with mCurPage.
     */
    private int request_type = 2;

    private int mCurPage = 1;

    /**
     * Set by onLoadMore before its request and cleared by both callbacks, so load-more gestures
     * arriving while a page is in flight are dropped.
     */
    private boolean mIsRefreshingRanking;
    private XListView.IXListViewListener mXListViewListener;

    List<Rank_List>mData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_week_tab, null);

        initView();
        // Both flags are false, so a good response goes to initRankList, and an empty one shows
        // the toast and the "NO DATA" view.
        initData(false,false);
        // Runs right after the request is started, and hides the list behind an approval notice if
        // the account is not yet approved.
        examine();
        return view;
    }

    private void initView() {
        mDayTabListView = (XListView) view.findViewById(R.id.day_tab_list_view);
        adapter = new DayTabAdapter(getActivity());

        no_data = (TextView) view.findViewById(R.id.no_data);
        mXListViewListener = new XListView.IXListViewListener() {
            // Pull-to-refresh is enabled below, but this handler starts no request.
            @Override
            public void onRefresh(int position) {
            }

            @Override
            public void onLoadMore(int position) {
                if (mIsRefreshingRanking) {
                    return;
                }
                // The page is advanced before the request. A failure does not retry this page; it
                // turns load-more off instead.
                mCurPage++;
                mIsRefreshingRanking = true;
                initData(false,true);

            }
        };
        mDayTabListView.setXListViewListener(mXListViewListener, 0);
        mDayTabListView.setItemsCanFocus(true);
        mDayTabListView.setPullLoadEnable(true);
        mDayTabListView.setPullRefreshEnable(true);
        mDayTabListView.setRefreshTime();
        mDayTabListView.setAdapter(adapter);
    }

    private void initData(boolean ifReflash,boolean isLoadMore) {
        // Shown for every request, load-more included, and cancelled first thing in both
        // callbacks.
        showWaittingDialog();
        new GetDayRankListTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String msg, Object obj) {
                cancelWaittingDialog();
                mDayTabListView.stopLoadMore();
                stopRefreshOrLoad(true);
                // Any result that is not a RankingsBean is treated like a missing one.
                RankingsBean bean;
                if (obj instanceof RankingsBean) {
                    bean = (RankingsBean) obj;
                } else {
                    bean = null;
                }
                // A missing bean or data disables load-more and, unless more was being loaded, hides
                // the list behind the no-data view. The toast shows unless this was a refresh.
                if (bean == null || bean.data == null) {
                    //no more data
                    if (!ifReflash && getActivity() != null) {
                        ToastUtils.show(getActivity(),
                                getActivity().getString(R.string.have_no_more));
                    }
                    mDayTabListView.setPullLoadEnable(false);
                    stopRefreshOrLoad(true);
                    if (!isLoadMore) setNoDataView("NO DATA");
                    return;
                }
                // Normalising a null list to an empty one lets the size checks and initRankList
                // below run without null checks.
                if (((RankList)bean.data).rank_list == null) {
                    ((RankList)bean.data).rank_list = new ArrayList<>();
                }
                // A page is treated as last when it is the final page or is short, for example 13
                // rows with page_size 20.
                if (bean.page == bean.pages || bean.page_size > ((RankList)bean.data).rank_list.size()) { //last page
                    mDayTabListView.setPullLoadEnable(false);
                }
                // mData is cleared here, but initRankList then points mData at the response's
                // list.
                if (ifReflash) {
                    mData.clear();
                    initRankList((RankList)bean.data);
                } else if (isLoadMore) {
                    //如果获取到了数据的个数与page_size相等，说明还有更多数据
                    if (((RankList)bean.data).rank_list.size() <bean.page_size) {
                        mDayTabListView.setPullLoadEnable(false);
                    }
                    // The first load-more raises mCurPage from 1 to 2, so this holds for every
                    // load-more.
                    if (mCurPage > 1) {
                        mData.addAll(((RankList)bean.data).rank_list);
                        adapter.notifyDataSetChanged();
                        if (mCurPage < bean.pages) {
                            mDayTabListView.setPullLoadEnable(true);
                        } else {
                            mDayTabListView.setPullLoadEnable(false);
                        }
                    }
                } else { //全新刷新调用

                    initRankList((RankList)bean.data);

                }

            }

            @Override
            public void onLoadingFail(String msg, CError error) {
                cancelWaittingDialog();
                mDayTabListView.setPullLoadEnable(false);
                stopRefreshOrLoad(true);
                // A failed load-more leaves the rows already shown in place. Only a first load
                // swaps the list for the network-error text.
                if (!isLoadMore) setNoDataView(getString(R.string.network_error));
                AppLog.i("RankingActivity", "fail");

            }
        },request_type,mCurPage).request();
    }

    /**
     * Copies the caller's own figures from myinfo into a Rank_List row and inserts it at index 0
     * of the response list, which becomes mData. An empty response still leaves that one row in
     * the list, with "No Message" shown above it.
     */
    private void initRankList(RankList list) {
        MyInfo myinfo = list.myinfo;
        Rank_List rankList = new Rank_List();
        rankList.rank = myinfo.rank;
        rankList.avatar = myinfo.avatar;
        rankList.is_like = myinfo.is_like;
        rankList.like_count = myinfo.like_count;
        rankList.nickname = myinfo.nickname;
        rankList.total_minutes = myinfo.total_minutes;
        rankList.tch_id = myinfo.tch_id;

        rankList.account = myinfo.account;
        mData = list.rank_list;

        if (list.rank_list == null || list.rank_list.size() <= 0) {
            no_data.setText("No Message");
            no_data.setVisibility(View.VISIBLE);

        }
        mData.add(0,rankList);
        adapter.setData(mData);
        adapter.notifyDataSetChanged();


    }


    private void setNoDataView(String msg) {
        no_data.setVisibility(View.VISIBLE);
        mDayTabListView.setVisibility(View.GONE);
        no_data.setText(msg);
    }

    /**
     * Passing true clears the busy flag and then stops both indicators. Passing false stops them
     * only when no load is in flight.
     */
    private void stopRefreshOrLoad(boolean ifStopNow) {
        if (ifStopNow) {
            mIsRefreshingRanking = false;
        }
        if (!mIsRefreshingRanking) {
            mDayTabListView.stopRefresh();
            mDayTabListView.stopLoadMore();
        }
    }

    /**
     * The approval flag is read from Prefs at view creation only.
     */
    private void examine(){
        if (!Prefs.getInstance().isExamine()){
            setNoDataView("Please wait until you are approved");
        }

    }
}
