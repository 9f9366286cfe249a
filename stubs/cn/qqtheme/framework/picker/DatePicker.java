// Stand-in for the cn.qqtheme Android picker library, which can't be had here: a working
// replacement written from the app's callers (base/view/wheelPicker).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Picks a date, today at first, between 1900 and twenty years from now. The mode says which of
 * year, month and day have a wheel.
 */
public class DatePicker extends WheelPicker {
    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;
    public static final int MONTH_DAY = 2;
    private static final int START_YEAR = 1900;

    protected final int mode;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private OnYearMonthDayPickListener onYearMonthDayPickListener;

    public DatePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onYearMonthDayPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 20;
        yearWheel = makeWheel(new NumericWheelAdapter(activity, START_YEAR, endYear));
        yearWheel.setCurrentItem(selectedYear - START_YEAR);
        monthWheel = makeWheel(new NumericWheelAdapter(activity, 1, 12));
        monthWheel.setCurrentItem(selectedMonth - 1);
        dayWheel = makeWheel(new NumericWheelAdapter(activity, 1, daysInMonth()));
        dayWheel.setCurrentItem(selectedDay - 1);
        OnWheelChangedListener updateDays = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int day = dayWheel.getCurrentItem();
                dayWheel.setViewAdapter(new NumericWheelAdapter(activity, 1, daysInMonth()));
                dayWheel.setCurrentItem(day);
            }
        };
        yearWheel.addChangingListener(updateDays);
        monthWheel.addChangingListener(updateDays);
        if (mode != MONTH_DAY) {
            row.addView(yearWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        row.addView(monthWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (mode != YEAR_MONTH) {
            row.addView(dayWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** Days of the month the wheels show (February of the shown year). */
    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getCurrentItem() + START_YEAR, monthWheel.getCurrentItem(), 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Keeps the wheels' values; the subclass reads them with the getters below. */
    protected void readWheels() {
        selectedYear = yearWheel.getCurrentItem() + START_YEAR;
        selectedMonth = monthWheel.getCurrentItem() + 1;
        selectedDay = dayWheel.getCurrentItem() + 1;
    }

    protected String getSelectedYear() {
        return mode == MONTH_DAY ? null : String.valueOf(selectedYear);
    }

    protected String getSelectedMonth() {
        return twoDigits(selectedMonth);
    }

    protected String getSelectedDay() {
        return mode == YEAR_MONTH ? null : twoDigits(selectedDay);
    }

    protected static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    protected void onSubmit() {
        readWheels();
        if (onYearMonthDayPickListener != null) {
            onYearMonthDayPickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    /** Told the picked date; a part without a wheel in the mode comes as null. */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
