/*
 * Inflates a panel and fills three wheels with zero-padded strings, preselecting the given hour,
 * minute and unit. Confirm passes the strings the wheels show, not numbers, to the listener. A
 * click handler on the panel itself consumes taps on its empty areas.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberel.teacher.funchat.R;

import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 时间选择帮助类: a 12-hour time on three wheels, hour (00-11), minute (00-59) and unit
 * ({@link #units}). A unit of units[1] means the hour is 12 more on the 24-hour clock, so the
 * hours run 00-11.
 */
public class SelectTimeViewHelper {

    /**
     * The order matters: the constructor treats index 1 as the second unit and every other value
     * as index 0.
     */
    public static final String[] units = {"AM", "PM"};

    private final ViewGroup vRoot;
    private final WheelView mHourWheel;
    private final WheelView mMinuteWheel;
    private final WheelView mUnitWheel;
    /**
     * This holds "00" to "11", and mMinutes holds "00" to "59".
     */
    private final String[] mHours = numbers(12);
    private final String[] mMinutes = numbers(60);

    public SelectTimeViewHelper(Context context, final OnTimeSelectListener onTimeSelectListener,
            int hour, int minute, String unit) {
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_time, null);
        mHourWheel = (WheelView) vRoot.findViewById(R.id.hour);
        mMinuteWheel = (WheelView) vRoot.findViewById(R.id.minute);
        mUnitWheel = (WheelView) vRoot.findViewById(R.id.unit);

        mHourWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mHours));
        // The hour is clamped into the wheel, so 14 becomes 11 and -1 becomes 0.
        mHourWheel.setCurrentItem(Math.max(0, Math.min(hour, mHours.length - 1)));
        mMinuteWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mMinutes));
        mMinuteWheel.setCurrentItem(Math.max(0, Math.min(minute, mMinutes.length - 1)));
        mUnitWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, units));
        // Any unit other than units[1], null included, selects index 0.
        mUnitWheel.setCurrentItem(units[1].equals(unit) ? 1 : 0);

        vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimeSelectListener != null) {
                    // The listener gets strings such as "07", "05", "PM".
                    onTimeSelectListener.onTimeSelected(mHours[mHourWheel.getCurrentItem()],
                            mMinutes[mMinuteWheel.getCurrentItem()],
                            units[mUnitWheel.getCurrentItem()]);
                }
            }
        });
        // Taps on the blank parts of the panel stop here.
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Locale.US keeps ASCII digits whatever the device locale is. For example, numbers(3)
            // gives "00", "01", "02".
            values[i] = String.format(Locale.US, "%02d", i);
        }
        return values;
    }

    public ViewGroup getView() {
        return vRoot;
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String hour, String minute, String unit);
    }
}
