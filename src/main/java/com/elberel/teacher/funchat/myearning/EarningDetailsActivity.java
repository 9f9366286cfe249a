/*
 * Shows the teacher's earning-detail history as a pull-to-refresh list inside the container
 * layout. onCreate builds the action bar and then calls initListView, which pairs an
 * EarningDetailListAdapter with a PullToRefreshListViewLayoutHelper. The helper calls
 * incomingHistoryIHelper.loadData with a page and page size, and that starts a
 * GetEarningDetailsTask that reports back through the helper's ILoadingFinish. The helper's view
 * is added to llContainer after the first load has been requested and the empty-state text has
 * been set.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.myearning.bean.FZEarningDetail;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.GetEarningDetailsTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Earning details
 */
@ContentView(R.layout.activity_earning_detail)
public class EarningDetailsActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

	@ViewInject(R.id.container)
	private LinearLayout llContainer;

	private EarningDetailListAdapter incomingHistoryListAdapter;
	private PullToRefreshListViewLayoutHelper<FZEarningDetail> myIncomingHistoryHelper;

	/**
	 * This is the helper's data source. Each call fires one network task and passes on the
	 * ILoadingFinish the helper supplied, so results go back to the helper and not to this
	 * activity.
	 */
	private PullToRefreshListViewLayoutHelper.IHepler<FZEarningDetail> incomingHistoryIHelper = new PullToRefreshListViewLayoutHelper.IHepler<FZEarningDetail>() {

		@Override
		public void loadData(ILoadingFinish iLoadingFinish, int page, int pageSize) {
			new GetEarningDetailsTask(iLoadingFinish, page, pageSize).request();
		}

	};

	public static Intent createIntent(Context context) {
		return new Intent(context, EarningDetailsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		initListView();
	}

	private void initListView() {
		incomingHistoryListAdapter = new EarningDetailListAdapter(this);

		myIncomingHistoryHelper = new PullToRefreshListViewLayoutHelper<FZEarningDetail>(this,
				incomingHistoryListAdapter, incomingHistoryIHelper);

		// The mode is set before loadingFirstTime on the next line, so the first request already
		// runs under it.
		myIncomingHistoryHelper.setIsPagesMode(false);
		myIncomingHistoryHelper.loadingFirstTime();
		// Sets the text and icon the helper uses when there are no records.
		myIncomingHistoryHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.no_records_found),
				R.drawable.no_withdrawal);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Both dimensions are MATCH_PARENT, so the list fills the container.
		llContainer.addView(myIncomingHistoryHelper.getView(), lp);
	}

	private void initActionBar() {
		// Passing this activity as the click listener routes the back button to onLeftButtonClick,
		// which closes the screen.
		new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.my_earning_detail, R.drawable.back_selector,
				0, 0, 0).show();
	}

	@Override
	public void onLeftButtonClick() {
		this.finish();
	}

	/**
	 * The action bar's right button has no action here.
	 */
	@Override
	public void onRightButtonClick() {

	}
}
