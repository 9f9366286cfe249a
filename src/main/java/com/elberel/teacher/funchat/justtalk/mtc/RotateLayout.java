/*
 * Shows a single child rotated by a multiple of 90 degrees. setOrientation normalises the angle
 * and requests a new layout. For quarter turns onMeasure swaps the measure specs, so the child is
 * sized for the rotated space. onLayout then centres the child and applies the rotation. Only the
 * first child is measured and laid out.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and shows it turned by 0, 90, 180 or 270 degrees. For a quarter turn the child
 * is measured with width and height swapped, so a text laid along a side fits that side.
 */
public class RotateLayout extends ViewGroup implements Rotatable {

    /**
     * Always within 0..359 once set; both the quarter-turn test and the rotation in onLayout read
     * it.
     */
    private int mOrientation;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Brings any angle into 0..359: -90 gives ((-90 % 360) + 360) % 360 = 270, and 450 gives
        // 90.
        orientation = ((orientation % 360) + 360) % 360;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }

    private boolean isQuarterTurn() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        if (isQuarterTurn()) {
            // The specs are swapped: in a 100x400 slot the child may be up to 400 wide and 100
            // high.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            // The child's height becomes this layout's width and its width the height, each
            // resolved against the original spec, so the layout takes the rotated size.
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int width = r - l;
        int height = b - t;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // The child is laid out centred, then turned about its centre.
        int left = (width - childWidth) / 2;
        // Centring uses the unrotated size: a 400x100 child in a 100x400 layout gets left -150 and
        // top 150, with its centre at 50, 200, the layout's centre; turning it about that centre
        // fits it to the bounds.
        int top = (height - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        // Negated, so setOrientation(90) turns the child 90 degrees counterclockwise on screen.
        child.setRotation(-mOrientation);
    }
}
