/*
 * Shows one page of the preference picker: the group's title and a list of its items. Tapping an
 * item toggles its selection, redraws the list, pushes the list back through
 * PerfeActivity.chageData, and enables Next only while at least one item is selected. setData, and
 * setLastOne for the final page, must be called before the view is created, because onCreateView
 * reads mList, mTitle, mPosition and mIsLast. The button calls saveTask on the last page and
 * onNextClick elsewhere; the back arrow calls onPreClick.
 */
package com.elberel.teacher.funchat.Profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.Profile.entity.PreferenceItem;
import com.elberel.teacher.funchat.R;

import java.util.List;

public class PerfeFragment extends Fragment {
	private static final String TAG = "PerfeFragment";
	private List<PreferenceItem> mList;
	private String mTitle;
	private MyPerfeAdapter mAdapter;
	private int mPosition = 0;
	private Button mBtnNext;
	private boolean mIsLast = false;

	/**
	 * position is the group's index in PerfeActivity's list and is passed back in every callback
	 * to that activity.
	 */
	public void setData(int position, String title, List<PreferenceItem> list) {
		mList = list;
		mPosition = position;
		mTitle = title;
	}

	public void setLastOne(boolean islast) {
		mIsLast = islast;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_perfe_item, null);
		final ImageView btnPre = (ImageView) view.findViewById(R.id.btn_pre);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		mBtnNext = (Button) view.findViewById(R.id.btn_next);
		ListView listView = (ListView) view.findViewById(R.id.listview_perfe);
		mAdapter = new MyPerfeAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new MyOnItemClickListener(mPosition));
		// With fewer than 6 items the list is sized to fit all rows exactly, using getHeight. With
		// 6 or more it keeps the height from the layout.
		if (mList.size() < 6) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = getHeight();
			listView.setLayoutParams(params);
		}
		// The initial button state matches any selection that is already present when the page is
		// built.
		if (nextEnable()) {
			mBtnNext.setTextColor(getResources().getColor(R.color.white));
			mBtnNext.setEnabled(true);
		} else {
			mBtnNext.setTextColor(getResources().getColor(R.color.grey));
			mBtnNext.setEnabled(false);
		}
		
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PerfeActivity)getActivity()).onPreClick(btnPre, mPosition);
			}
		});
		// The last page relabels the button as submit and sends everything; other pages only
		// advance.
		if (mIsLast) {
			mBtnNext.setText(getResources().getString(R.string.submit));
			mBtnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((PerfeActivity)getActivity()).saveTask();					
				}
			});
		} else {
			mBtnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((PerfeActivity)getActivity()).onNextClick(mBtnNext, mPosition);
					
				}
			});
		}
		return view;
	}

	/**
	 * The field position holds the page's group index, while the position argument of onItemClick
	 * is the row tapped. this.position selects the group passed to chageData.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		int position = 0;
		
		MyOnItemClickListener(int i) {
			position = i;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// setSelected takes 0 or 1, and getSelected reads the result back as a boolean.
			if (mList.get(position).getSelected()) {
				mList.get(position).setSelected(0);
			} else {
				mList.get(position).setSelected(1);
			}
			mAdapter.setData(mList);
			((PerfeActivity)getActivity()).chageData(this.position, mList);
			
			// Re-checks after each toggle, so removing the last selected item greys out and
			// disables Next again.
			if (nextEnable()) {
				mBtnNext.setTextColor(getResources().getColor(R.color.white));
				mBtnNext.setEnabled(true);
			} else {
				mBtnNext.setTextColor(getResources().getColor(R.color.grey));
				mBtnNext.setEnabled(false);
			}
		}
	}

	/**
	 * Row height plus a margin, times the item count. For example, 40px rows with an 8px margin
	 * and 4 items give 192px.
	 */
	private int getHeight() {
		int itemHeight = getResources().getDimensionPixelOffset(
				R.dimen.userinfo_photo_dialog_item_height);
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.notify_msg_num_height);
		return (itemHeight + margin) * mList.size();
	}

	
	/**
	 * True as soon as one item is selected. An empty list gives false.
	 */
	private boolean nextEnable() {
		for (PreferenceItem item : mList) {
			if (item.getSelected()) {
				return true;
			}
		}
		return false;
	}
}
