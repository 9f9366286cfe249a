/*
 * Runs a shared whiteboard. A local one-finger stroke is built as a smoothed Path, drawn on
 * DoodleView and streamed point by point to DoodleDelegate. Strokes coming back through the
 * Callback methods are rebuilt into a second Path and drawn when their last point arrives. mPage
 * is the one page shown; showPage wipes the view and asks DoodleDelegate for that page, and the
 * image, stroke and clear callbacks drop anything for another page. CallControl flags are raised
 * and lowered across onCreate/onDestroy and onResume/onPause.
 */
package com.elberel.teacher.funchat.justtalk.jusdoodle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.justtalk.mtc.CallControl;
import com.elberel.teacher.funchat.utils.ScreenUtils;

/**
 * The whiteboard of a course call: the lesson's pages as backgrounds, drawn on by both sides
 * through DoodleDelegate. Extras: PAGE_COUNT and BACKGROUND_IMAGES (one image path per page). A
 * finger draws; two fingers scroll the page. Page changes, strokes and clearing go to the peer,
 * and the peer's arrive through the DoodleDelegate.Callback methods. The screen closes on
 * ACTION_DESTORY_DOODLEACTIVITY, sent when the call's timer stops.
 */
public class DoodleActivity extends BaseActivity implements DoodleDelegate.Callback, View.OnClickListener {

    /**
     * Matched only by the receiver registered in onCreate, whose sole reaction is finish().
     */
    public static final String ACTION_DESTORY_DOODLEACTIVITY = "com.elberel.teacher.funchat.ACTION_DESTORY_DOODLEACTIVITY";

    private FrameLayout mCanvasContainer;
    private DoodleView mDoodleView;
    private TextView mPageTv;
    private BroadcastReceiver mDestroyReceiver;

    /**
     * 0 when the extra is missing; showPage then checks only the lower bound, and onClick's check
     * blocks every prev/next tap.
     */
    private int mPageCount;
    /**
     * Set only by showPage, so it can change before the canvas exists; createCanvas then shows
     * whatever page it holds.
     */
    private int mPage;
    /**
     * Pre-incremented on each ACTION_DOWN, so the first local stroke is sent as 1.
     */
    private int mSeqNo;

    private Paint mPaint;
    /**
     * Null between strokes, which is how ACTION_MOVE, ACTION_UP and scroll tell whether there is a
     * stroke to extend or send.
     */
    private Path mPath;
    private float mLastX;
    private float mLastY;
    /**
     * Stays true from a second finger's landing until the last finger lifts, so one finger left on
     * screen keeps scrolling instead of drawing.
     */
    private boolean mScrolling;
    private float mScrollLastY;

    // The stroke being replayed or received.
    private Paint mRemotePaint;
    private Path mRemotePath;
    /**
     * Set once per incoming stroke in getActionAtrr; when true, that stroke's points are ignored.
     */
    private boolean mRemoteSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doodle_activity);

        mPageCount = getIntent().getIntExtra(DoodleDelegate.PAGE_COUNT, 0);
        String[] images = getIntent().getStringArrayExtra(DoodleDelegate.BACKGROUND_IMAGES);

        mCanvasContainer = (FrameLayout) findViewById(R.id.doodle_canvas_container);
        mPageTv = (TextView) findViewById(R.id.doodle_page);
        findViewById(R.id.doodle_prev).setOnClickListener(this);
        findViewById(R.id.doodle_next).setOnClickListener(this);
        findViewById(R.id.doodle_clean).setOnClickListener(this);
        findViewById(R.id.doodle_close).setOnClickListener(this);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

        // The returned receiver is kept so onDestroy can unregister it.
        mDestroyReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this,
                new String[]{ACTION_DESTORY_DOODLEACTIVITY}, new BroadCastReceiverUtil.OnReceiveBroadcast() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                });

        // Marks that this screen exists; isDoodleActivityShowing separately tracks whether it is
        // in front.
        CallControl.getInstance().haveInDoodleActivity = true;
        // Callbacks can arrive before createCanvas runs; recvImage, getActionAtrr and
        // recvCleanAction then see a null mDoodleView and drop their work.
        DoodleDelegate.setCallback(this);
        DoodleDelegate.setBackgroundImages(images);

        // The canvas is made once the container has its width.
        mCanvasContainer.post(new Runnable() {
            @Override
            public void run() {
                createCanvas();
            }
        });
    }

    private void createCanvas() {
        int width = mCanvasContainer.getWidth();
        // An unmeasured container or a closing screen gets no canvas, and nothing retries.
        if (width <= 0 || isFinishing()) {
            return;
        }
        DoodleDelegate.setCanvas(width);
        // The same height DoodleDelegate.setCanvas works with, so both sides map points alike.
        int height = ScreenUtils.isAllScreenDevice(this) ? width * 18 / 9 : width * 16 / 9;
        mDoodleView = new DoodleView(this);
        // For width 1080 the bitmap is 1920 tall, or 2160 when isAllScreenDevice is true.
        mDoodleView.setCanvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        mDoodleView.setOnTouchListener(new DrawListener());
        mCanvasContainer.addView(mDoodleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Draws the page chosen before the view existed, such as one the peer selected meanwhile.
        showPage(mPage);
    }

    /** Shows a page: its background, then every stroke and clearing made on it so far. */
    private void showPage(int page) {
        // With mPageCount 0 any non-negative page passes, including a peer's.
        if (page < 0 || (mPageCount > 0 && page >= mPageCount)) {
            return;
        }
        mPage = page;
        // The label is 1-based: page 2 of 5 reads "3/5".
        mPageTv.setText((page + 1) + "/" + mPageCount);
        // Before createCanvas only the page number and label change; drawing waits for
        // createCanvas to call back in.
        if (mDoodleView == null) {
            return;
        }
        // Strokes and the old background are both dropped before DoodleDelegate is asked for this
        // page, so nothing of the previous page stays.
        mDoodleView.clean();
        mDoodleView.recyleImage();
        DoodleDelegate.getImageByParseSession(page);
        DoodleDelegate.getActionByParseSession(page);
        mDoodleView.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.doodle_prev || id == R.id.doodle_next) {
            // Next adds 1 and prev subtracts 1; prev on page 0 gives -1, which the bound check
            // drops.
            int page = mPage + (id == R.id.doodle_next ? 1 : -1);
            if (page >= 0 && page < mPageCount) {
                DoodleDelegate.selectPage(page);
                showPage(page);
            }
        } else if (id == R.id.doodle_clean) {
            // With no canvas there is nothing to clear, and no clean action is sent.
            if (mDoodleView != null) {
                DoodleDelegate.sendCleanAction(mPage);
                mDoodleView.clean();
            }
        } else if (id == R.id.doodle_close) {
            // Only this button and the back key call stopDoodle; the broadcast path only finishes.
            DoodleDelegate.stopDoodle();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        DoodleDelegate.stopDoodle();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallControl.getInstance().isDoodleActivityShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallControl.getInstance().isDoodleActivityShowing = false;
    }

    @Override
    protected void onDestroy() {
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(this, mDestroyReceiver);
        mDestroyReceiver = null;
        // Cleared only if it still points here, so a newer instance that registered itself stays
        // hooked up.
        if (DoodleDelegate.getCallback() == this) {
            DoodleDelegate.setCallback(null);
        }
        CallControl.getInstance().haveInDoodleActivity = false;
        if (mDoodleView != null) {
            mDoodleView.recyleImage();
        }
        super.onDestroy();
    }

    /** One finger draws and sends the stroke; two fingers scroll. */
    private class DrawListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checked before any drawing, so points from a two-finger gesture never join a stroke.
            if (event.getPointerCount() > 1 || mScrolling) {
                scroll(event);
                return true;
            }
            float x = event.getX();
            // Shifted by the view's scroll offset so the point is in bitmap coordinates, the same
            // values sent to DoodleDelegate.
            float y = event.getY() - mDoodleView.getOffsetY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPath = new Path();
                    mPath.moveTo(x, y);
                    mLastX = x;
                    mLastY = y;
                    // Each stroke follows the order createAction, setActionAttr, addActionPosition
                    // per point, then sendAction on ACTION_UP or in scroll.
                    DoodleDelegate.createAction();
                    DoodleDelegate.setActionAttr(DoodleDelegate.ACTION_DRAW, ++mSeqNo, mPage, mPaint.getStrokeWidth(),
                            mPaint.getColor());
                    DoodleDelegate.addActionPosition(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPath == null) {
                        break;
                    }
                    // The previous point is the control point and the midpoint the end. From (0,0)
                    // to (10,20) the curve ends at (5,10), leaving the rest for the next move or
                    // the final lineTo.
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    DoodleDelegate.addActionPosition(x, y);
                    mDoodleView.drawPath(mPath, mPaint);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPath == null) {
                        break;
                    }
                    // Closes the gap between the last midpoint and the lifting finger.
                    mPath.lineTo(x, y);
                    DoodleDelegate.addActionPosition(x, y);
                    mDoodleView.drawPath(mPath, mPaint);
                    DoodleDelegate.sendAction();
                    // Cleared so scroll does not send the same stroke again.
                    mPath = null;
                    break;
                default:
                    break;
            }
            return true;
        }

        private void scroll(MotionEvent event) {
            // A stroke cut short by a second finger is still sent as far as it got.
            if (mPath != null) {
                DoodleDelegate.sendAction();
                mPath = null;
            }
            switch (event.getActionMasked()) {
                // A second finger starts scrolling from its own y.
                case MotionEvent.ACTION_POINTER_DOWN:
                    mScrolling = true;
                    mScrollLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the vertical delta is used: a finger moving from y 300 to 280 passes
                    // -20 to move.
                    mDoodleView.move(event.getY() - mScrollLastY);
                    mScrollLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Tracking moves to a finger that stays, so the next delta doesn't jump. If
                    // index 0 lifts, index 1 is read, else index 0.
                    mScrollLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only the last finger's lift or a cancel ends scrolling, so the next touch
                    // can draw again.
                    mScrolling = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void recvImage(String fileName, String filePath, int pageId) {
        if (mDoodleView != null && pageId == mPage) {
            mDoodleView.setBackgroundImage(filePath);
            mDoodleView.invalidate();
        }
    }

    @Override
    public void getActionAtrr(int type, int pageId, float weight, int color) {
        // Decided once per stroke, so getActionPosition needs no page or view check.
        mRemoteSkip = mDoodleView == null || pageId != mPage;
        // Drops any unfinished earlier remote stroke.
        mRemotePath = null;
        mRemotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemotePaint.setStyle(Paint.Style.STROKE);
        mRemotePaint.setStrokeJoin(Paint.Join.ROUND);
        mRemotePaint.setStrokeCap(Paint.Cap.ROUND);
        mRemotePaint.setStrokeWidth(weight);
        mRemotePaint.setColor(color);
        if (type == DoodleDelegate.ACTION_ERASE) {
            // CLEAR makes the stroke's pixels transparent instead of painting them.
            mRemotePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    @Override
    public void getActionPosition(int intval, float x, float y, boolean endAction) {
        // A null paint means no attributes have come since the last finished stroke, so stray
        // points are ignored.
        if (mRemoteSkip || mRemotePaint == null) {
            return;
        }
        if (mRemotePath == null) {
            mRemotePath = new Path();
            mRemotePath.moveTo(x, y);
        } else {
            mRemotePath.lineTo(x, y);
        }
        // The remote stroke is drawn once, on its last point, and is made of straight segments,
        // unlike the curved local stroke.
        if (endAction) {
            mDoodleView.drawPath(mRemotePath, mRemotePaint);
            mRemotePath = null;
            mRemotePaint = null;
        }
    }

    @Override
    public void selectPageAction(int pageId) {
        // Shown without calling selectPage, so the peer's page change is not sent back to it.
        showPage(pageId);
    }

    @Override
    public void recvCleanAction(int pageId) {
        if (mDoodleView != null && pageId == mPage) {
            mDoodleView.clean();
        }
    }
}
