/*
 * Shows a ListView inside a FrameLayout, with a separate pinned header view layered on top while
 * headers are sticky. AdapterWrapper wraps each row from the StickyListHeadersAdapter in a
 * WrapperView. It adds a header above any row whose header id differs from the previous row's. On
 * every scroll, updateStickyHeader reads the first visible row's header id, builds or reuses the
 * pinned header view, and slides it up as the next section's header reaches it. mPullLoadEnable
 * and mPullLoading gate startLoadMore, so only one load request is outstanding until
 * setPullLoadEnable or stopLoadMore resets them.
 */
package com.elberel.teacher.funchat.base.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are grouped under section headers from a {@link StickyListHeadersAdapter}:
 * a header is shown above the first row of each section (rows with the same header id in a
 * row form a section). With sticky headers on, the current section's header stays pinned at the
 * top while its rows scroll under it. A load-more footer asks the {@link LoadMoreListener} for
 * the next page when the list is scrolled to its end or the footer is tapped;
 * setPullLoadEnable or stopLoadMore ends the wait.
 */
public class StickyListHeadersListView extends FrameLayout {

    /** The list itself; its first child is the top row on screen. */
    public ListView mList;

    /**
     * Null until setAdapter receives a non-null adapter; updateStickyHeader does nothing while it
     * is null.
     */
    private AdapterWrapper mAdapter;
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;
    private int mStickyHeaderTopOffset;
    /**
     * The pinned header, a child of this FrameLayout drawn above mList, or null when none is
     * shown.
     */
    private View mStickyHeader;
    /**
     * Header id of the section mStickyHeader shows. -1 marks it stale, so the next update fetches
     * the header view again; an adapter id of -1 would match it.
     */
    private long mStickyHeaderId = -1;
    /**
     * The caller's scroll listener. mList's own listener is ScrollListener, which forwards each
     * event to this one.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    private LoadMoreListener mLoadMoreListener;
    private View mFooterContent;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    /**
     * True while the footer is shown and may start a load.
     */
    private boolean mPullLoadEnable;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable; blocks a second request.
     */
    private boolean mPullLoading;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mList.setDividerHeight(0);
        // Set on the inner list directly. setOnScrollListener on this view only stores the
        // caller's listener for ScrollListener to call, so the sticky header keeps updating
        // whatever the caller sets.
        mList.setOnScrollListener(new ScrollListener());
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The footer is always in the list; only its content shows or hides.
        View footer = LayoutInflater.from(context).inflate(R.layout.sticky_list_footer, mList, false);
        mFooterContent = footer.findViewById(R.id.load_more_content);
        mFooterText = (TextView) footer.findViewById(R.id.load_more_text);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.load_more_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added before any adapter is set and marked not selectable, so taps reach only
        // mFooterContent's click listener.
        mList.addFooterView(footer, null, false);
        // Starts hidden and idle until a caller enables loading.
        setPullLoadEnable(false);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The list gets the wrapper, not the caller's adapter. Each call creates a new wrapper
        // that registers its own observer on the delegate.
        mAdapter = adapter == null ? null : new AdapterWrapper(adapter);
        mList.setAdapter(mAdapter);
        // Drops the old adapter's pinned header; the next scroll builds a new one.
        clearStickyHeader();
    }

    /**
     * Header views come before the adapter rows in the list, which is why updateStickyHeader
     * subtracts getHeaderViewsCount.
     */
    public void addHeaderView(View v) {
        mList.addHeaderView(v);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        if (!areHeadersSticky) {
            clearStickyHeader();
        } else {
            updateStickyHeader();
        }
    }

    /**
     * Whether rows scroll under the pinned header (true) or stop at its lower edge (false).
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        // Only the padding changes. With false, the list's top padding becomes the header height
        // plus the offset.
        updateListPadding();
    }

    /** Distance in pixels from the top of the view to the pinned header. */
    public void setStickyHeaderTopOffset(int offset) {
        mStickyHeaderTopOffset = offset;
        updateStickyHeader();
    }

    public void setLoadMoreLinster(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Enabling or disabling also ends any load in progress.
        mPullLoading = false;
        if (enable) {
            mFooterContent.setVisibility(View.VISIBLE);
            showFooterIdle();
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void stopLoadMore() {
        // Does nothing when no load is running, so extra calls are harmless.
        if (mPullLoading) {
            mPullLoading = false;
            showFooterIdle();
        }
    }

    private void showFooterIdle() {
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText(R.string.load_more);
    }

    private void startLoadMore() {
        // A footer tap and a scroll to the end can both fire; the flag lets only the first through
        // until the load is stopped.
        if (!mPullLoadEnable || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.loading);
        // The footer shows loading even without a listener, and stays that way until stopLoadMore.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    private void clearStickyHeader() {
        if (mStickyHeader != null) {
            removeView(mStickyHeader);
            mStickyHeader = null;
        }
        // Reset so the next update builds the header again even if its id is unchanged.
        mStickyHeaderId = -1;
        updateListPadding();
    }

    private void updateListPadding() {
        // The list is padded only when rows must stop under a shown header. For example, a 48 px
        // header with an offset of 10 gives a top padding of 58; otherwise the padding is 0.
        int top = !mDrawingListUnderStickyHeader && mStickyHeader != null
                ? mStickyHeader.getMeasuredHeight() + mStickyHeaderTopOffset : 0;
        // Skips setPadding when nothing changed, since it would request a layout on every scroll.
        if (mList.getPaddingTop() != top) {
            mList.setPadding(mList.getPaddingLeft(), top, mList.getPaddingRight(), mList.getPaddingBottom());
        }
    }

    /** Pins the header of the first row's section, pushed up by the next section's header. */
    private void updateStickyHeader() {
        // With no children there is no first row to read a header from, so the current header
        // stays as it is.
        if (!mAreHeadersSticky || mAdapter == null || mList.getChildCount() == 0) {
            return;
        }
        // List header views and the footer fall outside the adapter's range, so no header is
        // pinned while one of them is the first visible row.
        int position = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            clearStickyHeader();
            return;
        }
        long headerId = mAdapter.mDelegate.getHeaderId(position);
        // The header view is fetched only when the section changes or none is shown; within a
        // section, only its position moves.
        if (mStickyHeader == null || headerId != mStickyHeaderId) {
            // The old pinned view is offered for reuse. If the adapter returns it, the view stays
            // in place and only its content changes.
            View header = mAdapter.mDelegate.getHeaderView(position, mStickyHeader, this);
            if (header != mStickyHeader) {
                if (mStickyHeader != null) {
                    removeView(mStickyHeader);
                }
                mStickyHeader = header;
                addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mStickyHeaderId = headerId;
            // Measured by hand so its height is known now, before the next layout pass, for the
            // padding and push-up math. The width matches this view, and the height is left free.
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            updateListPadding();
        }
        // Child 0 is the first row, whose section the pinned header already stands for, so the
        // search for the next header starts at child 1.
        int headerHeight = mStickyHeader.getMeasuredHeight();
        int top = mStickyHeaderTopOffset;
        // The next section's header pushes the pinned one up as it arrives.
        for (int i = 1; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            if (child instanceof WrapperView && ((WrapperView) child).mHeader != null) {
                int nextTop = child.getTop();
                // Only the first row below that has a header is examined. For example, with offset
                // 0, a 48 px header and the next header's top at 30: 30 < 48, so top = min(0, 30 -
                // 48) = -18, and the pinned header slides 18 px up. With the next top at 60, it
                // stays at 0.
                if (nextTop < top + headerHeight) {
                    top = Math.min(top, nextTop - headerHeight);
                }
                break;
            }
        }
        // Translation moves the header without a relayout, so it can follow every scroll frame.
        mStickyHeader.setTranslationY(top);
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes header and footer views, so the last position is the footer. The
            // load starts once scrolling comes to rest with the footer on screen.
            if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                startLoadMore();
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Runs before the caller's listener, so the header is placed for this frame whatever
            // the caller does.
            updateStickyHeader();
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /** A row with its section header above it, or none. */
    private static class WrapperView extends LinearLayout {
        /**
         * The delegate's row view, always present after update.
         */
        View mItem;
        /**
         * The section header above the row, or null; updateStickyHeader looks for the first child
         * that has one.
         */
        View mHeader;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View item, View header) {
            if (mItem != item) {
                if (mItem != null) {
                    removeView(mItem);
                }
                // A view recycled by the delegate may still sit in another wrapper; it has to
                // leave that parent first, because addView throws for a view that already has one.
                detach(item);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                mItem = item;
            }
            if (mHeader != header) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                if (header != null) {
                    detach(header);
                    // Index 0 keeps the header above the row.
                    addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                mHeader = header;
            }
        }

        private static void detach(View v) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    /** Wraps each row of the delegate in a WrapperView, with a header where a section starts. */
    private class AdapterWrapper extends BaseAdapter {
        final StickyListHeadersAdapter mDelegate;
        /**
         * Headers taken from wrappers whose row no longer starts a section; they are handed back
         * out when another row needs a header.
         */
        private final List<View> mHeaderCache = new ArrayList<View>();

        AdapterWrapper(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The list rebuilds the row headers. The pinned header is marked stale, so the
                    // next update refreshes it.
                    notifyDataSetChanged();
                    mStickyHeaderId = -1;
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                    clearStickyHeader();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // The wrapper reports the delegate's view types, so a recycled WrapperView holds an
            // inner row of the type the delegate expects.
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        private boolean startsSection(int position) {
            // A section starts at row 0 or wherever the header id differs from the row above. For
            // example, ids 1, 1, 2, 2 give sections starting at rows 0 and 2.
            return position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView wrapper = convertView instanceof WrapperView
                    ? (WrapperView) convertView : new WrapperView(parent.getContext());
            // The wrapper's previous row view is passed to the delegate as its convertView for
            // reuse.
            View item = mDelegate.getView(position, wrapper.mItem, wrapper);
            View header = null;
            if (startsSection(position)) {
                // Reuses the header already in this wrapper first, then one from the cache; with
                // neither, the delegate creates a new one.
                View convertHeader = wrapper.mHeader != null ? wrapper.mHeader
                        : (mHeaderCache.isEmpty() ? null : mHeaderCache.remove(0));
                header = mDelegate.getHeaderView(position, convertHeader, wrapper);
            } else if (wrapper.mHeader != null) {
                // This row no longer needs its header, so the header goes to the cache; update
                // below removes it from the wrapper because header is null.
                mHeaderCache.add(wrapper.mHeader);
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }

    /**
     * Called from the footer's click or from scrolling to the end. The listener must end the load
     * with stopLoadMore or setPullLoadEnable, or the footer stays in its loading state.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
