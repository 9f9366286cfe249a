/*
 * Draws a circular gauge in three layers: a translucent disc, then water clipped to that disc
 * whose surface height follows the stored fraction, then an optional centred percentage.
 * setPercent and setShowText only store state and call invalidate. onDraw rebuilds both paths on
 * every frame. While the fraction is strictly between 0 and 1 and the view is visible, onDraw also
 * advances the wave phase and schedules its own next frame, so the wave moves without any timer.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress gauge that fills from the bottom like rising water, with a gently moving
 * wave on top. setPercent takes 0..1; the percentage is written in the middle when setShowText
 * is on.
 */
public class MySinkingView extends View {

    /**
     * Each frame moves the wave by a fortieth of its length, so one full wave cycle takes 40 × 50
     * = 2000 ms.
     */
    private static final int WAVE_STEP_MS = 50;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCirclePath = new Path();
    private final Path mWavePath = new Path();
    private float mPercent;
    private boolean mShowText = true;
    /**
     * Horizontal phase of the wave in pixels, kept within [0, waveLength) by the modulo in onDraw.
     */
    private float mWaveOffset;

    public MySinkingView(Context context) {
        this(context, null);
    }

    public MySinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(0x66000000);
        mWaterPaint.setColor(0xCC3A9BDC);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowText(boolean showText) {
        mShowText = showText;
        invalidate();
    }

    /**
     * @param percent 0 to 1; values outside are clamped.
     */
    public void setPercent(float percent) {
        // Out-of-range values are clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        canvas.save();
        mCirclePath.reset();
        mCirclePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mCirclePath);
        // This is the y of the water surface. With radius 100, cy 100 and percent 0.25, level =
        // 100 + 100 - 50 = 150, a quarter of the way up from the bottom.
        float level = cy + radius - 2 * radius * mPercent;
        // The wave is flat when the gauge is empty or full, so no crest shows at the very bottom
        // or top of the disc.
        float amplitude = mPercent > 0f && mPercent < 1f ? radius / 12f : 0f;
        float waveLength = radius * 2;
        mWavePath.reset();
        // The path starts one wavelength left of the disc, so shifting by any offset below one
        // wavelength still covers the left edge.
        mWavePath.moveTo(cx - radius - waveLength + mWaveOffset, level);
        for (float x = cx - radius - waveLength + mWaveOffset; x < cx + radius; x += waveLength) {
            // Each pass draws one whole wavelength: a crest over its first half and a trough over
            // its second half.
            mWavePath.rQuadTo(waveLength / 4, -amplitude, waveLength / 2, 0);
            mWavePath.rQuadTo(waveLength / 4, amplitude, waveLength / 2, 0);
        }
        // Closing down to the bottom corners fills everything below the surface; the clip then
        // trims the fill to the circle.
        mWavePath.lineTo(cx + radius, cy + radius);
        mWavePath.lineTo(cx - radius - waveLength, cy + radius);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWaterPaint);
        canvas.restore();

        if (mShowText) {
            mTextPaint.setTextSize(radius / 2.5f);
            String text = Math.round(mPercent * 100) + "%";
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // text vertically on cy.
            canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }

        // Redrawing after WAVE_STEP_MS keeps the wave animating only while it can be seen and is
        // not flat.
        if (getVisibility() == VISIBLE && mPercent > 0f && mPercent < 1f) {
            mWaveOffset = (mWaveOffset + waveLength / 40) % waveLength;
            postInvalidateDelayed(WAVE_STEP_MS);
        }
    }
}
