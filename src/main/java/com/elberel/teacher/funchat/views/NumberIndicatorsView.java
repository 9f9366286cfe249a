/*
 * A TextView badge whose look depends on a stored style and a stored count. setStyle swaps the
 * background and padding, then reapplies the stored count through setNum. A style change therefore
 * updates the text without the caller passing the number again.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * A red badge for an unread count. Style 0 is a small dot with no number; style 1 shows the number
 * in a round badge, "99+" above 99.
 */
public class NumberIndicatorsView extends TextView {

    public static final int STYLE_DOT = 0;
    public static final int STYLE_NUMBER = 1;

    /**
     * Kept so setNum knows whether to show any text.
     */
    private int mStyle = STYLE_NUMBER;
    private int mNum;

    public NumberIndicatorsView(Context context) {
        this(context, null);
    }

    public NumberIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        setStyle(STYLE_NUMBER);
    }

    public void setStyle(int style) {
        mStyle = style;
        int padding = getResources().getDimensionPixelSize(R.dimen.number_indicator_padding);
        if (style == STYLE_DOT) {
            setBackgroundResource(R.drawable.number_indicator_dot);
            setPadding(0, 0, 0, 0);
        } else {
            setBackgroundResource(R.drawable.number_indicator_bg);
            setPadding(padding, 0, padding, 0);
        }
        // Reapplies the count so the text matches the new style; the dot style clears it.
        setNum(mNum);
    }

    public void setNum(int num) {
        mNum = num;
        if (mStyle == STYLE_DOT) {
            setText("");
        } else {
            // For example, 5 shows "5" and 100 shows "99+". Zero and negative numbers are shown as
            // they are.
            setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }
}
