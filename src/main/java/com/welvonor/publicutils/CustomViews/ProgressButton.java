/*
 * Draws a round progress indicator. It shows a shadow, then a full ring, then a progress arc, then
 * a pinned or unpinned drawable centred inside the ring. The constructor reads the styled
 * attributes with fallbacks, and the setters clamp values and call invalidate so onDraw repaints.
 * onMeasure asks for the inner size, and onDraw fits the ring within both that size and the view.
 */
package com.welvonor.publicutils.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welvonor.publicutils.R;

/**
 * A circular progress pin: a ring in the circle colour, the part progress/max of it drawn over in
 * the progress colour clockwise from the top, over a shadow drawable and around the pinned or
 * unpinned drawable. Its attributes are R.styleable.ProgressButton; the default look is
 * the ProgressButton.Pin style.
 */
public class ProgressButton extends View {

    /**
     * This is the divisor for the arc sweep in onDraw, and setMax keeps it at least 1.
     */
    private int mMax;
    private int mProgress;
    private boolean mPinned;
    /**
     * This is the size onMeasure requests, and it is also the upper bound on the ring's diameter.
     */
    private int mInnerSize;

    private Drawable mShadowDrawable;
    private Drawable mPinnedDrawable;
    private Drawable mUnpinnedDrawable;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        // Uses the theme's progressButtonStyle, and obtainStyledAttributes falls back to
        // ProgressButton.Pin when the theme sets none.
        this(context, attrs, R.attr.progressButtonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyle,
                R.style.ProgressButton_Pin);
        mMax = a.getInteger(R.styleable.ProgressButton_progressButton_max, 100);
        mProgress = a.getInteger(R.styleable.ProgressButton_progress, 0);
        mPinned = a.getBoolean(R.styleable.ProgressButton_pinned, false);
        mInnerSize = a.getDimensionPixelSize(R.styleable.ProgressButton_innerSize,
                res.getDimensionPixelSize(R.dimen.progress_inner_size));
        mCirclePaint.setColor(a.getColor(R.styleable.ProgressButton_circleColor,
                res.getColor(R.color.progress_default_circle_color)));
        mProgressPaint.setColor(a.getColor(R.styleable.ProgressButton_progressColor,
                res.getColor(R.color.progress_default_progress_color)));
        mShadowDrawable = a.getDrawable(R.styleable.ProgressButton_shadowDrawable);
        mPinnedDrawable = a.getDrawable(R.styleable.ProgressButton_pinnedDrawable);
        mUnpinnedDrawable = a.getDrawable(R.styleable.ProgressButton_unpinnedDrawable);
        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();

        // Both paints get the same stroke width, so the progress arc lies exactly over the ring.
        float ringWidth = res.getDimension(R.dimen.progress_inner_width_circle);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
    }

    public void setPinned(boolean pinned) {
        mPinned = pinned;
        invalidate();
    }

    public void setMax(int max) {
        // The progress is clamped again after the change, so progress 80 with setMax(50) becomes
        // 50.
        mMax = Math.max(1, max);
        setProgress(mProgress);
    }

    /** Kept within 0..max. */
    public void setProgress(int progress) {
        // For example, with max 100, -5 becomes 0 and 150 becomes 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = mInnerSize;
        // resolveSize keeps the inner size unless the parent demands an exact size or allows less.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(0, 0, width, height);
            mShadowDrawable.draw(canvas);
        }

        float half = mCirclePaint.getStrokeWidth() / 2;
        // Half the stroke is taken off so the stroke stays inside the bounds. With inner size 48,
        // a 60x60 view and stroke 4, the radius is 24 - 2 = 22.
        float radius = Math.min(mInnerSize, Math.min(width, height)) / 2f - half;
        float cx = width / 2f;
        float cy = height / 2f;
        mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mRingRect, mCirclePaint);
        // The arc starts at -90 degrees, which is the top, and sweeps clockwise. The float math
        // gives 25 of 100 a sweep of 90 degrees.
        canvas.drawArc(mRingRect, -90, 360f * mProgress / mMax, false, mProgressPaint);

        // The pin sits inside the ring, at its own size if that fits.
        Drawable top = mPinned ? mPinnedDrawable : mUnpinnedDrawable;
        if (top != null) {
            // The side is the larger intrinsic dimension, capped at the ring's inner diameter.
            // With radius 22 and half 2 the cap is 40.
            int side = (int) Math.min(Math.max(top.getIntrinsicWidth(), top.getIntrinsicHeight()),
                    2 * (radius - half));
            // The pin is centred on the ring's centre.
            int left = (int) (cx - side / 2f);
            int topEdge = (int) (cy - side / 2f);
            top.setBounds(left, topEdge, left + side, topEdge + side);
            top.draw(canvas);
        }
    }
}
