/*
 * Builds a year, month and day picker from three wheels in an inflated layout and reports the
 * chosen date through OnTimeSelectListener. Each wheel position is an index: year counts from
 * 1900, and month and day count from 0. The confirm handler adds these offsets back, so callers
 * get a calendar year, a month from 1 to 12 and a day of the month. Changing the year or month
 * rebuilds the day wheel for that month's length. Initial values of 0 fall back to today's date.
 * The short flag picks fixed English month abbreviations and drops the year and day suffixes.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 选择日期的帮助类
 * 
 */
public class SelectDayViewHelper {
	private Context context;
	private final int BASE_YEAR = 1900;
	private WheelView month;
	private WheelView year;
	private WheelView day;
	/**
	 * Taken once at construction; it supplies the defaults for zero initial values and the last
	 * year the year wheel offers.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ViewGroup vRoot;
	private int initYear;
	private int initMonth;
	private int initDay;
	private OnTimeSelectListener onTimeSelectListener;

	private boolean isMonthShort = false;
	private boolean isYearShort = false;
	private boolean isDayShort = false;

	public SelectDayViewHelper(Context context, OnTimeSelectListener onTimeSelectListener) {
		this.context = context;
		this.onTimeSelectListener = onTimeSelectListener;
		vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_day, null);
		init();
	}

	public SelectDayViewHelper(Context context, OnTimeSelectListener onTimeSelectListener, int year, int month, int day) {
		this.context = context;
		this.onTimeSelectListener = onTimeSelectListener;
		initYear = year;
		initMonth = month;
		initDay = day;
		vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_day, null);
		init();
	}

	/**
	 * isShort sets all three flags alike; updateDays reads isYearShort to choose the day suffix.
	 */
	public SelectDayViewHelper(Context context, OnTimeSelectListener onTimeSelectListener, boolean isShort, int year, int month, int day) {
		this.context = context;
		this.onTimeSelectListener = onTimeSelectListener;
		initYear = year;
		initMonth = month;
		initDay = day;
		vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_day, null);
		isYearShort = isShort;
		isMonthShort = isShort;
		isDayShort = isShort;
		init();
	}

	private void init() {
		month = (WheelView) vRoot.findViewById(R.id.month);
		year = (WheelView) vRoot.findViewById(R.id.year);
		day = (WheelView) vRoot.findViewById(R.id.day);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		String[] months;
		if (isMonthShort) {
			months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
		} else {
			months = new String[] {
					context.getString(R.string.intl_january),
					context.getString(R.string.intl_february),
					context.getString(R.string.intl_march),
					context.getString(R.string.intl_april),
					context.getString(R.string.intl_may),
					context.getString(R.string.intl_june),
					context.getString(R.string.intl_july),
					context.getString(R.string.intl_august),
					context.getString(R.string.intl_september),
					context.getString(R.string.intl_october),
					context.getString(R.string.intl_november),
					context.getString(R.string.intl_december) };
		}

		// Callers pass months from 1 while the wheel counts from 0, so month 3 selects index 2.
		int currentMonth = initMonth != 0 ? initMonth - 1 : calendar.get(Calendar.MONTH);
		month.setViewAdapter(new DateArrayAdapter(context, months, currentMonth));
		month.setCurrentItem(currentMonth);
		month.addChangingListener(listener);

		String yearSuffix = isYearShort ? "" : context.getString(R.string.intl_year);
		// The year wheel runs from 1900 to the current year, so the year 2000 becomes item 100.
		year.setViewAdapter(new DateNumericAdapter(context, BASE_YEAR, calendar.get(Calendar.YEAR), 0, yearSuffix));
		int currentYear = initYear != 0 ? initYear : calendar.get(Calendar.YEAR);
		year.setCurrentItem(currentYear - BASE_YEAR);
		year.addChangingListener(listener);

		// day
		updateDays(year, month, day);
		// The day wheel is sized for the chosen month before its item is set; day 15 becomes index
		// 14.
		int currentDay = initDay != 0 ? initDay : calendar.get(Calendar.DAY_OF_MONTH);
		day.setCurrentItem(currentDay - 1);

		vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTimeSelectListener != null) {
					// Indices turn back into calendar values: items 100, 1 and 28 report year
					// 2000, month 2, day 29.
					onTimeSelectListener.onTimeSelected(year.getCurrentItem() + BASE_YEAR, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
				}
			}
		});

		vRoot.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTimeSelectListener != null) {
					onTimeSelectListener.onTimeCancleed();
				}
			}
		});

		// An empty click handler makes the root consume taps, so taps on the picker's background
		// do not reach the views beneath it.
		vRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	public ViewGroup getView() {
		return vRoot;
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		Log.v("year", "" + calendar.get(Calendar.YEAR) + year.getCurrentItem());
		// keep the day valid for every month so that setting the month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year.getCurrentItem() + BASE_YEAR);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The month length comes from the calendar: February 2000 gives 29 and February 1900 gives
		// 28.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String daySuffix = isYearShort ? "" : context.getString(R.string.intl_day);
		// Day labels run from 1 to maxDays, with the day suffix unless short mode is set.
		day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, daySuffix));
		// The selected day is clamped to the new length: the 31st (index 30) becomes the 30th when
		// April is chosen.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Adapter for numeric wheels, appends a suffix to each value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		private String suffix;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
			super(context, minValue, maxValue);
			this.suffix = suffix;
			setTextSize(22);
			setTextColor(context.getResources().getColor(R.color.userinfo_edit_notice_text_color));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public CharSequence getItemText(int index) {
			// Each label is the number followed by the suffix, or the bare number when the suffix
			// is empty.
			return super.getItemText(index) + suffix;
		}
	}

	/**
	 * Adapter for string based wheel.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			setTextSize(22);
			setTextColor(context.getResources().getColor(R.color.userinfo_edit_notice_text_color));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
	}

	/**
	 * month runs from 1 to 12 and day is the day of the month, as the confirm handler computes
	 * them.
	 */
	public interface OnTimeSelectListener {
		public void onTimeSelected(int year, int month, int day);

		public void onTimeCancleed();
	}
}
