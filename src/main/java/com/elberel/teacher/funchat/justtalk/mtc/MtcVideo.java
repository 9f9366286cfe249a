/*
 * Positions and sizes a small floating video view inside a RelativeLayout and lets the user drag
 * it within the screen. calcSmallViewRect works out the default rectangle from the screen width
 * and keeps its size in static fields. OnTouchMoveListener reads that size, together with the
 * screen size given through setScreenWidth and setScreenHeight, to keep drags inside the screen.
 * getViewRect and setViewRect convert between ST_MTC_RECT and RelativeLayout margins plus size.
 * Drags stay inside the screen only once all four static values are nonzero, so calcSmallViewRect
 * and both setters must run before dragging is bounded.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvabex.cloud.lemon.ST_MTC_RECT;

public class MtcVideo {

    private static final String TAG = "MtcVideo";
    /**
     * Size of the last rectangle from calcSmallViewRect; a zero in either one switches off drag
     * clamping in OnTouchMoveListener.
     */
    private static int mIWidth = 0, mIHeight = 0;
    /**
     * Screen bounds used for clamping; they stay zero, and clamping stays off, until the setters
     * are called.
     */
    private static int mScreenWidth = 0, mScreenHeight = 0;

    public static int sMode;

    public static void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public static void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    /**
     * Width is 26% of screenWidth, height is 1.48 times that width, x is 72% of screenWidth and y
     * is marginTopDp as given, because ySize stays 0. Example: screenWidth 1000 gives w 260, h 384
     * (384.8 truncated) and x 720. A non-positive video dimension yields a zero-sized rectangle at
     * the same x.
     */
    public static ST_MTC_RECT calcSmallViewRect(int videoWidth, int videoHeight, int screenWidth, int marginTopDp) {
        int w = 0, h = 0;
        int marginTopMsize = marginTopDp;
        int xSize = screenWidth, ySize = 0;
        if (videoWidth <= 0 || videoHeight <= 0) {
            w = h = 0;
        } else {
            xSize = (int) (screenWidth * 0.26);
            w = xSize;
            h = (int) (xSize * 1.48);
        }
        ST_MTC_RECT rect = new ST_MTC_RECT();
        rect.setIX((int) (screenWidth * 0.72));
        rect.setIY(marginTopMsize + ySize);
        rect.setIWidth(w);
        rect.setIHeight(h);

        // Overwriting the shared size here also means a zero-sized result turns drag clamping off.
        mIWidth = w;
        mIHeight = h;
        return rect;
    }

    /**
     * The cast requires the view to already have RelativeLayout.LayoutParams, otherwise a
     * ClassCastException is thrown; width and height can come back as the MATCH_PARENT or
     * WRAP_CONTENT constants.
     */
    public static ST_MTC_RECT getViewRect(View view) {
        ST_MTC_RECT rect = new ST_MTC_RECT();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        RelativeLayout.LayoutParams relaLp = (RelativeLayout.LayoutParams) lp;
        rect.setIX(relaLp.leftMargin);
        rect.setIY(relaLp.topMargin);
        rect.setIWidth(relaLp.width);
        rect.setIHeight(relaLp.height);
        return rect;
    }

    /**
     * A fresh LayoutParams replaces any rules or other margins the view had; with a null view
     * nothing is applied.
     */
    public static void setViewRect(View view, ST_MTC_RECT rect) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.getIWidth(), rect.getIHeight());
        lp.leftMargin = rect.getIX();
        lp.topMargin = rect.getIY();
        if (view != null) {
            view.setLayoutParams(lp);
        }
    }

    /**
     * Holds per-gesture state: the offset between the finger's raw screen position and the view's
     * margins, taken at ACTION_DOWN, and the time the touch began.
     */
    public static class OnTouchMoveListener implements View.OnTouchListener {
        int offsetX = 0;
        int offsetY = 0;
        long startTimeStamp = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int nowX = (int) event.getRawX();
            int nowY = (int) event.getRawY();
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Returning false leaves the event unconsumed for views not laid out in a
            // RelativeLayout.
            if (!(lp instanceof RelativeLayout.LayoutParams)) {
                return false;
            }
            RelativeLayout.LayoutParams relaLp = (RelativeLayout.LayoutParams) lp;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startTimeStamp = System.currentTimeMillis();
                    // Example: leftMargin 720 and rawX 800 give offsetX -80, so a move to rawX 850
                    // puts the view at leftMargin 770.
                    offsetX = relaLp.leftMargin - nowX;
                    offsetY = relaLp.topMargin - nowY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveToX = nowX + offsetX;
                    int moveToY = nowY + offsetY;
                    // The right and bottom edges are clamped first and the left and top edges
                    // last, so a view larger than the screen ends up pinned at 0.
                    if (mScreenWidth != 0 && mScreenHeight != 0 && mIWidth != 0 && mIHeight != 0) {
                        if (moveToX + mIWidth > mScreenWidth) {
                            moveToX = mScreenWidth - mIWidth;
                        }
                        if (moveToY + mIHeight > mScreenHeight) {
                            moveToY = mScreenHeight - mIHeight;
                        }
                        if (moveToX < 0) moveToX = 0;
                        if (moveToY < 0) moveToY = 0;
                    }

                    relaLp.leftMargin = moveToX;
                    relaLp.topMargin = moveToY;
                    v.setLayoutParams(relaLp);
                    break;
                case MotionEvent.ACTION_UP:
                    long nowTimeStamp = System.currentTimeMillis();
                    // A tap must last under 200 ms and end with the finger within 5 px of where it
                    // maps to the current margins. If so, it counts as a click, the view is
                    // snapped to the clamped position and the offsets are reset.
                    if (nowTimeStamp - startTimeStamp < 200
                            && Math.abs(relaLp.leftMargin - nowX - offsetX) < 5
                            && Math.abs(relaLp.topMargin - nowY - offsetY) < 5) {
                        v.performClick();
                        int moveTo_X = nowX + offsetX;
                        int moveTo_Y = nowY + offsetY;
                        if (mScreenWidth != 0 && mScreenHeight != 0 && mIWidth != 0 && mIHeight != 0) {
                            if (moveTo_X + mIWidth > mScreenWidth) {
                                moveTo_X = mScreenWidth - mIWidth;
                            }
                            if (moveTo_Y + mIHeight > mScreenHeight) {
                                moveTo_Y = mScreenHeight - mIHeight;
                            }
                            if (moveTo_X < 0) moveTo_X = 0;
                            if (moveTo_Y < 0) moveTo_Y = 0;
                        }

                        relaLp.leftMargin = moveTo_X;
                        relaLp.topMargin = moveTo_Y;
                        v.setLayoutParams(relaLp);
                        offsetX = offsetY = 0;
                    }
                    break;
            }
            // Consuming every event keeps the view from seeing its own touch events, which is why
            // a tap is turned into a click with performClick here.
            return true;
        }
    }
}
