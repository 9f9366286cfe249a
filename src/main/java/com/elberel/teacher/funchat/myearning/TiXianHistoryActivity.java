/*
 * Lists the teacher's withdrawal history, using a TiXianHistoryListAdapter for the rows. onCreate
 * creates the adapter and the pull-to-refresh helper and requests the first load. initListView
 * then sets the empty-state text and icon and adds the helper's view to llContainer. Loading goes
 * through tiXianHistoryIHelper, which starts a GetTiXianHistoryTask for the page and page size the
 * helper supplies. Unlike the earning details screen, setIsPagesMode is never called, so the
 * helper keeps its own default.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TiXianHistoryItem;
import com.elberel.teacher.funchat.net.task.GetTiXianHistoryTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 提现历史
 *
 */
@ContentView(R.layout.activity_tixian_history)
public class TiXianHistoryActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

	@ViewInject(R.id.container)
	private LinearLayout llContainer;

	private TiXianHistoryListAdapter tiXianHistoryListAdapter;
	private PullToRefreshListViewLayoutHelper<TiXianHistoryItem> tiXianHistoryHelper;

	/**
	 * The helper calls this with its own ILoadingFinish, so task results go straight back to the
	 * helper instead of to this activity.
	 */
	private PullToRefreshListViewLayoutHelper.IHepler<TiXianHistoryItem> tiXianHistoryIHelper = new PullToRefreshListViewLayoutHelper.IHepler<TiXianHistoryItem>() {

		@Override
		public void loadData(ILoadingFinish iLoadingFinish, int page, int pageSize) {
			new GetTiXianHistoryTask(iLoadingFinish, page, pageSize).request();
		}

	};

	public static Intent createIntent(Context context) {
		return new Intent(context, TiXianHistoryActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		tiXianHistoryListAdapter = new TiXianHistoryListAdapter(this);
		tiXianHistoryHelper = new PullToRefreshListViewLayoutHelper<TiXianHistoryItem>(this,
				tiXianHistoryListAdapter, tiXianHistoryIHelper);
		// The helper must be created before initListView runs, because initListView dereferences
		// tiXianHistoryHelper.
		tiXianHistoryHelper.loadingFirstTime();
		initListView();
	}

	private void initActionBar() {
		new ActionBarViewHelper(this, getSupportActionBar(), this,
				R.string.tixian_history, R.drawable.back_selector, 0, 0, 0)
				.show();
	}

	private void initListView() {

		// Sets the message and icon the helper shows when the history is empty.
		tiXianHistoryHelper.setNoMessageAndIcoDrawableResid(getResources()
				.getString(R.string.no_tixian_history),
				R.drawable.empty_tixian_history);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Both dimensions are MATCH_PARENT, so the list fills the container.
		llContainer.addView(tiXianHistoryHelper.getView(), lp);
	}

	@Override
	public void onLeftButtonClick() {
		// This is reached from the action bar's back button, because the activity registered
		// itself as the listener.
		this.finish();
	}

	/**
	 * The action bar's right button has no action on this screen.
	 */
	@Override
	public void onRightButtonClick() {

	}

}
