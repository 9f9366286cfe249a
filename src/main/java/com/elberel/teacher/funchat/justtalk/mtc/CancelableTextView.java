/*
 * Catches a finger lift on the right-hand compound drawable and hands it to DrawableRightListener,
 * consuming the event; every other touch goes to TextView.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A text with a close mark as its right drawable; a tap on the mark goes to the listener instead of
 * the text.
 */
public class CancelableTextView extends TextView {

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    private DrawableRightListener mListener;

    public CancelableTextView(Context context) {
        super(context);
    }

    public CancelableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable.
        Drawable right = getCompoundDrawables()[2];
        if (mListener != null && right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            mListener.onDrawableRightClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
