/*
 * Hosts the ranking screen as two tabs built on BaseTabActivity, with the daily ranking fragment
 * before the weekly one. getFragments and getTabTitle build their lists in the same order, so each
 * title stays matched with its fragment. The left icon closes the screen.
 */
package com.elberel.teacher.funchat.rankings;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseTabActivity;

import java.util.ArrayList;

public class RankingsActivity extends BaseTabActivity implements View.OnClickListener {
	@Override
	protected void initActionBar() {
		// Sets the ranking title, hides the right icon and routes left icon clicks to onClick.
		mLeftIv = (ImageView) findViewById(R.id.base_left_iv);
		mTitleTv = (TextView) findViewById(R.id.base_center_title);
		mRightIv = (ImageView) findViewById(R.id.right_text);
		mTitleTv.setText(R.string.menu_ranking_text);
		mRightIv.setVisibility(View.GONE);
		mLeftIv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected ArrayList<Fragment> getFragments() {
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
		DayTabFragment dayTab = new DayTabFragment();
		WeekTabFragment weekTab = new WeekTabFragment();
		fragmentsList.add(dayTab);
		fragmentsList.add(weekTab);
		return fragmentsList;
	}

	@Override
	protected ArrayList<String> getTabTitle() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.daily_ranking));
		list.add(getString(R.string.weekly_ranking));
		return list;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; a click on the left icon then finishes the
		// activity.
		super.onClick(v);
		if (v == mLeftIv) {
			finish();
		} 
	}
}
