/*
 * Runs a multi-page preference picker. It loads the logged-in user's preference groups with
 * GetPreferencesTask, builds one PerfeFragment per group in a ViewPager, and blocks forward swipes
 * on a page until an item there is selected. The fragments call back into this activity:
 * onPreClick and onNextClick move between pages, chageData writes a page's selection into mList,
 * and saveTask submits. mList stays null until the load succeeds, and the pager adapter and touch
 * listener are wired only then in stepView.
 */
package com.elberel.teacher.funchat.Profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.Profile.entity.Preference;
import com.elberel.teacher.funchat.Profile.entity.PreferenceItem;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.net.task.GetPreferencesTask;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class PerfeActivity extends FragmentActivity implements ILoadingFinish,
		View.OnTouchListener {
	private static final String TAG = "PerfeActivity";

	private List<Fragment> mListFragment;
	private List<Preference> mList;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again from the reloaded groups, so the saved pages, which would come
		// back without their data, are not restored.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perfe);
		requestTask();
		init();
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_perfe);
	}


	private void requestTask() {
		new GetPreferencesTask(Prefs.getInstance().getLoginUID(), this, this).request();
	}
	
	/**
	 * Submits the selected ids under the "preferences" key. On success it saves them to the local
	 * user database through UserInfoControl.createPreferences(mList), returns RESULT_OK and
	 * closes. On failure it only shows a toast, so the user stays on the last page. getSubmitValue
	 * is evaluated once, when the task is built.
	 */
	public void saveTask() {
		new EditCommonUserInfoTask(new ILoadingFinish() {
			
			@Override
			public void onLoadingSuccess(String tag, Object data) {
				DataBaseHelperManager.getInstance().getUserInfoDbHelper()
						.updatePreferences(Prefs.getInstance().getLoginUID(), UserInfoControl.createPreferences(mList));
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			@Override
			public void onLoadingFail(String tag, CError cError) {
				ToastUtils.show(PerfeActivity.this, 
						PerfeActivity.this.getResources().getString(R.string.network_not_ok));
			}
		}, "preferences", getSubmitValue(), this).request();
	}
	
	/**
	 * The back arrow on the first page closes the activity; on any other page it goes to the
	 * previous page.
	 */
	public void onPreClick(View v, int position) {
		if (position == 0) {
			PerfeActivity.this.finish();
			return;
		}
		mViewPager.setCurrentItem(position - 1);
	}
	
	public void onNextClick(View v, int position) {
		if (position == mList.size()) {
			ToastUtils.show(PerfeActivity.this, "Submit");
			return;
		}
		mViewPager.setCurrentItem(position + 1);
	}

	/**
	 * Builds one page per group, in group order. The final page is marked last so its button
	 * submits instead of advancing. For example, 3 groups give pages 0 to 2, with page 2 as the
	 * submit page.
	 */
	private void stepView() {
		mListFragment = new ArrayList<Fragment>();
		for (int i=0; i<mList.size(); i++) {
			PerfeFragment mFragment = new PerfeFragment();
			mFragment.setData(i, mList.get(i).getName(), mList.get(i).getChild());
			if (i == mList.size() - 1) {
				mFragment.setLastOne(true);
			}
			mListFragment.add(mFragment);
		}
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mListFragment);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnTouchListener(this);
	}

	/**
	 * Stores the fragment's current item list as the group's children, so getSubmitValue and
	 * onTouch read the latest selection.
	 */
	public void chageData(int position, List<PreferenceItem> itemList) {
		Preference preference = mList.get(position);
		preference.setChild(itemList);
		mList.set(position, preference);
	}


	/**
	 * Joins the ids of all selected items across every group with commas, in group then item
	 * order. For example, id 4 selected in group 0 and ids 9 and 12 in group 1 give "4,9,12". With
	 * nothing selected the result is null.
	 */
	private String getSubmitValue() {
		String request = null;
		for (Preference preference : mList) {
			for (PreferenceItem item : preference.getChild()) {
				if (item.getSelected()) {
					if (request == null) {
						request = item.getId() + "";
					} else {
						request += "," + item.getId();
					}
				}
			}
		}
		return request;
	}
	
	@Override
	public void onLoadingSuccess(String tag, Object data) {
		// A null result builds no pages and leaves the activity open with an empty pager.
		if (data == null) {
			return;
		}
		mList = (List) data;
		stepView();
	}

	@Override
	public void onLoadingFail(String tag, CError cError) {
		// The picker cannot work without groups, so a failed load shows a toast and closes the
		// activity.
		ToastUtils.show(PerfeActivity.this, 
				PerfeActivity.this.getResources().getString(R.string.network_not_ok));
		PerfeActivity.this.finish();
	}

	/**
	 * X position of the latest ACTION_DOWN. Later move and up events compare against it to tell
	 * the swipe direction.
	 */
	private float downX = 0;
	/**
	 * Once the current page has a selected item, it returns false and the ViewPager swipes freely.
	 * Otherwise it consumes the touch unless the finger moved right, which is toward the previous
	 * page. For example, down at 300 and move to 200 is consumed, so the page does not advance;
	 * move to 400 passes through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int currentPosition = mViewPager.getCurrentItem();
		List<PreferenceItem> itemList = mList.get(currentPosition).getChild();
		boolean isNextClickEnable = false;
		for (PreferenceItem item : itemList) {
			if (item.getSelected()) {
				isNextClickEnable = true;
				break;
			}
		}
		if (isNextClickEnable) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
			
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();
			AppLog.d(TAG, "moveX == " + moveX + ", downX == " + downX);
			if (moveX > downX) {
				return false;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			AppLog.d(TAG, "upX == " + upX + ", downX == " + downX);
			if (upX > downX) {
				return false;
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Serves the fragments built in stepView. Page position equals the group index in mList.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
}
