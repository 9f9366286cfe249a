/*
 * Wraps a pull-to-refresh list, inflated from a layout, in a loader that fetches rows through an
 * IHepler and gets results back through the ILoadingFinish callbacks. A load starts in
 * loadMoreData, which is reached by scrolling to the last row, by a pull or refresh(), by
 * reSearch, or by loadData. isFinish lets only one request run until onLoadingSuccess or
 * onLoadingFail. Both callbacks go through OnLoadFinished, which fills or clears the adapter, adds
 * or removes the loading footer and shows the empty view when nothing is listed. Page mode asks by
 * page number and reads the page count from a LoadByPage; row mode asks by offset and row count
 * and stops when a batch comes back short.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.base.IResuleSuccess;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshListViewLayoutHelper<T> implements
		AbsListView.OnScrollListener,
		ILoadingFinish {

	// pull列表的Root view
	private View vRoot;

	// pull包含的listView
	private PullToRefreshListView pullToRefreshListView;

	// listView
	private ListView listView;

	// listView的适配器
	private BaseListAdapter<T> adapter;

	// 获取数据的帮助类
	private IHepler<T> iHepler;

	// view为空的root view
	private View vNothing;

	// 显示设置的nothing view
	private View vCustomNothing;

	// footer view，即加载更多的footer view,listview滑动到底部的时候显示
	private View vFoot;

	// 一个context
	private Context context;

	// 标志当前请求是否已完成
	boolean isFinish = true;

	// 设置有没有更多数据，对于判断
	public boolean noMoreData = true;
	/**
	 * Cleared each time a batch is added and set again when the user scrolls to the end with no
	 * more data; nothing shown here reads it.
	 */
	public boolean hasNotify = true;
	// 标志是否还未成功获取数据过,是，则需要显示加载进度
	private boolean isFirstLoading = true;

	// 是否显示nothingView
	private boolean isShowNothingView = true;

	// 显示加载
	private ProgressBar progressBar;

	// 表示当前要访问的页数
	private int page = 1;

	// 标志是否是分页模式
	private boolean mIsPagesMode = true;

	// 行模式的开始位置
	private int mStart;

	// 一次请求加载的item数目,默认为10
	private int LOAD_ITEM_COUNT = 10;

	// 行模式行数
	private int mRows = LOAD_ITEM_COUNT;

	// 总页数
	public int pages;

	// 记录头部view的高度
	private int headViewHeight;

	// 存储用来监听刷新事件的回调
	private List<PullToRefreshBase.OnRefreshListener> onRefreshListeners;

	// 刷新事件，开始刷新或者添加更多
	private PullToRefreshListViewLayoutHelper<T>.RefreshListener mRefreshListener;

	// 存储错误信息
	private String errorMessage;

	// 标志是否是需要重新加载（即从头开始加载）
	private boolean isRefreshing;

	// 一次请求完成后需要执行的接口方法
	private IResuleSuccess iResuleSuccess;

	/**
	 * Receives the info field of each LoadByPage in page mode, before that batch reaches the
	 * adapter.
	 */
	private OnExtraInfoCallback mExtraInfoCallback;

	
	public PullToRefreshListViewLayoutHelper(Context context,
			BaseListAdapter<T> adapter, IHepler<T> iHepler) {
		this.context = context;
		this.adapter = adapter;
		this.iHepler = iHepler;
		initViews();
	}

	public PullToRefreshListViewLayoutHelper(Context context,
			BaseListAdapter<T> adapter, IHepler<T> iHepler, int loadCount) {
		this.context = context;
		this.adapter = adapter;
		this.iHepler = iHepler;
		// Field initializers have already run, so mRows keeps the value 10 it took from the
		// default; loadCount changes only the page-mode request size.
		LOAD_ITEM_COUNT = loadCount;
		initViews();
	}

	public void setIsPagesMode(boolean pageMode) {
		mIsPagesMode = pageMode;
	}
	
	public void setMode(PullToRefreshBase.Mode mode) {
		pullToRefreshListView.setMode(mode);
	}

	public void setOnExtraInfoCallback(OnExtraInfoCallback specialFunction) {
		this.mExtraInfoCallback = specialFunction;
	}

	public void setIsShowNothingView(boolean show) {
		this.isShowNothingView = show;
	}

	// 为显示添加的一个头布局
	public void addHeaderView(View header, int heightDelta) {
		if (listView == null)
			return;

		// The summed header height becomes the top margin of the empty view in showNothing, so the
		// placeholder sits below the headers.
		headViewHeight += heightDelta;
		// Detaching and reattaching the adapter lets the ListView rebuild its header wrapper;
		// older platform versions refuse a header added after an adapter is set.
		listView.setAdapter(null);
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
	}

	public void removeHeaderView(View header, int heightDelta) {
		if (listView == null)
			return;

		listView.removeHeaderView(header);
		headViewHeight -= heightDelta;
	}

	public void setiResuleSuccess(IResuleSuccess iResuleSuccess) {
		this.iResuleSuccess = iResuleSuccess;
	}

	public void setItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		listView.setOnItemLongClickListener(onItemLongClickListener);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		pullToRefreshListView.setOnItemClickListener(onItemClickListener);
	}

	public View getView() {
		// Tagging the root with the helper lets code that holds only the view get the helper back
		// through getTag.
		vRoot.setTag(this);
		return vRoot;
	}

	public void loadMoreData() {
		// A request in flight makes this a no-op; isFinish becomes true again only in the two
		// loading callbacks or in resetState.
		if (iHepler == null || !isFinish)
			return;
		preLoading();
		isFinish = false;

		// The second and third arguments of IHepler.loadData mean page number and page size in
		// page mode, but start offset and row count in row mode.
		if (mIsPagesMode) {
			iHepler.loadData(this, page, LOAD_ITEM_COUNT);
		} else {
			iHepler.loadData(this, mStart, mRows);
		}
	}

	private void initViews() {
		vRoot = LayoutInflater.from(context).inflate(
				R.layout.listview_pulltorefresh, null);
		vFoot = LayoutInflater.from(context).inflate(R.layout.footer, null);
		progressBar = (ProgressBar) vRoot.findViewById(R.id.progressbar);
		vNothing = vRoot.findViewById(R.id.ll_no_art);
		pullToRefreshListView = (PullToRefreshListView) vRoot
				.findViewById(R.id.list);
		listView = pullToRefreshListView.getRefreshableView();

		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		this.mRefreshListener = new RefreshListener();
		pullToRefreshListView.setOnRefreshListener(mRefreshListener);
	}
	/**
	 * 刷新数据
	 */
	public void refresh(){
		// Calling the pull listener directly runs the same reset-and-reload as a manual pull;
		// listeners added with addRefreshListener still receive the list view, not null.
		mRefreshListener.onRefresh(null);
	}
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void showNothing() {
		if (!isShowNothingView)
			return;

		if (vCustomNothing == null) {
			// The cast needs the empty view to sit in a FrameLayout; its top margin is set to
			// headViewHeight each time it is shown.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vNothing
					.getLayoutParams();
			lp.setMargins(0, headViewHeight, 0, 0);
			vNothing.setLayoutParams(lp);
			vNothing.setVisibility(View.VISIBLE);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vCustomNothing
					.getLayoutParams();
			lp.setMargins(0, headViewHeight, 0, 0);
			vCustomNothing.setLayoutParams(lp);
			vCustomNothing.setVisibility(View.VISIBLE);
		}
	}

	public void hideNothing() {
		if (vCustomNothing == null) {
			vNothing.setVisibility(View.INVISIBLE);
		} else {
			vCustomNothing.setVisibility(View.INVISIBLE);
		}
	}

	public void preLoading() {
		// The progress bar appears only until the first batch arrives, or after resetState sets
		// isFirstLoading again; later loads show no progress bar here.
		if (isFirstLoading) {
			showProgress();
		}
		hideNothing();
	}

	public void loadingFirstTime() {
		// 仅在尚未加载过且没有进行中的请求时加载
		if (isFirstLoading && isFinish) {
			loadMoreData();
		}
	}
	/**
	 * 设置空view的提示信息
	 * @param string
	 */
	public void setHasNoWord(String string) {
		((TextView) vNothing.findViewById(R.id.tv_has_no)).setText(string);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when first plus visible equals total, e.g. rows 5 to 9 of 10
		// give 5 + 5 = 10. An empty list gives 0 + 0 = 0, but noMoreData starts true, so the first
		// load must come from loadingFirstTime, loadData or a refresh.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (noMoreData) {
				if (!hasNotify) {
					hasNotify = true;
				}
				return;
			}

			if (isFinish) {
				loadMoreData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onLoadingSuccess(String tag, Object o) {
		if (mIsPagesMode) {
			// The page and page count from the result replace the local counters before
			// OnLoadFinished adds one to page for the next request.
			LoadByPage load = (LoadByPage) o;
			page = load.page;
			pages = load.pages;

			if (mExtraInfoCallback != null) {
				mExtraInfoCallback.onExtraInfo(load.info);
			}
			OnLoadFinished(load.data);
		} else {
			// Row mode expects the raw result to be the list itself; the cast is unchecked.
			OnLoadFinished((List<T>) o);
		}
		isFinish = true;
	}

	@Override
	public void onLoadingFail(String tag, CError error) {
		// A failure is handled as a null batch: existing rows stay, the footer goes away, and the
		// empty view appears if nothing was listed.
		ToastUtils.show(context, error.getmErrorDes());
		OnLoadFinished(null);
		isFinish = true;
	}

	/**
	 * 处理一次加载完成后的结果
	 * 
	 */
	private void OnLoadFinished(List<T> data) {
		hideProgress();
		// This closes the pull header whether the load came from a pull, a scroll or a direct
		// call.
		pullToRefreshListView.onRefreshComplete();

		// 分页模式中
		if (mIsPagesMode) {
			if (data != null) {
				// 如果加载的是最开始的一页，先删除以前加载的数据
				if (page == 1) {
					adapter.clear();
				}

				// 配置是否是第一次加载，以重新设定加载的page页，以及更新是否显示最后一页
				if (isFirstLoading) {
					isFirstLoading = false;
					// More pages remain while the page count exceeds the current page: page 2 of 5
					// keeps the footer, and page 5 of 5 removes it.
					if (pages > page) {
						setLoadMoreEnable(true);
					} else {
						setLoadMoreEnable(false);
					}
				} else if (isRefreshing) {
					adapter.clear();
					if (pages > page) {
						setLoadMoreEnable(true);
					} else {
						setLoadMoreEnable(false);
					}
					isRefreshing = false;
				} else if (data != null && pages <= page) {
					setLoadMoreEnable(false);
				}

				adapter.addList(data);
				hasNotify = false;
			} else {
				// A null batch ends paging: the footer is removed, so scrolling to the end sends
				// no further request.
				isFirstLoading = false;
				if (errorMessage != null) {
					ToastUtils.show(context, errorMessage);
				}
				setLoadMoreEnable(false);
			}

			if (adapter.getCount() == 0) {
				showNothing();
			} else {
				hideNothing();
			}

			if (iResuleSuccess != null) {
				iResuleSuccess.OnResultSuccess(data);
			}

			// The page advances on success and failure alike; the next onLoadingSuccess overwrites
			// it with the page from the result.
			++page;
		}
		// 行模式
		 else {
			// 根据mStart来,是否要更新页面内容
			if (data != null) {
				// 如果加载的是最开始的一页，先删除以前加载的数据
				if (mStart <= 0) {
					adapter.clear();
				}

				if (isFirstLoading) {
					isFirstLoading = false;
				} else if (isRefreshing) {
					isRefreshing = false;
				}

				// A full batch means more rows may follow: with mRows 10, a batch of 10 keeps the
				// footer and a batch of 7 removes it.
				setLoadMoreEnable(data.size() >= mRows);

				adapter.addList(data);
				// The next batch starts after the rows loaded so far.
				mStart += data.size();
				hasNotify = false;
			} else {
				isFirstLoading = false;
				if (errorMessage != null) {
					ToastUtils.show(context, errorMessage);
				}
				setLoadMoreEnable(false);
			}

			if (adapter.getCount() == 0) {
				showNothing();
			} else {
				hideNothing();
			}

			if (iResuleSuccess != null) {
				iResuleSuccess.OnResultSuccess(data);
			}

		}

	}

	/**
	 * Resets both cursors so the next loadMoreData starts at page 1 or offset 0.
	 */
	private void retsetLoadParams() {
		page = 1;
		mStart = 0;
		errorMessage = null;
	}

	public void setLoadMoreEnable(boolean enable) {
		// noMoreData is what stops onScroll from requesting, so it is set together with removing
		// the footer.
		if (!enable) {
			noMoreData = true;
			listView.removeFooterView(vFoot);
		} else {
			// The footer is added only while the list holds at most one footer view, so repeated
			// calls do not stack copies; setting the adapter again makes the ListView wrap it with
			// the new footer.
			if (listView.getFooterViewsCount() <= 1) {
				listView.addFooterView(vFoot);
				listView.setAdapter(adapter);
			}

			noMoreData = false;
		}
	}

	public void reSearch() {
		isRefreshing = true;
		// With a request in flight the pull is closed without reloading; isRefreshing stays set,
		// so in page mode that request's result is handled as a refresh unless it is the first
		// load.
		if (isFinish) {
			retsetLoadParams();
			loadMoreData();
		} else {
			pullToRefreshListView.onRefreshComplete();
		}

	}

	public void setNoMessageAndIcoDrawableResid(String str, int id) {
		// A custom empty view set earlier is hidden and dropped, so the built-in view with this
		// text and icon is used again; an id of 0 keeps the current icon.
		if (vCustomNothing != null) {
			vCustomNothing.setVisibility(View.INVISIBLE);
			vCustomNothing = null;
		}

		((TextView) vNothing.findViewById(R.id.tv_has_no)).setText(str);
		if (id != 0)
			((ImageView) vNothing.findViewById(R.id.ico)).setImageResource(id);
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	public ListView getListView() {
		return listView;
	}

	public void resetState(boolean hasMore, int page) {
		// For callers that fill the list themselves: it marks no request as running, makes the
		// next load count as a first load with a progress bar, and sets the page that the next
		// loadMoreData asks for.
		progressBar.setVisibility(View.INVISIBLE);
		pullToRefreshListView.onRefreshComplete();

		if (isFinish == false) {
			isFinish = true;
		}

		isRefreshing = false;
		isFirstLoading = true;

		this.page = page;
		setLoadMoreEnable(hasMore);
		adapter.clear();
	}

	public void loadData() {
		if (isFinish) {
			loadMoreData();
		}
	}

	public boolean getIfCanLoadMore() {
		return !noMoreData;
	}

	public int getPage() {
		return page;
	}

	public void setvCustomNothing(View vCustomNothing) {
		this.vCustomNothing = vCustomNothing;

		// The custom view starts visible only when the adapter holds no rows.
		if (adapter != null && adapter.getCount() > 0) {
			vCustomNothing.setVisibility(View.INVISIBLE);
		} else {
			vCustomNothing.setVisibility(View.VISIBLE);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// A view can have only one parent, so it is detached from any earlier one before being
		// added to the root, full width and centered.
		if (vCustomNothing.getParent() != null) {
			((ViewGroup) vCustomNothing.getParent())
					.removeView(vCustomNothing);
		}
		vNothing.setVisibility(View.INVISIBLE);
		((ViewGroup) vRoot).addView(vCustomNothing, lp);
	}

	public static interface IHepler<T> {
		public void loadData(ILoadingFinish iLoadingFinish, int page, int count);
	}

	public static interface OnExtraInfoCallback {
		public void onExtraInfo(Object ob);
	}

	public void addRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
		// The list is created on first use; null is ignored, and a listener added twice is
		// notified twice.
		if(onRefreshListeners == null) {
			onRefreshListeners = new ArrayList<PullToRefreshBase.OnRefreshListener>();
		}
		
		if(onRefreshListener != null) {
			onRefreshListeners.add(onRefreshListener);
		}
	}

	/**
	 * Handles both a user's pull and refresh(); the extra listeners run after the reload has
	 * started or been skipped.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			isRefreshing = true;
			if (isFinish) {
				retsetLoadParams();
				loadMoreData();
			} else {
				pullToRefreshListView.onRefreshComplete();
			}
			if(onRefreshListeners != null) {
				for (PullToRefreshBase.OnRefreshListener listener : onRefreshListeners) {
					listener.onRefresh(pullToRefreshListView);
				}
			}
		}
		
	}
}
