package com.elberel.teacher.funchat.views.touchIv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view, zooms it with two fingers or a double tap
 * (1x to {@link #MAX_SCALE}x) and pans it while zoomed. Single taps and long presses still reach
 * the view's click listeners.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    /** Zoom relative to the fitted picture. */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = mScale > MIN_SCALE ? MIN_SCALE : MAX_SCALE;
                zoomBy(target / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > MIN_SCALE) {
                    mMatrix.postTranslate(-dx, -dy);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the whole picture in the view at zoom 1. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (mMatrix == null) {
            return; // called by the super constructor before the fields exist
        }
        mScale = 1f;
        mMatrix.reset();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float fit = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
            mMatrix.setScale(fit, fit);
            mMatrix.postTranslate((vw - d.getIntrinsicWidth() * fit) / 2f,
                    (vh - d.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        factor = newScale / mScale;
        mScale = newScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /** Keeps the picture over the view: centred along a side smaller than the view, else no gap. */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        float imgW = d.getIntrinsicWidth() * scale;
        float imgH = d.getIntrinsicHeight() * scale;
        float tx = mValues[Matrix.MTRANS_X];
        float ty = mValues[Matrix.MTRANS_Y];
        float newTx = fixAxis(tx, imgW, getWidth());
        float newTy = fixAxis(ty, imgH, getHeight());
        mMatrix.postTranslate(newTx - tx, newTy - ty);
    }

    private static float fixAxis(float trans, float imgSize, float viewSize) {
        if (imgSize <= viewSize) {
            return (viewSize - imgSize) / 2f;
        }
        return Math.min(0, Math.max(viewSize - imgSize, trans));
    }

    /**
     * Whether the zoomed picture can still move so as to show more on the given side: direction
     * &lt; 0 for its left part, &gt; 0 for its right part.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        Drawable d = getDrawable();
        if (d == null || mScale <= MIN_SCALE) {
            return false;
        }
        mMatrix.getValues(mValues);
        float tx = mValues[Matrix.MTRANS_X];
        float imgW = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (imgW <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return tx < -1f;
        }
        return tx + imgW > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A pinch belongs to the picture, not to a pager around it.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
