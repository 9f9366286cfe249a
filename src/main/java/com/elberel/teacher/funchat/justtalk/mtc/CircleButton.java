/*
 * Every colour and stroke setter rebuilds the whole StateListDrawable of oval GradientDrawables.
 * Setters can therefore run in any order, and the latest values win. Colours and widths start at
 * 0, giving a transparent circle with no border until set.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round call-menu button: an icon on a circle whose fill and border follow the button's state
 * (pressed, selected, disabled, normal). Turning it (setOrientation) turns the icon only.
 */
public class CircleButton extends ImageView implements Rotatable {

    private int mStrokeWidth;
    private int mStrokeColor;
    private int mDisabledStrokeWidth;
    private int mDisabledStrokeColor;
    private int mNormalColor;
    private int mPressedColor;
    private int mSelectedColor;
    private int mDisabledColor;
    /**
     * Needed because 0 is a valid colour, so mSelectedColor alone cannot tell set from unset.
     */
    private boolean mHasSelectedColor;

    public CircleButton(Context context) {
        super(context);
        // CENTER keeps the icon at its own size in the middle of the circle.
        setScaleType(ScaleType.CENTER);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
    }

    public void setStroke(int width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        updateBackground();
    }

    public void setDisabledStroke(int width, int color) {
        mDisabledStrokeWidth = width;
        mDisabledStrokeColor = color;
        updateBackground();
    }

    public void setBackgroundNormalColor(int color) {
        mNormalColor = color;
        updateBackground();
    }

    public void setBackgroundPressedColor(int color) {
        mPressedColor = color;
        updateBackground();
    }

    /** Without a selected colour the selected state looks like the normal one. */
    public void setBackgroundSelectedColor(int color) {
        mSelectedColor = color;
        mHasSelectedColor = true;
        updateBackground();
    }

    public void setBackgroundDisabledColor(int color) {
        mDisabledColor = color;
        updateBackground();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The icon turns against the device, so it stays upright for the user.
        float rotation = -orientation;
        // Orientation 90 gives rotation -90; the animated path turns from the current rotation.
        if (animation) {
            animate().rotation(rotation).start();
        } else {
            setRotation(rotation);
        }
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable picks the first matching entry, so disabled comes first: a pressed
        // disabled button shows the disabled circle.
        states.addState(new int[]{-android.R.attr.state_enabled}, circle(mDisabledColor, mDisabledStrokeWidth, mDisabledStrokeColor));
        states.addState(new int[]{android.R.attr.state_pressed}, circle(mPressedColor, mStrokeWidth, mStrokeColor));
        if (mHasSelectedColor) {
            states.addState(new int[]{android.R.attr.state_selected}, circle(mSelectedColor, mStrokeWidth, mStrokeColor));
        }
        // An empty state set matches any state, so it must be added last.
        states.addState(new int[0], circle(mNormalColor, mStrokeWidth, mStrokeColor));
        setBackgroundDrawable(states);
    }

    private GradientDrawable circle(int color, int strokeWidth, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        // Width 0 means no border, so the disabled circle has none until setDisabledStroke is
        // called.
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }
}
