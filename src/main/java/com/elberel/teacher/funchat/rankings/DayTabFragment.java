/*
 * Shows the daily ranking list in a paged XListView. onCreateView wires the list and adapter,
 * starts loading page 1, then lets examine replace the list with a waiting message. initData sends
 * GetDayRankListTask with request_type and mPage; a full load goes through initRankList, which
 * puts the user's own entry first, while a load-more appends the page. mIsRefreshingRanking lets
 * only one load-more run at a time, and stopRefreshOrLoad clears it.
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

public class DayTabFragment extends BaseFragment {

	private View view;
	private DayTabAdapter adapter;
	private static final int KEY_REQUEST_REACHER_INFO =331;
	private TextView no_data;
	private XListView mDayTabListView ;
	private XListView.IXListViewListener mXListViewListener;
	/**
	 * Set by onLoadMore and cleared by stopRefreshOrLoad(true) on every response, success or
	 * failure.
	 */
	private boolean mIsRefreshingRanking;
	private int request_type = 1;
	/**
	 * Page numbers start at 1 and grow by one on each load-more.
	 */
	private int  mPage =1;
	List<Rank_List> mData = new ArrayList<Rank_List>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_week_tab, null);
		initView();
		initData(false,false);
		// Runs right after the request starts; setNoDataView hides the list, and nothing in the
		// success path shows it again.
		examine();
		return view;
	}

	private void  initView() {
		mDayTabListView = (XListView) view.findViewById(R.id.day_tab_list_view);
		adapter = new DayTabAdapter(getActivity());
		no_data = (TextView) view.findViewById(R.id.no_data);
		mXListViewListener=new XListView.IXListViewListener(){
			@Override
			public void onRefresh(int key) {
			}

			@Override
			public void onLoadMore(int key) {
				// Ignores pulls while a page is still loading, so mPage is not advanced twice.
				if (mIsRefreshingRanking)return;
				// Incremented before the request; after a failure it stays advanced, but load-more
				// is turned off.
				mPage ++;
				mIsRefreshingRanking=true;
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
	

	/**
	 * ifReflash clears and rebuilds the rows, isLoadMore appends a page, and both false is the
	 * first full load.
	 */
	private void initData(final boolean ifReflash, final boolean isLoadMore) {
		showWaittingDialog();
		new GetDayRankListTask(new ILoadingFinish() {
			@Override
			public void onLoadingSuccess(String title, Object obj) {
				cancelWaittingDialog();
				mDayTabListView.stopLoadMore();
				stopRefreshOrLoad(true);
				// A response that is not a RankingsBean leaves plus null and takes the
				// empty-result branch.
				RankingsBean<RankList> plus = null;
				if (obj instanceof RankingsBean) {
					plus = (RankingsBean<RankList>) obj;
				}
				if (plus != null && plus.data != null) {
					if (plus.data.rank_list == null) plus.data.rank_list = new ArrayList<Rank_List>();
					// Turns off load-more on the last page or on a short page, for example 15 rows
					// when page_size is 20.
					if (plus.page == plus.pages || plus.page_size > plus.data.rank_list.size())
						mDayTabListView.setPullLoadEnable(false);
					if (ifReflash) {
						mData.clear();
						initRankList(plus.data);
					} else if (isLoadMore) {
						if (plus.data.rank_list.size() < plus.page_size) {
							mDayTabListView.setPullLoadEnable(false);
						}
						// mPage is at least 2 here because onLoadMore increments it before
						// calling.
						if (mPage > 1) {
							// mData is the same list the adapter holds after initRankList, so
							// appending here is enough before notifying.
							mData.addAll(plus.data.rank_list);
							adapter.notifyDataSetChanged();
							if (mPage < plus.pages)
								mDayTabListView.setPullLoadEnable(true);
							else
								mDayTabListView.setPullLoadEnable(false);
						}
					} else {
						initRankList(plus.data);
					}
				} else {
					// Shows the no-more toast unless refreshing; the no-data view only replaces
					// the list when this was not a load-more.
					if (!ifReflash && getActivity() != null)
						ToastUtils.show(getActivity(), getActivity().getString(R.string.have_no_more));
					mDayTabListView.setPullLoadEnable(false);
					stopRefreshOrLoad(true);
					if (!isLoadMore) setNoDataView("NO DATA");
				}
			}

			@Override
			public void onLoadingFail(String title, CError error) {
				cancelWaittingDialog();
				mDayTabListView.setPullLoadEnable(false);
				stopRefreshOrLoad(true);
				if (!isLoadMore) setNoDataView(getString(R.string.network_error));
				 AppLog.i("RankingActivity", "fail");
			}
		}, request_type,mPage).request();
	}

	/**
	 * Needs tList.myinfo to be non-null, since its fields are read directly. The server list
	 * becomes mData and the own entry is inserted at index 0. With an empty rank list, "No
	 * Message" is shown, yet the list still gets the single own row.
	 */
	private void initRankList(RankList tList) {
		MyInfo myinfo = tList.myinfo;
		Rank_List myInfo = new Rank_List();
		myInfo.tch_id = myinfo.tch_id;
		myInfo.rank = myinfo.rank;
		myInfo.avatar = myinfo.avatar;
		myInfo.is_like = myinfo.is_like;
		myInfo.like_count = myinfo.like_count;
		myInfo.nickname = myinfo.nickname;
		myInfo.total_minutes = myinfo.total_minutes;
		myInfo.account = myinfo.account;
		mData =  tList.rank_list;
		if(tList.rank_list ==  null || tList.rank_list.size()<=0){
			no_data.setText("No Message");
			no_data.setVisibility(View.VISIBLE);
		}
		// the user's own entry is shown as the first row
		mData.add(0, myInfo);
		adapter.setData( mData);
		adapter.notifyDataSetChanged();
	}
	
	private void setNoDataView(String message) {
		no_data.setText(message);
		no_data.setVisibility(View.VISIBLE);
		mDayTabListView.setVisibility(View.GONE);
	}
	
	/**
	 * With true, clears the guard and stops both indicators; with false, they stop only when no
	 * load is running. Every call shown passes true.
	 */
	private void stopRefreshOrLoad(boolean isRefresh) {
		if (isRefresh) mIsRefreshingRanking = false;
		if (!mIsRefreshingRanking) {
			mDayTabListView.stopRefresh();
			mDayTabListView.stopLoadMore();
		}
	}
	/**
	 * Until Prefs reports approval, the list is hidden behind a waiting message.
	 */
	private void examine(){
		if(!Prefs.getInstance().isExamine()){
			setNoDataView("Please wait until you are approved");
			}
		}
}
