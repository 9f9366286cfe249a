/*
 * Extends the library DateTimePicker by passing the activity and w unchanged to the base
 * constructor, then calling init with the year-month-day-time listener.
 */
package com.elberel.teacher.funchat.base.view.wheelPicker;

import android.app.Activity;

import cn.qqtheme.framework.picker.DateTimePicker;

public class FZDateTimePicker extends DateTimePicker {

    public FZDateTimePicker(Activity activity, int w, OnYearMonthDayTimePickListener listener) {
        super(activity, w);
        init(listener);
    }

    private void init(final OnYearMonthDayTimePickListener listener) {
    }
}
