/*
 * Extends the library DatePicker by passing the activity and w straight to its constructor, then
 * running init with the caller's listener.
 */
package com.elberel.teacher.funchat.base.view.wheelPicker;

import android.app.Activity;

import cn.qqtheme.framework.picker.DatePicker;

public class FZDatePicker extends DatePicker {

    public FZDatePicker(Activity activity,int w, OnYearMonthDayPickListener listener) {
        super(activity,w);
        init(listener);
    }

    private void init(final OnYearMonthDayPickListener listener) {
    }
}
