/*
 * Shows a teacher's detail screen: it reads a teacher id from the launching Intent, requests that
 * teacher's details, and fills a header above a paged comment list. The header holds base info, a
 * list of non-empty profile sections and an optional video player. Once the detail response
 * arrives, reshowView redraws the header from mTeacherDetailItem, and the first comment page comes
 * inside that same response. Later pages are fetched by loadMoreComments, which treats
 * mCommentsAdapter.mCurPage as the next page to request. The mIsRefreshing and mIsLoadingMore
 * flags keep a swipe refresh from starting during a load-more, and the reverse. Through the
 * OnScreenSizeChangeListener callbacks, the player fragment can swap the whole content view for
 * full-screen playback.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragmentActivity;
import com.elberel.teacher.funchat.base.view.linearListView.LinearListView;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView;
import com.elberel.teacher.funchat.guide.GuideDialog;
import com.elberel.teacher.funchat.views.WaitDialog;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.GetTeacherCommentTask;
import com.elberel.teacher.funchat.net.task.TeacherDetailTask;

public class TeacherDetailInfoActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, StickyListHeadersListView.LoadMoreListener,
		PlayerFragment.OnScreenSizeChangeListener {
	/**
	 * Intent extra key for the teacher id; when the extra is absent mTid stays 0, and
	 * getTeacherDetail then sends no request.
	 */
	public static final String KEY_TID = "TEACHER_id";
	private static final String TAG = TeacherDetailInfoActivity.class
			.getSimpleName();
	private Context context;
	private GuideDialog guideDialog;
	private View mTotalViewLay;
	private ImageView mLeftIv;
	private ImageView mRightIv;
	private TextView mTitleTv;
	private TextView mSampleInfoTabTitle;
	private StickyListHeadersListView mCommentListView;
	private CommentsAdapter mCommentsAdapter;
	private TeacherDetailBaseInfoControl mTeacherDetailBaseInfoControl;
	private LinearListView mSmapleInfoListView;
	private SampleInfosAdapter mSampleInfosAdapter;
	
	private PlayerFragment mPlayerFragment;

	private WaitDialog mWaittingDialog;
	private ImageView mSmapleInfosFootView;
	private TextView mNoNetworkImg;
	private boolean mIsRefreshing;
	private LinearLayout mHeadLayout;
	private RelativeLayout mVideoLay;

	private View mPlayView;
	private boolean mIsLoadingMore;
	private TextView mLessonTitle;
	private TeacherDetailOnClickListener mOnClickListener;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout mCommentTabLay;
	private Toast mToast;
	private String mTitleNickName;

	/**
	 * Set by handleFinish; checked before attaching the player and when a detail response arrives,
	 * so a response that lands after leaving the screen does not touch the views.
	 */
	public boolean isFinish = false;
	private int mTid;
	/**
	 * Null until the first successful detail response; after that it is never null again, because
	 * a null result is replaced with an empty TeacherlInfo.
	 */
	TeacherlInfo mTeacherDetailItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The inflated root is kept so onCancelWholeScreen can put it back after full-screen
		// playback has replaced the content view.
		mTotalViewLay = LayoutInflater.from(this).inflate(
				R.layout.activity_teacher_detail_laout, null);
		context = this;
		setContentView(mTotalViewLay);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Order matters: parseIntent sets the mTid that gates the request, init creates the click
		// listener used by setTitleBar, and setupView needs the adapters and base-info control
		// built in init.
		parseIntent();
		init();
		setTitleBar();
		setupView();
		getTeacherDetail();
	}

	/**
	 * Returns null when there is no item or the video URL is null or empty, so the caller hides
	 * the video area; a null cover image becomes "". For example, a URL of "a.mp4" with no picture
	 * yields PlayMediaInfo("a.mp4", "").
	 */
	private Bundle getPlayMediaBundle() {
		String videoUrl = null;
		String videoImage = "";

		if (mTeacherDetailItem != null) {
			videoUrl = mTeacherDetailItem.getVideo();
			videoImage = mTeacherDetailItem.getVideo_pic();
		}
		if (videoUrl != null && videoUrl.length() > 0) {
			Bundle bundle = new Bundle();
			if (videoImage == null) {
				videoImage = "";
			}
			bundle.putSerializable("play_media_info", new PlayMediaInfo(
					videoUrl, videoImage));
			return bundle;
		}
		return null;
	}

	/**
	 * Runs on every reshowView. Once a fragment exists, only visibility and the tab title are
	 * updated, and the existing fragment keeps the arguments it was created with.
	 */
	private void initPlayerFragment() {
		AppLog.d(TAG, "initPlayerFragment");
		Bundle bundle = getPlayMediaBundle();
		if (bundle == null) {
			mVideoLay.setVisibility(View.GONE);
			return;
		}
		if (mTeacherDetailItem != null){
			bundle.putSerializable("TeacherDetailItem", mTeacherDetailItem);
		}
		
		mVideoLay.setVisibility(View.VISIBLE);
		mSampleInfoTabTitle.setText(R.string.theTeacherIntureduce);
		if (mPlayerFragment != null) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mPlayerFragment = new PlayerFragment();

		mPlayerFragment.setChangeListener(this);
		mPlayerFragment.setArguments(bundle);
		// Don't attach the player once the activity is finishing
		if (isFinish) {
			AppLog.d(TAG, "initPlayerFragment,activity finished..");
			return;
		}
		transaction.add(R.id.playerContainer, mPlayerFragment, "playerFragment");
		// commitAllowingStateLoss lets the transaction go through when this runs from a network
		// callback after the activity state has been saved, where commit would throw.
		transaction.commitAllowingStateLoss();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		int id = 0;
		if (intent != null) {
			id = intent.getIntExtra(KEY_TID, 0);
			mTid = id;
		}
	}

	private void init() {
		mOnClickListener = new TeacherDetailOnClickListener();
		if (mTeacherDetailItem != null){
			mTeacherDetailItem.getAvatar();
		}  
		
		// During onCreate mTeacherDetailItem is still null here; real data reaches the control
		// later through onNewTeacherDetail in reshowView.
		mTeacherDetailBaseInfoControl = new TeacherDetailBaseInfoControl(this,
				mTeacherDetailItem);
		mCommentsAdapter = new CommentsAdapter(this);
		mSampleInfosAdapter = new SampleInfosAdapter(this);

	}

	private void setTitleBar() {
		mLeftIv = (ImageView) findViewById(R.id.base_left_iv);
		mTitleTv = (TextView) findViewById(R.id.base_center_title);
		mRightIv = (ImageView) findViewById(R.id.right_text);
		mRightIv.setVisibility(View.GONE);
		mLeftIv.setOnClickListener(mOnClickListener);
		mRightIv.setOnClickListener(mOnClickListener);
	}

	private void setupView() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		// A pull while a load-more is running is cancelled at once; otherwise the whole detail is
		// fetched again, which also resets the comments to page one.
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (mIsLoadingMore) {
							refreshLayout.setRefreshing(false);
							return;
						}
						mIsRefreshing = true;
						getTeacherDetail();
					}
				});

		// Base info, the profile-section list, the video container and the comment tab bar all
		// live in this layout, which becomes the list header so they scroll with the comments.
		mHeadLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.teacher_detail_head_lay, null);
		mSampleInfoTabTitle = (TextView) ((LinearLayout) mHeadLayout
				.findViewById(R.id.synopsis_tab_bar)).findViewById(R.id.tab_name);
		mSampleInfoTabTitle
				.setText(R.string.noTeacherIntureduce);

		mVideoLay = (RelativeLayout) mHeadLayout
				.findViewById(R.id.playerContainer);

		mCommentTabLay= (LinearLayout) mHeadLayout
				.findViewById(R.id.comment_tab_bar);
		((TextView)mCommentTabLay.findViewById(R.id.tab_name)).setText(R.string.noTeacherComment);
		mTeacherDetailBaseInfoControl.setupView(mHeadLayout);
		
		mSmapleInfoListView = (LinearListView) mHeadLayout
				.findViewById(R.id.synopsis_list_view);
		mSmapleInfoListView.setAdapter(mSampleInfosAdapter);
		mSmapleInfoListView
				.setOnItemClickListener(new LinearListView.OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view,
							int position, long id) {
						// A tap on any profile row goes to the adapter's foot-view handler, but
						// only when there is more than one row.
						if (mSampleInfosAdapter != null
								&& mSampleInfosAdapter.getCount() > 1) {
							mSampleInfosAdapter.onFootViewOnlick();
						}

					}
				});
		mSmapleInfosFootView = (ImageView) mHeadLayout
				.findViewById(R.id.arrow_btn);
		// Stays hidden here; the adapter receives it through setFootView once rows exist.
		mSmapleInfosFootView.setVisibility(View.GONE);

		mCommentListView = (StickyListHeadersListView) findViewById(R.id.comment_list);
		mCommentListView.addHeaderView(mHeadLayout);
		mCommentListView.setOnItemClickListener(this);
		mCommentListView.setLoadMoreLinster(this);
		mCommentListView.setDrawingListUnderStickyHeader(true);
		mCommentListView.setAreHeadersSticky(false);
		mCommentListView.setAdapter(mCommentsAdapter);
		mCommentListView.setStickyHeaderTopOffset(0);
		// Load-more stays off until a detail response shows a full page with more pages left.
		mCommentListView.setPullLoadEnable(false);
		mLessonTitle = (TextView) findViewById(R.id.lesson_title);

		mNoNetworkImg = ((TextView) findViewById(R.id.no_net));
		mNoNetworkImg.setVisibility(View.GONE);

		// With no item loaded yet, this call only sets the default title.
		reshowView();
	}

	/**
	 * The title uses the nickname when it is non-empty and falls back to the default string
	 * otherwise; everything after the null check needs loaded data.
	 */
	private void reshowView() {
		if (mTitleNickName != null && mTitleNickName.length() > 0) {
			mTitleTv.setText(mTitleNickName);
		} else {
			mTitleTv.setText(R.string.teacherdetails);
		}
		if (mTeacherDetailItem == null) {
			return;
		}
		mTeacherDetailBaseInfoControl.onNewTeacherDetail(mTeacherDetailItem);
		reSetSampleInfoList();
		initPlayerFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onLoadMore() {
		loadMoreComments();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		AppLog.d(TAG, "onActivityResult,requestCode:" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
			mWaittingDialog.dismiss();
		}
		mWaittingDialog = null;
		if (mPlayerFragment != null) {
			mPlayerFragment.release();
		}
		if (guideDialog != null && guideDialog.isShowing()) {
			guideDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Only the back arrow is handled; the right icon is hidden and falls to the default branch.
	 */
	private class TeacherDetailOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_left_iv:
				handleFinish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds up to five rows. createSampleInfo returns null for an empty field and addToList drops
	 * null, so empty fields never show. Language names are joined through toString with no
	 * separator.
	 */
	private void reSetSampleInfoList() {
		mSampleInfosAdapter.clear();
		if (mTeacherDetailItem == null) {
			mSampleInfosAdapter.notifyDataSetChanged();
			mSmapleInfoListView.setVisibility(View.GONE);
			return;
		}
		String language ="";
		if (mTeacherDetailItem.getLanguage() != null) {
			for(Language lang:mTeacherDetailItem.getLanguage()){
				language+=lang.toString();
			}
		}
		SampleInfosAdapter.SampleInfo sampleInfo = createSampleInfo(getString(R.string.languageAble), language);
		addToList(sampleInfo);
		sampleInfo = createSampleInfo(getString(R.string.teach), mTeacherDetailItem.getEducation());
		addToList(sampleInfo);
		sampleInfo = createSampleInfo("Teaching Experience", mTeacherDetailItem.getTeach_experience());
		addToList(sampleInfo);
		sampleInfo = createSampleInfo("About me", mTeacherDetailItem.getProfile());
		addToList(sampleInfo);
		sampleInfo = createSampleInfo(getString(R.string.hobby), mTeacherDetailItem.getInterest());
		addToList(sampleInfo);
		mSampleInfosAdapter.notifyDataSetChanged();
		// The count is 0 only when all five fields were empty.
		if (mSampleInfosAdapter.getCount() == 0) {
			mSmapleInfoListView.setVisibility(View.GONE);
			return;
		}
		mSmapleInfoListView.setVisibility(View.VISIBLE);
		mSampleInfoTabTitle.setText(R.string.theTeacherIntureduce);
		mSampleInfosAdapter.setFootView(mSmapleInfosFootView);
		mSampleInfosAdapter.setFootView(mSmapleInfosFootView);
	}

	private void addToList(SampleInfosAdapter.SampleInfo sampleInfo) {
		if (sampleInfo != null) {
			mSampleInfosAdapter.addSampleInfoItem(sampleInfo);
		}
	}

	/**
	 * Returns null for null or empty info, which tells the caller to skip that row.
	 */
	private SampleInfosAdapter.SampleInfo createSampleInfo(String name, String info) {
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		SampleInfosAdapter.SampleInfo sampleInfo = new SampleInfosAdapter.SampleInfo();
		sampleInfo.title = name;
		sampleInfo.content = info;
		return sampleInfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// In full screen, back pauses playback and leaves full screen instead of closing the
		// activity.
		if (mPlayerFragment != null && mPlayerFragment.isShowWholeScreen()) {
			mPlayerFragment.pausePlayer();
			mPlayerFragment.cancelShowWhole();
		} else {
			handleFinish();
			super.onBackPressed();
		}
	}

	/**
	 * The flag is set before finish so callbacks that arrive afterwards see it.
	 */
	private void handleFinish() {
		this.isFinish = true;
		finish();
	}

	/**
	 * The label is visible only when show and hasNetwork are both true; every other combination
	 * hides it.
	 */
	private void ifShowNoneNotice(boolean show, boolean hasNetwork) {
		if (show) {
			if (hasNetwork) {
				mNoNetworkImg.setVisibility(View.VISIBLE);
			} else {
				mNoNetworkImg.setVisibility(View.GONE);
			}
		} else {
			mNoNetworkImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWholeScreen(View playView) {
		// Removes the player views from the header container and makes playView the entire
		// content, allowing rotation and hiding the status bar.
		mPlayView = playView;
		mVideoLay.removeAllViews();
		setContentView(playView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCancelWholeScreen(ViewGroup contentParent) {
		// Does nothing unless a parent is supplied and onWholeScreen has stored a view. Otherwise
		// it restores the saved root, reattaches the player view into the given parent, and locks
		// portrait again.
		if (contentParent != null && mPlayView != null) {
			mVideoLay.removeAllViews();
			setContentView(mTotalViewLay);
			contentParent.addView(mPlayView);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}


	private void getTeacherDetail() {
		// An id of 0 means the Intent carried none, so neither the dialog nor the request is
		// started.
		if (mTid == 0) {
			return;
		}
		showWaittingDialog();
		TeacherDetailTask task = new TeacherDetailTask(
				new ILoadingFinish() {
					@Override
					public void onLoadingSuccess(String requestId, Object object) {
						cancelWaittingDialog();
						if (isFinish) {
							return;
						}
						// The cast assumes the task delivers a TeacherlInfo. A null result becomes
						// an empty item so the header still redraws with defaults.
						mTeacherDetailItem = (TeacherlInfo) object;
						if (mTeacherDetailItem == null) {
							mTeacherDetailItem = new TeacherlInfo();
						}
						mTitleNickName = mTeacherDetailItem.getNickname();
						mCommentsAdapter.clear();
						mCommentListView.setVisibility(View.VISIBLE);
						reshowView();
						// If any check fails, the screen shows no comments. The page counter is
						// reset to 1, which loadMoreComments treats as nothing left to load, and
						// the comment tab bar is shown. The first page in the response must be
						// page 1 to be used.
						if (mTeacherDetailItem == null || mTeacherDetailItem.getTch_comments() == null || mTeacherDetailItem.getTch_comments().total==0 
								|| mTeacherDetailItem.getTch_comments().data == null ||mTeacherDetailItem.getTch_comments().data.size() ==0 
								|| 1!= mTeacherDetailItem.getTch_comments().page || mTeacherDetailItem.getTch_comments().page_size==0) {
							mCommentsAdapter.mCurPage = 1;
							mCommentsAdapter.total =  0;
							mCommentListView.setPullLoadEnable(false);
							ifShowNoneNotice(true, false);
							mCommentTabLay.setVisibility(View.VISIBLE);
						} else {
							
							mCommentTabLay.setVisibility(View.GONE);
							mCommentsAdapter.total =  mTeacherDetailItem.getTch_comments().total;
							AppLog.d(TAG, "onSuccess,teacherDetailItem.getTch_comments().page_size:"+mTeacherDetailItem.getTch_comments().page_size);
							// For example, page 1 with page_size 10 and pages 3 sets mCurPage to 2
							// and enables pulling. A page_size of 8, or pages equal to 1, leaves
							// mCurPage at 1 with pulling off.
							if (mTeacherDetailItem.getTch_comments().page_size ==PER_PAGE_SIZE
									&& mTeacherDetailItem.getTch_comments().pages > mTeacherDetailItem
									.getTch_comments().page) {
								mCommentsAdapter.mCurPage = (mTeacherDetailItem
										.getTch_comments().page + 1);
								mCommentListView.setPullLoadEnable(true);
							} else {
								mCommentsAdapter.mCurPage = 1;
								mCommentListView.setPullLoadEnable(false);
							}
							// Replaces the list with the first page and scrolls back to the top.
							mCommentsAdapter.restoreCourseItems(mTeacherDetailItem
									.getTch_comments().data);
							mCommentListView.setSelection(0);
							ifShowNoneNotice(false, false);
						}
						mIsRefreshing = false;
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onLoadingFail(String requestId, CError error) {
						cancelWaittingDialog();
						mIsRefreshing = false;
						refreshLayout.setRefreshing(false);
						// On failure, the comment list is hidden and the no_net label is shown in
						// its place.
						setNoView();
					}
				}, mTid);

		task.request();
	}

	/**
	 * Used both as the requested page size and as the test for whether a response was a full page.
	 */
	private static final int PER_PAGE_SIZE = 10;

	private void loadMoreComments() {
		// mCurPage of 1 marks that there is nothing more to load, since a multi-page detail
		// response sets it to at least 2. A teacher id is also required. Every exit path calls
		// stopLoadMore so the list's footer state ends.
		if (mCommentsAdapter.mCurPage != 1
				&& mTeacherDetailItem != null
				&& mTeacherDetailItem.getTch_id() != 0) {
			if (mIsRefreshing) {
				mCommentListView.stopLoadMore();
				return;
			}
			if (mIsLoadingMore) {
				mCommentListView.stopLoadMore();
				return;
			}
			mIsLoadingMore = true;
			GetTeacherCommentTask commentTask = new GetTeacherCommentTask(
					new ILoadingFinish() {
						@Override
						public void onLoadingSuccess(String requestId,
								Object object) {
							PageDate billItemPageDate = (PageDate) object;
							AppLog.d(TAG, "onSuccess,billItemPageDate:"+billItemPageDate);
							if (billItemPageDate == null
									|| billItemPageDate.data == null
									|| billItemPageDate.data.size() ==0 ) {
								AppLog.e(TAG,
										"onSuccess,billItemPageDate none");
								mCommentListView.setPullLoadEnable(false);
							} else {
								// The page counter moves on only after a full page of PER_PAGE_SIZE
								// with more pages left; otherwise pulling is turned off.
								if (billItemPageDate.page_size == PER_PAGE_SIZE
										&& billItemPageDate.pages > billItemPageDate.page) {
									// For example, requesting page 2 when the response reports
									// pages 3 moves mCurPage to 3. Requesting page 3 of 3 leaves
									// mCurPage at 3 but turns pulling off, so no further calls
									// arrive.
									mCommentsAdapter.mCurPage++;
									mCommentListView.setPullLoadEnable(true);
								}else{
									mCommentListView.setPullLoadEnable(false);
								}
								mCommentsAdapter
										.addCourseItems(billItemPageDate.data);
							}
							mIsLoadingMore = false;
							mCommentListView.stopLoadMore();
						}

						@Override
						public void onLoadingFail(String requestId, CError error) {
							mIsLoadingMore = false;
							mCommentListView.stopLoadMore();
						}
					}, mTeacherDetailItem.getTch_id()+"", mCommentsAdapter.mCurPage,PER_PAGE_SIZE);
			commentTask.request();
		} else {
			mCommentListView.stopLoadMore();
		}
	}

	@Override
	public void showWaittingDialog() {
		// Skipped while the activity is finishing; an existing dialog is reused rather than
		// rebuilt.
		if (isFinishing()){
			return;
		}
		if(mWaittingDialog==null){
			mWaittingDialog = new WaitDialog(this, getString(R.string.wait));
		}
		mWaittingDialog.setCanceledOnTouchOutside(false);
		mWaittingDialog.show();
	}

	@Override
	public void cancelWaittingDialog() {
		// Does nothing while finishing; in that case the dialog is left for onDestroy, which
		// dismisses it if it is showing.
		if (isFinishing()){
			return;
		}
		if (mWaittingDialog != null) {
			mWaittingDialog.dismiss();
			mWaittingDialog = null;
		}
	}


	private void setNoView() {
		mNoNetworkImg.setVisibility(View.VISIBLE);
		mCommentListView.setVisibility(View.GONE);
	}
}
