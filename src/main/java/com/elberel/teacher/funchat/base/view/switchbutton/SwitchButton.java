/*
 * Draws a pill-shaped switch itself and slides the thumb without an animator object. setChecked
 * only asks for a redraw; each onDraw then moves mProgress one step toward the checked state and
 * schedules another frame until it gets there. So the drawn thumb lags the checked state for a few
 * frames, and the configuration sets both the measured size and the drawing colours.
 */
package com.elberel.teacher.funchat.base.view.switchbutton;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it (and tells the
 * OnCheckedChangeListener); the thumb slides to its new side. Colours and sizes come from an
 * {@link SBConfiguration}.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Share of the full travel covered per frame: from 0 the thumb reads 0.15, 0.30 up to 0.90,
     * then clamps to 1, so a full slide takes seven frames.
     */
    private static final float STEP = 0.15f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private SBConfiguration mConfiguration;
    /** Thumb position: 0 on the off side, 1 on the on side. */
    private float mProgress;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConfiguration = SBConfiguration.getDefault(getResources().getDisplayMetrics().density);
        setClickable(true);
        setBackgroundDrawable(null);
        setButtonDrawable(null);
        // Starts at the resting position for the initial state, so the first draw shows no slide.
        mProgress = isChecked() ? 1f : 0f;
    }

    public void setConfiguration(SBConfiguration configuration) {
        if (configuration != null) {
            mConfiguration = configuration;
            requestLayout();
            invalidate();
        }
    }

    public SBConfiguration getConfiguration() {
        return mConfiguration;
    }

    @Override
    public void setChecked(boolean checked) {
        // Worked out before super.setChecked, since afterwards isChecked already equals checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thumb = mConfiguration == null ? 0 : mConfiguration.getThumbSize();
        int margin = mConfiguration == null ? 0 : mConfiguration.getThumbMargin();
        // Room for two thumbs side by side plus margins: at density 2 the defaults give 2*48 + 2*4
        // = 104 px wide and 48 + 2*4 = 56 px high, before padding.
        int width = thumb * 2 + margin * 2 + getPaddingLeft() + getPaddingRight();
        int height = thumb + margin * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float target = isChecked() ? 1f : 0f;
        if (mProgress != target) {
            // Clamped so a step never overshoots: at 0.9 heading for 1 it lands on 1, and the next
            // frame finds no difference and stops posting frames.
            mProgress = target > mProgress ? Math.min(target, mProgress + STEP)
                    : Math.max(target, mProgress - STEP);
            postInvalidateOnAnimation();
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        mRect.set(left, top, right, bottom);
        int trackColor = (Integer) mEvaluator.evaluate(mProgress, mConfiguration.getOffColor(),
                mConfiguration.getOnColor());
        if (!isEnabled()) {
            trackColor = (trackColor & 0x00FFFFFF) | 0x80000000;
        }
        mPaint.setColor(trackColor);
        canvas.drawRoundRect(mRect, height / 2, height / 2, mPaint);

        float margin = mConfiguration.getThumbMargin();
        // The thumb sits inside the track with the margin on every side, and its centre runs from
        // startX to endX. For 104 by 56 with margin 4 the radius is 24 and the centre x runs from
        // 28 to 76, so it is 52 at progress 0.5.
        float radius = height / 2 - margin;
        float startX = left + margin + radius;
        float endX = right - margin - radius;
        mPaint.setColor(mConfiguration.getThumbColor());
        canvas.drawCircle(startX + (endX - startX) * mProgress, top + height / 2, radius, mPaint);
    }
}
