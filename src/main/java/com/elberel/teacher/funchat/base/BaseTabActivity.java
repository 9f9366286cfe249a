/*
 * A template for a two-tab screen: a ViewPager of subclass-supplied fragments, with two text tabs
 * and an underline that follows swiping. onCreate sets the tab layout and then calls initData,
 * initActionBar, initView and initTabLineWidth in that order, so the subclass hooks run before the
 * pager is built. getTabTitle must return at least two titles, and only pages 0 and 1 are handled.
 * The underline is half the screen wide, and the page-change listener moves its left margin using
 * mCurrentIndex and the scroll offset.
 */
package com.elberel.teacher.funchat.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.rankings.RankingsAdapter;
import com.elberel.teacher.funchat.views.NoDataRefreshView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	protected ImageView mLeftIv;
	protected ImageView mRightIv;
	protected TextView mTitleTv;
	protected NoDataRefreshView mNoDataRefreshView;
	private ViewPager mViewPager;
	/**
	 * The last selected page, updated in onPageSelected. The scroll maths reads it to tell which
	 * page the drag started from.
	 */
	protected int mCurrentIndex;
	private TextView mOneTabTv;
	private TextView mTwoTabTv;
	private View mTabLineView;

	/**
	 * Replaced by getFragments() in initView, so this empty list is only seen before that.
	 */
	protected List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Display width in pixels, set in initTabLineWidth after initView; it is 0 until then.
	 */
	private int mScreenWidth;

	protected abstract void initActionBar();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		// Subclass hooks run after the layout is set but before the tabs and pager are wired.
		initData();
		initActionBar();
		initView();

		// Measured after initView because it needs mTabLineView to be found first.
		initTabLineWidth();

	}

	private void initView() {

		mOneTabTv = (TextView) findViewById(R.id.tab_one);
		mTwoTabTv = (TextView) findViewById(R.id.tab_two);
		// getTabTitle is called twice and must supply entries 0 and 1.
		mOneTabTv.setText(getTabTitle().get(0));
		mTwoTabTv.setText(getTabTitle().get(1));
		mTabLineView = findViewById(R.id.tab_line);
		mOneTabTv.setOnClickListener(this);
		mTwoTabTv.setOnClickListener(this);
		mNoDataRefreshView = (NoDataRefreshView) findViewById(R.id.empty_view);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mFragmentList = getFragments();
		RankingsAdapter adapter = new RankingsAdapter(
				getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		mOneTabTv.setSelected(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabLineView
						.getLayoutParams();
				// Dragging from page 0, an offset from 0 to 1 moves the line from 0 to half the
				// width. For example, width 1080 and offset 0.5 give 270.
				if (mCurrentIndex == 0 && position == 0) {
					params.leftMargin = (int) (offset * (mScreenWidth * 1.0 / 2));
				} else if (mCurrentIndex == 1 && position == 0) {
					params.leftMargin = (int) (((-(1 - offset)) * (mScreenWidth * 1.0 / 2)) + mScreenWidth
							* 1.0 / 2);

				}
				mTabLineView.setLayoutParams(params);

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mOneTabTv.setSelected(true);
					mTwoTabTv.setSelected(false);
				} else {
					mOneTabTv.setSelected(false);
					mTwoTabTv.setSelected(true);
				}
				mCurrentIndex = position;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabLineView
						.getLayoutParams();
				// Snaps the line to the right half for page 1. Page 0 keeps the margin that the
				// last onPageScrolled set.
				if (mCurrentIndex == 1) {
					params.leftMargin = (int) (mScreenWidth * 1.0 / 2);
				}
				mTabLineView.setLayoutParams(params);
			}
		});
	}

	private void initTabLineWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineView
				.getLayoutParams();
		// The underline spans half the screen using integer division; for example, width 1081
		// gives 540.
		lp.width = mScreenWidth / 2;
		mTabLineView.setLayoutParams(lp);
	}

	protected void setCurrentPage(int pageIndex) {
		// When the page actually changes, the tabs and mCurrentIndex are updated through
		// onPageSelected.
		mViewPager.setCurrentItem(pageIndex);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two tabs fall through with no action.
		switch (v.getId()) {
		case R.id.tab_one:
			mViewPager.setCurrentItem(0);
			break;

		case R.id.tab_two:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	protected abstract ArrayList<String> getTabTitle();

	protected abstract ArrayList<Fragment> getFragments();

}
