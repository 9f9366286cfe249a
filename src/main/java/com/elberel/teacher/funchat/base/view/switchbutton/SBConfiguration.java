package com.elberel.teacher.funchat.base.view.switchbutton;

import android.graphics.Color;

/**
 * Look of a {@link SwitchButton}: track colours for on and off, the thumb colour and the sizes,
 * in pixels. getDefault gives a fresh set scaled to the screen density.
 */
public class SBConfiguration {

    private static final int DEFAULT_ON_COLOR = 0xFF4CD964;
    private static final int DEFAULT_OFF_COLOR = 0xFFDDDDDD;
    private static final float THUMB_SIZE_DP = 24;
    private static final float THUMB_MARGIN_DP = 2;

    private int mOnColor = DEFAULT_ON_COLOR;
    private int mOffColor = DEFAULT_OFF_COLOR;
    private int mThumbColor = Color.WHITE;
    private int mThumbSize;
    private int mThumbMargin;

    private SBConfiguration() {
    }

    public static SBConfiguration getDefault(float density) {
        SBConfiguration configuration = new SBConfiguration();
        configuration.mThumbSize = (int) (THUMB_SIZE_DP * density + 0.5f);
        configuration.mThumbMargin = (int) (THUMB_MARGIN_DP * density + 0.5f);
        return configuration;
    }

    public void setOnColor(int onColor) {
        mOnColor = onColor;
    }

    public int getOnColor() {
        return mOnColor;
    }

    public int getOffColor() {
        return mOffColor;
    }

    public int getThumbColor() {
        return mThumbColor;
    }

    public int getThumbSize() {
        return mThumbSize;
    }

    public int getThumbMargin() {
        return mThumbMargin;
    }
}
