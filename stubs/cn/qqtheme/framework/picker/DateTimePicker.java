// Stand-in for the cn.qqtheme Android picker library, which can't be had here: a working
// replacement written from the app's callers (base/view/wheelPicker).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * A DatePicker with hour (0-23) and minute wheels after the date's, now at first.
 */
public class DateTimePicker extends DatePicker {
    private int selectedHour;
    private int selectedMinute;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private OnYearMonthDayTimePickListener onYearMonthDayTimePickListener;

    public DateTimePicker(Activity activity, int mode) {
        super(activity, mode);
        Calendar now = Calendar.getInstance();
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.onYearMonthDayTimePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = (LinearLayout) super.makeCenterView();
        hourWheel = makeWheel(new NumericWheelAdapter(activity, 0, 23));
        hourWheel.setCurrentItem(selectedHour);
        minuteWheel = makeWheel(new NumericWheelAdapter(activity, 0, 59));
        minuteWheel.setCurrentItem(selectedMinute);
        row.addView(hourWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(minuteWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    @Override
    protected void onSubmit() {
        readWheels();
        selectedHour = hourWheel.getCurrentItem();
        selectedMinute = minuteWheel.getCurrentItem();
        if (onYearMonthDayTimePickListener != null) {
            onYearMonthDayTimePickListener.onDateTimePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay(),
                    twoDigits(selectedHour), twoDigits(selectedMinute));
        }
    }

    /** Told the picked date and time; a date part without a wheel in the mode comes as null. */
    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
