/*
 * Turns touches on the video view into zoom and tap actions. onTouch hands every event to both
 * detectors. The scale detector feeds setScale with the running product of pinch factors, while
 * the gesture detector resets the zoom on a double tap or passes a confirmed single tap to the
 * callback. mScale is the one shared state, and setScale clamps it whether or not a view is still
 * held. After unregisterReceiver the scale is still tracked, but no view is moved.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

/**
 * Touch handling for the large video view: a pinch zooms the view (1 to 4 times, about the
 * fingers), a double tap zooms back out, and a single tap goes to the callback.
 */
public class MagnifierListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;

    public interface Callback {
        void tapGesture();
    }

    private SurfaceView mView;
    private Callback mCallback;
    /**
     * Current zoom factor, kept within 1 to MAX_SCALE by setScale.
     */
    private float mScale = 1f;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public MagnifierListener(Context context, int sessId, SurfaceView view) {
        mView = view;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mCallback != null) {
                    mCallback.tapGesture();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(1f, 0, 0);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so multiplying it into
                // mScale adds up the whole pinch: from 2, a factor of 1.5 gives 3, and a further
                // 1.5 gives 4.5, clamped to 4.
                setScale(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Lets go of the view, zoomed back out. */
    public void unregisterReceiver() {
        setScale(1f, 0, 0);
        mView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumed, so both detectors see the whole gesture, including the down and up
        // events around it.
        return true;
    }

    private void setScale(float scale, float focusX, float focusY) {
        // Clamped and stored first, so the scale stays current even when no view is attached.
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        if (mView == null) {
            return;
        }
        // At 1x the pivot has no visible effect, so the given focus is replaced by the view's
        // centre; the double tap and unregisterReceiver pass 0, 0.
        if (mScale == 1f) {
            focusX = mView.getWidth() / 2f;
            focusY = mView.getHeight() / 2f;
        }
        mView.setPivotX(focusX);
        mView.setPivotY(focusY);
        mView.setScaleX(mScale);
        mView.setScaleY(mScale);
    }
}
