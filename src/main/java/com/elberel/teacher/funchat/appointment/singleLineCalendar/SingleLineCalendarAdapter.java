/*
 * Feeds a horizontal strip of day cells from a list of DateItem, showing each as a weekday label
 * and a day-of-month number computed in GMT+8. The selected index lives in the public
 * selectPosition field, which the owning view sets on click. getView marks that cell selected,
 * hides its flag dot, and reports its date and zero-based month through IOnViewCallback.
 * setDateItems only replaces the backing list, so callers must call notifyDataSetChanged
 * afterwards. Weekday and month names come from string-array resources read through the
 * application singleton.
 */
package com.elberel.teacher.funchat.appointment.singleLineCalendar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SingleLineCalendarAdapter extends BaseAdapter {

	private static final String TAG = SingleLineCalendarAdapter.class
			.getSimpleName();

	private LayoutInflater mInflater;

	/**
	 * Assigned only in the constructor and cleared and refilled by setDateItems, so it is never
	 * null.
	 */
	private List<DateItem> mDateItems;

	/**
	 * Index of the highlighted cell. It starts at 0, so the first day is selected at first, and it
	 * is not reset or range-checked when the data changes.
	 */
	public int selectPosition = 0;

	public SingleLineCalendarAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mDateItems = new ArrayList<DateItem>();
	}

	private IOnViewCallback onViewCallback;

	public void setIOnViewCallback(IOnViewCallback onViewCallback) {
		this.onViewCallback = onViewCallback;
	}

	/**
	 * 设置Adapter数据源
	 * 
	 * @param dateItems
	 */
	public void setDateItems(List<DateItem> dateItems) {
		// Clearing first means a null or empty argument leaves the adapter empty. Items are added
		// to this adapter's own list, so later changes to the caller's list are not seen.
		this.mDateItems.clear();
		if (dateItems != null && dateItems.size() != 0) {
			this.mDateItems.addAll(dateItems);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.mDateItems != null) {
			count += this.mDateItems.size();
		}
		return count;
	}

	@Override
	public DateItem getItem(int position) {
		if (this.mDateItems != null) {
			if (position >= 0 && position < this.mDateItems.size()) {
				return this.mDateItems.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Log.d(TAG, "getView,position:" + position);
		// Inflates a new row on each call and looks up its three child views into a holder local
		// to this call.
		convertView = mInflater.inflate(R.layout.singleline_calendar_item,
				null);
		viewHolder = new ViewHolder();
		viewHolder.weekDayTv = (TextView) convertView
				.findViewById(R.id.week_day_text);
		viewHolder.monthDayTv = (TextView) convertView
				.findViewById(R.id.month_day_text);
		viewHolder.monthDayFlagView = convertView
				.findViewById(R.id.month_day_flag);
		// With no data or a null entry, the row is returned with its text unset.
		if (mDateItems == null || mDateItems.size() == 0) {
			return convertView;
		}
		DateItem dateItem = this.mDateItems.get(position);
		if (dateItem == null) {
			return convertView;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// date holds seconds, so it is scaled to milliseconds; for example, 86400 becomes
		// 86400000.
		calendar.setTimeInMillis(dateItem.date * 1000L);
		// setTimeZone keeps the instant, so the fields read below are computed in GMT+8 whatever
		// the device zone is.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekDayStr maps it to array index 0 to 6.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		viewHolder.weekDayTv.setText(getWeekDayStr(weekDay));
		int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		viewHolder.monthDayTv.setText(monthDay + "");
		viewHolder.monthDayTv.setEnabled(dateItem.isAvailable);
		// Drawing the selected cell is what fires onView, so every redraw after
		// notifyDataSetChanged pushes its zero-based month (0 for January, GMT+8) to the owner.
		if (position == selectPosition) {
			viewHolder.monthDayTv.setSelected(true);
			int month = calendar.get(Calendar.MONTH);
			if (this.onViewCallback != null) {
				this.onViewCallback.onView(dateItem.date, month, position);
			}
		} else {
			viewHolder.monthDayTv.setSelected(false);
		}
		// The flag dot shows only on flagged days that are not selected.
		if (dateItem.isFlaged && position != selectPosition) {
			viewHolder.monthDayFlagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.monthDayFlagView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView weekDayTv;
		TextView monthDayTv;
		View monthDayFlagView;
	}

	/**
	 * Values outside 1 to 7 give "". For example, 1 reads week_days[0], so the array needs at
	 * least seven entries. The array is reloaded from resources on each call.
	 */
	private String getWeekDayStr(int weekDay) {
		if (weekDay > 0 && weekDay <= 7) {
			String[] weekDays = FunChatTeacherApplication.getInstance()
					.getResources().getStringArray(R.array.week_days);
			return weekDays[weekDay - 1];
		}
		return "";
	}

	/**
	 * Takes the zero-based Calendar.MONTH that every caller passes, 0 to 11, as the index into
	 * months. Other values give "".
	 */
	public static String getMonthStr(int month) {
		// Requires the months array to hold at least twelve entries.
		if (month >= 0 && month < 12) {
			String[] months = FunChatTeacherApplication.getInstance()
					.getResources().getStringArray(R.array.months);
			return months[month];
		}
		return "";
	}

	/**
	 * Lets the adapter tell its owner that the selected cell has just been drawn.
	 */
	public interface IOnViewCallback {
		/**
		 * 在当前视图绘制完成后调用
		 * 
		 * @param date
		 *            item对应的unixtime
		 * @param month
		 *            对应的月份
		 * @param position
		 *            item的position
		 */
		public void onView(long date, int month, int position);
	}

}
