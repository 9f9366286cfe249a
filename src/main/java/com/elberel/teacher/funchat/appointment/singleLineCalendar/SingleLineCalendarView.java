/*
 * A LinearLayout that inflates a month header above a horizontal day list backed by
 * SingleLineCalendarAdapter. The header text is set along two paths: the adapter's onView callback
 * when the selected cell is drawn, and the scroll listener when scrolling stops. The scroll
 * listener shows the selected day's month if that day is visible, and otherwise the first visible
 * day's month. Clicks move selectPosition, refresh the list, and forward the date and position
 * through IDayChangeCallback. setDateList swaps in new days and triggers a redraw.
 */
package com.elberel.teacher.funchat.appointment.singleLineCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.views.HorizontalListView;

import java.util.List;

public class SingleLineCalendarView extends LinearLayout implements
		SingleLineCalendarAdapter.IOnViewCallback {
	private String TAG = SingleLineCalendarView.class.getSimpleName();
	private Context mContext;

	private SingleLineCalendarAdapter mCalendarAdapter;
	private LinearLayout mLayout;

	private TextView mMonthTopView;
	private HorizontalListView mDayListView;

	public SingleLineCalendarView(Context context) {
		this(context, null);
	}

	public SingleLineCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Inflation and adapter wiring happen in the constructor, so the child views exist before
		// any setter is called.
		this.findView(context);
	}

	private IDayChangeCallback dayChangeCallback;

	public void setDayChangeCallback(IDayChangeCallback dayChangeCallback) {
		this.dayChangeCallback = dayChangeCallback;
	}

	private void findView(Context context) {
		LayoutInflater lin = null;
		if (mLayout == null) {
			lin = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With this view passed as root, the layout's children are attached to this view and
			// the returned root is this view itself.
			mLayout = (LinearLayout) lin.inflate(R.layout.single_line_calendar,
					this);

		}
		mMonthTopView = (TextView) mLayout.findViewById(R.id.top_month_tv);
		mDayListView = (HorizontalListView) mLayout
				.findViewById(R.id.day_list_view);

		mDayListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position outside the list gives null, and the click is ignored.
						DateItem dateItem = mCalendarAdapter.getItem(position);
						if (dateItem == null) {
							return;
						}
						// Setting the index and then notifying redraws the new cell as selected,
						// which fires onView and updates the header.
						mCalendarAdapter.selectPosition = position;
						mCalendarAdapter.notifyDataSetChanged();
						if (dayChangeCallback != null) {
							dayChangeCallback.onDayChanged(mCalendarAdapter
									.getItem(position).date, position);
						}
					}
				});

		mDayListView
				.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
					@Override
					public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {

						// Header updates run only once the scroll has settled.
						if (HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE == scrollState) {
							int firstPosition = mDayListView
									.getFirstVisiblePosition();
							int lastPosition = mDayListView
									.getLastVisiblePosition();
							// A negative first position stops here, before any getItem call.
							if (firstPosition < 0) {
								return;
							}
							AppLog.d(TAG, "firstPosition:" + firstPosition
									+ ",lastPosition:" + lastPosition
									+ ",selection:"
									+ mCalendarAdapter.selectPosition);

							// If the selected day is in view, its month is used; otherwise the
							// leftmost visible day's month is used. For example, selection 2 with
							// positions 5 to 11 visible uses item 5.
							if (mCalendarAdapter.selectPosition >= firstPosition
									&& mCalendarAdapter.selectPosition <= lastPosition) {
								DateItem dateItem = mCalendarAdapter
										.getItem(mCalendarAdapter.selectPosition);
								// The result goes to getMonthStr, which gives "" for anything
								// outside 0 to 11.
								int month = TimeUtil.getDayOrMonth(dateItem.date, 2);
								mMonthTopView.setText(SingleLineCalendarAdapter
										.getMonthStr(month));
							} else {
								DateItem dateItem = mCalendarAdapter
										.getItem(firstPosition);
								int month = TimeUtil.getDayOrMonth(dateItem.date, 2);
								mMonthTopView.setText(SingleLineCalendarAdapter
										.getMonthStr(month));
							}
						}
					}
				});
		// The adapter is created after the listeners that refer to it, and registering this view
		// as IOnViewCallback links cell drawing to the header.
		mCalendarAdapter = new SingleLineCalendarAdapter(mContext);
		mCalendarAdapter.setIOnViewCallback(this);
		mDayListView.setAdapter(mCalendarAdapter);
	}

	/**
	 * Passes the host's touch listener straight to the day list.
	 */
	public void setDateListTouchLis(View.OnTouchListener onTouchListener) {
		mDayListView.setOnTouchListener(onTouchListener);
	}

	/**
	 * 更改日期
	 * 
	 * @param dateItems
	 * @see #onView
	 */
	public void setDateList(List<DateItem> dateItems) {
		// setDateItems only swaps the data, so the notify call is needed. selectPosition is kept,
		// so the same index is selected in the new list.
		mCalendarAdapter.setDateItems(dateItems);
		mCalendarAdapter.notifyDataSetChanged();
		BugTagsLog.d(TAG, "setDateList,dateItems:" + dateItems);
	}

	@Override
	public void onView(final long date, final int month, final int position) {
		BugTagsLog.d(TAG, "onView,date:" + date + ",month:" + month
				+ ",position:" + position);
		// post defers the text change to a later message on the UI thread, so it runs after the
		// current getView call returns.
		mMonthTopView.post(new Runnable() {
			@Override
			public void run() {
				mMonthTopView.setText(SingleLineCalendarAdapter
						.getMonthStr(month));
			}
		});
	}

	/**
	 * Reports a tapped day's Unix-seconds date and its list position.
	 */
	public interface IDayChangeCallback {
		public void onDayChanged(long date, int position);
	}

}
