// Stand-in for the kankan wheel widget library, which can't be had here: a working replacement
// written from the app's callers (views/Select*ViewHelper).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker: the adapter's rows scroll past a band in the middle, and the row in the band
 * is the current item. Dragging and flinging move it; when the wheel stops, the nearest row
 * settles into the band.
 */
public class WheelView extends View {
    /**
     * This stub always shows five rows, and there is no setter to change the count. Kankan's
     * WheelView has one: setVisibleItems changes the number of rows shown, with five as the
     * default.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int MODE_NONE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_JUSTIFY = 2;

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int itemHeight;
    /** How far the rows are moved up from the rest position of the current item, in pixels. */
    private float scrollOffset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int scrollMode = MODE_NONE;
    private int lastScrollerY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                scrollMode = MODE_NONE;
                int count = getItemsCount();
                if (currentItem >= count) {
                    changeCurrentItem(count - 1);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                scrollMode = MODE_FLING;
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        itemHeight = 0;
        scroller.forceFinished(true);
        scrollMode = MODE_NONE;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves the wheel to index, kept within the adapter's rows. The move is made at once, animated
     * or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scroller.forceFinished(true);
        scrollMode = MODE_NONE;
        scrollOffset = 0;
        // In this stub, the animated flag is ignored and an index outside the rows is clamped to
        // the first or last row. Kankan's WheelView behaves differently: it scrolls to the item
        // when animated is true, and on a wheel that is not cyclic it leaves the current item
        // unchanged for an out-of-range index.
        changeCurrentItem(Math.max(0, Math.min(count - 1, index)));
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = adapter.getItem(0, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    private void scrollBy(float dy) {
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        scrollOffset += dy;
        while (scrollOffset >= h / 2f && currentItem < count - 1) {
            scrollOffset -= h;
            changeCurrentItem(currentItem + 1);
        }
        while (scrollOffset <= -h / 2f && currentItem > 0) {
            scrollOffset += h;
            changeCurrentItem(currentItem - 1);
        }
        // No scrolling past the first or the last row.
        if ((currentItem >= count - 1 && scrollOffset > 0) || (currentItem <= 0 && scrollOffset < 0)) {
            scrollOffset = 0;
            if (scrollMode == MODE_FLING) {
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    /** Settles the nearest row into the band. */
    private void justify() {
        if (Math.round(scrollOffset) == 0) {
            scrollOffset = 0;
            scrollMode = MODE_NONE;
            invalidate();
            return;
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -Math.round(scrollOffset), 200);
        scrollMode = MODE_JUSTIFY;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scrollMode == MODE_NONE) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidateOnAnimation();
        } else if (scrollMode == MODE_FLING) {
            justify();
        } else {
            scrollOffset = 0;
            scrollMode = MODE_NONE;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollMode != MODE_FLING) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (80 * density), widthMeasureSpec);
        int h = getItemHeight();
        int height = resolveSize(h > 0 ? h * VISIBLE_ITEMS : (int) (200 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        float bandTop = (getHeight() - h) / 2f;
        int half = getHeight() / h / 2 + 2;
        int poolSize = 2 * half + 1;
        while (itemViews.size() < poolSize) {
            itemViews.add(null);
        }
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            int slot = ((i % poolSize) + poolSize) % poolSize;
            View view = adapter.getItem(i, itemViews.get(slot), null);
            itemViews.set(slot, view);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, bandTop + (i - currentItem) * h - scrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        drawSelectionLines(canvas, bandTop, bandTop + h);
    }

    /** Draws the lines above and below the middle band. */
    protected void drawSelectionLines(Canvas canvas, float top, float bottom) {
        // This stub draws only two grey lines around the middle band. Kankan's WheelView instead
        // draws a centre drawable over the band and gradient shadows at the top and bottom.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
