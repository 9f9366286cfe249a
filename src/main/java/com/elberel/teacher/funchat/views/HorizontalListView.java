/*
 * Lays out only the children that overlap the view, in a row at a horizontal scroll position. A
 * GestureDetector's listener changes mNextX directly for drags, or starts the Scroller for flings,
 * and then requests layout. onLayout clamps mNextX, shifts the children by the difference from
 * mCurrentX, drops those pushed past either edge into per-type recycle lists, adds new ones on the
 * open side, and stores mNextX as mCurrentX. A pass with more to do posts another layout request.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list laid out from left to right that scrolls and flings sideways. Rows are recycled by view
 * type as they leave the screen. Taps go to the item click listener, long presses to the item long
 * click listener, and scroll state changes to {@link OnScrollStateChangedListener}.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition;
    /** Left edge of the first child, relative to the view (0 or less). */
    private int mDisplayOffset;
    /** Scroll position asked for and the one laid out, in pixels from the start. */
    private int mNextX;
    private int mCurrentX;
    /** The largest scroll position; known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Recycle lists indexed by view type, grown on demand by recycleBin. Views of negative types
     * are never stored.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    private OnScrollStateChangedListener mOnScrollStateChangedListener;
    private OnScrollStateChangedListener.ScrollState mScrollState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Posted from onLayout to ask for the next pass after the current one returns, so a fling or
     * an end correction continues over several passes.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change only sets a flag, and onLayout rebuilds the children at the current scroll
            // position. An invalidation instead goes back to the first item.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at the first item with empty recycle lists.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position comes first (as far as the end of the list allows).
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // The target is the position times the first child's width, so it is exact only when every
        // item has that width. For example, position 5 with 120-pixel items gives 600, then capped
        // at mMaxX. With no children the list scrolls to 0.
        int x = 0;
        View sample = getChildCount() > 0 ? getChildAt(0) : null;
        if (sample != null) {
            x = position * sample.getMeasuredWidth();
        }
        mScroller.forceFinished(true);
        mNextX = Math.min(x, mMaxX);
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return getChildCount() == 0 ? -1 : mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    private synchronized void reset() {
        mFirstPosition = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRecycled.clear();
    }

    private LinkedList<View> recycleBin(int type) {
        while (mRecycled.size() <= type) {
            mRecycled.add(new LinkedList<View>());
        }
        return mRecycled.get(type);
    }

    /**
     * The type comes from the adapter at the child's position. Negative types, such as
     * IGNORE_ITEM_VIEW_TYPE, are dropped rather than reused.
     */
    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0) {
            recycleBin(type).offer(child);
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convert = type >= 0 ? recycleBin(type).poll() : null;
        return mAdapter.getView(position, convert, this);
    }

    /**
     * Each child is measured to the full inner height and, unless its params give a fixed width,
     * to at most the list's width. An index of -1 appends on the right; 0 inserts on the left.
     */
    private void addAndMeasure(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // reset drops all children, sets mFirstPosition and mCurrentX to 0 and forgets mMaxX.
        // Setting mNextX to oldX then turns the old offset into a scroll from zero, which
        // fillListRight lays out from item 0.
        if (mDataChanged || changed) {
            // Rebuild the children at the same scroll position.
            int oldX = mCurrentX;
            reset();
            mNextX = oldX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping at either end also stops the scroller, so a fling does not keep running against
        // the edge.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far children move on screen. Scrolling from mCurrentX 100 to mNextX 130 gives
        // a dx of -30, so every child's left edge drops by 30.
        int dx = mCurrentX - mNextX;
        // Removing and filling test the edges as they will be after the shift by dx. positionItems
        // then applies the shift to mDisplayOffset and places every child.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // A long jump lays out rows it passes over; drop those now off screen.
        removeNonVisibleItems(0);
        mCurrentX = mNextX;

        // fillListRight may have lowered mMaxX during this pass, after the clamp above ran with
        // the old value.
        if (mCurrentX > mMaxX) {
            // The end came into view only now: move back to it.
            mNextX = mMaxX;
            post(mRequestLayout);
        } else if (!mScroller.isFinished()) {
            post(mRequestLayout);
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void fillList(int dx) {
        // With no child left, the next one starts where the removed ones ended.
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mDisplayOffset;
        fillListRight(edge, dx);
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : mDisplayOffset;
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        int next = mFirstPosition + getChildCount();
        // Items are added while the unshifted right edge plus dx is still short of the width. For
        // example, width 480, edge 400 and dx -100 give 300, so one more item is added.
        while (rightEdge + dx < getWidth() && next < mAdapter.getCount()) {
            View child = obtainView(next);
            addAndMeasure(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (next == mAdapter.getCount() - 1) {
                // Once the last item is placed, its right edge fixes the end: mCurrentX +
                // rightEdge - width is how far the list must scroll for that edge to meet the
                // view's right side. With mCurrentX 100, edge 900 and width 480, that is 520. A
                // list shorter than the view gets 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            next++;
        }
        // An empty adapter adds nothing, so the end is set to 0 here.
        if (mAdapter.getCount() == 0) {
            mMaxX = 0;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Items are prepended while the shifted left edge is still past 0. mDisplayOffset moves
        // left by each new width, so it keeps marking the first child's left edge.
        while (leftEdge + dx > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            View child = obtainView(mFirstPosition);
            addAndMeasure(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child leaves when its shifted right edge is at or left of 0. Its width moves
        // mDisplayOffset right, and mFirstPosition steps up to the next child.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            recycle(mFirstPosition, child);
            removeViewInLayout(child);
            mFirstPosition++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // A child whose shifted left edge is at or past the width leaves the right end;
        // mFirstPosition stays unchanged.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycle(mFirstPosition + getChildCount() - 1, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // The shift is applied once here. Every child is then placed side by side from
        // mDisplayOffset, using its measured size and the top padding.
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
            left += width;
        }
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, then the gesture detector. The result is true if either
        // one used it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        int action = ev.getAction();
        // The detector runs before this check, so an up that starts a fling has already set
        // SCROLL_STATE_FLING here and is not cut to idle.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling at once. Returning true lets the detector go on to
            // report scroll, fling and tap events.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once dragging starts, parent views are asked not to take over the touch events.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is the finger's movement reversed: dragging left gives a positive value,
            // which moves toward later items.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated for the same reason, and the fling is bounded to 0..mMaxX.
            // While mMaxX is still Integer.MAX_VALUE, only the lower bound limits it.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // childIndexAt tests the children's hit rectangles in view coordinates. The adapter
            // position is mFirstPosition plus the child index.
            int index = childIndexAt(e);
            if (index >= 0) {
                int position = mFirstPosition + index;
                View child = getChildAt(index);
                if (getOnItemClickListener() != null) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
                            mAdapter.getItemId(position));
                }
                if (getOnItemSelectedListener() != null) {
                    getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child,
                            position, mAdapter.getItemId(position));
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e);
            if (index >= 0 && getOnItemLongClickListener() != null) {
                int position = mFirstPosition + index;
                getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
                        getChildAt(index), position, mAdapter.getItemId(position));
            }
        }
    }

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
