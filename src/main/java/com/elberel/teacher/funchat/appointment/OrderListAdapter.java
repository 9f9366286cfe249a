/*
 * Backs the appointment list with two row layouts chosen by lsn_status: status 0 rows show the
 * time and a delete button, and other rows add an avatar and nickname with a cancel button.
 * AppointmentActivity fills it per selected day with setData, removes rows after a server success,
 * and gets button taps through OnRightBtnClickListener. Holders cached in view tags skip repeated
 * lookups. Because getViewTypeCount returns 2, the ListView recycles a view only into a row of the
 * same type, so the tag cast matches.
 */
package com.elberel.teacher.funchat.appointment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.Appointment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	
	private static final String				TAG				= OrderListAdapter.class.getSimpleName();
	
	private LayoutInflater					mInflater			= null;
	
	/**
	 * The adapter's own list: setData copies items in, and remove edits only this list.
	 */
	private LinkedList<Appointment>			mDateList			= new LinkedList<Appointment>();
	
	private Activity						mActivity;
	
	private OnRightBtnClickListener			mListener;
	
	public OrderListAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}
	
	public void setOnRightClickListener(OnRightBtnClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Clears first, so null or empty input leaves the adapter empty; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<Appointment> list) {
		mDateList.clear();
		if (list != null && list.size() > 0) {
			mDateList.addAll(list);
		}
	}

	/**
	 * Removes the first element equal to the argument according to Appointment.equals.
	 */
	public void remove(Appointment appointment) {
		mDateList.remove(appointment);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolderNone mNoneHolder = null;
		ViewHolderSelected mSelectedHolder = null;
		
		if (view == null) {
			if (type == 0) { // 0:可预约 1:已经被预约
				view = mInflater.inflate(R.layout.order_empty_item, null);
				mNoneHolder = new ViewHolderNone();
				mNoneHolder.orderTimeTv = (TextView) view.findViewById(R.id.tv_order_time);
				mNoneHolder.divider = view.findViewById(R.id.order_bottom_divider);
				mNoneHolder.orderDeleteBtn = (Button) view.findViewById(R.id.btn_order_delete);
				view.setTag(mNoneHolder);
			} else {
				view = mInflater.inflate(R.layout.order_info_item, null);
				mSelectedHolder = new ViewHolderSelected();
				mSelectedHolder.orderAvarIv = (ImageView) view.findViewById(R.id.iv_order_avar);
				mSelectedHolder.orderNameTv = (TextView) view.findViewById(R.id.tv_order_name);
				mSelectedHolder.orderTimeTv = (TextView) view.findViewById(R.id.tv_order_time);
				mSelectedHolder.orderCancelBtn = (Button) view.findViewById(R.id.btn_order_cancel);
				mSelectedHolder.divider = view.findViewById(R.id.order_bottom_divider);
				view.setTag(mSelectedHolder);
			}
		} else {
			if (type == 0) {
				mNoneHolder = (ViewHolderNone) view.getTag();
			} else {
				mSelectedHolder = (ViewHolderSelected) view.getTag();
			}
		}
		
		final Appointment appointItem = getItem(position);
		
		if (type == 0) {
			setOrderTime(mNoneHolder.orderTimeTv, appointItem);
			// The last row hides its bottom divider; for example, with 3 rows, only position 2
			// hides it.
			if (position == mDateList.size() - 1) {
				mNoneHolder.divider.setVisibility(View.GONE);
			} else {
				mNoneHolder.divider.setVisibility(View.VISIBLE);
			}
		} else {
			ImageLoader
					.getInstance()
					.displayImage(
							appointItem.avatar,
							mSelectedHolder.orderAvarIv,
							FunChatTeacherApplication.getInstance().getOptions_avatar_img());
			mSelectedHolder.orderNameTv.setText(appointItem.nickname);
			setOrderTime(mSelectedHolder.orderTimeTv, appointItem);
			if (position == mDateList.size() - 1) {
				mSelectedHolder.divider.setVisibility(View.GONE);
			} else {
				mSelectedHolder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		if (type == 0) {
			// The listener is reset on every bind because a recycled view would otherwise keep the
			// listener from its previous position.
			mNoneHolder.orderDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.OnRightBtnClick(getItem(position));
					}
				}
			});
		} else {
			mSelectedHolder.orderCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.OnRightBtnClick(getItem(position));
					}
				}
			});
		}
		
		return view;
	}
	
	//设置预约时间
	private void setOrderTime(TextView tv, Appointment appointment) {
		// Joins begin and end times with "-"; the two fomatTimeEN calls differ only in their last
		// flag.
		tv.setText(
				TimeUtil.fomatTimeEN(appointment.lsn_begin_time, false, false) + "-"
				+ TimeUtil.fomatTimeEN(appointment.lsn_end_time, false, true));
	}
	
	@Override
	public int getItemViewType(int position) {
		// 0:可预约 1:已经被预约
		if (getItem(position).lsn_status == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public int getCount() {
		return mDateList == null ? 0 : mDateList.size();
	}
	
	@Override
	public Appointment getItem(int position) {
		return mDateList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Open slots are disabled, so the ListView ignores taps on them, while their delete button
		// still fires through its own listener.
		if (getItemViewType(position) == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1).
		return 2;
	}
	
	public interface OnRightBtnClickListener {
		void OnRightBtnClick(Appointment appointment);
	}
	
	class ViewHolderSelected {
		public ImageView	orderAvarIv;
		public TextView	orderNameTv;
		public TextView	orderTimeTv;
		public Button		orderCancelBtn;
		public View		divider;
	}
	
	class ViewHolderNone {
		public TextView	orderTimeTv;
		public Button		orderDeleteBtn;
		public View		divider;
	}
}
