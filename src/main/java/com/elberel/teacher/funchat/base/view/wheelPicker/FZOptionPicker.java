/*
 * Extends the library OptionPicker so that both constructors, one for an item array and one for an
 * item list, pass the items up and then share one setup. That setup registers the listener and
 * applies a fixed text size and grey palette.
 */
package com.elberel.teacher.funchat.base.view.wheelPicker;

import android.app.Activity;
import android.graphics.Color;

import cn.qqtheme.framework.picker.OptionPicker;

import java.util.List;

public class FZOptionPicker extends OptionPicker {
    public FZOptionPicker(Activity activity, String[] items, OnOptionPickListener listener) {
        super(activity, items);
        init(listener);
    }

    public FZOptionPicker(Activity activity, List<String> items, OnOptionPickListener listener) {
        super(activity, items);
        init(listener);
    }

    private void init(final OnOptionPickListener listener) {

        super.setOnOptionPickListener(listener);
        setDividerRatio(0);
        setTextSize(15);
        // In "#66333333" the leading 66 is the alpha byte, so the divider and top line are a
        // translucent dark grey.
        setDividerColor(Color.parseColor("#66333333"));
        setTopLineColor(Color.parseColor("#66333333"));
        setTextColor(Color.parseColor("#666666"));
        setCancelTextColor(Color.parseColor("#666666"));
        setSubmitTextColor(Color.parseColor("#666666"));
    }
}
