/*
 * Wraps the caller's adapter in HeaderAdapter, which puts one grid row before the items for each
 * header: the header in the row's first cell and blank fillers in the rest. FullWidthLayout makes
 * each header measure at the grid's inner width so it spans the row. onMeasure keeps the wrapper's
 * column count in step with the grid and refreshes the data when the count changes. Without
 * headers, the caller's adapter is used directly.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items. Each header fills a whole row, so it takes
 * getNumColumns() positions: item positions start at getHeaderViewCount() * getNumColumns().
 * Add the headers before setAdapter.
 */
public class HeaderGridView extends GridView {

    private final List<View> mHeaderViews = new ArrayList<View>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        // The list keeps the wrapper, not v. If an adapter was set while there were no headers,
        // the new header shows only after setAdapter is called again.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            // The old wrapper stops listening to its adapter, so it no longer forwards changes.
            mHeaderAdapter.mAdapter.unregisterDataSetObserver(mHeaderAdapter.mObserver);
        }
        // With no headers, or with a null adapter, positions match the caller's adapter exactly.
        if (mHeaderViews.isEmpty() || adapter == null) {
            mHeaderAdapter = null;
            super.setAdapter(adapter);
        } else {
            mHeaderAdapter = new HeaderAdapter(adapter);
            super.setAdapter(mHeaderAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A change in the column count moves every item position, so the data is refreshed.
        // columns() keeps the count at 1 or more, so the division and modulo in HeaderAdapter
        // never see zero or a negative number.
        if (mHeaderAdapter != null && mHeaderAdapter.mNumColumns != columns()) {
            mHeaderAdapter.mNumColumns = columns();
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** Measures its content at the grid's full inner width, spilling over the row's other cells. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell width GridView offers is ignored; the header gets exactly the grid's
            // measured width minus its horizontal padding.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts each header in the first cell of its row and an invisible cell of the same height in
     * the row's other cells, then the wrapped adapter's items.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private DataSetObserver mObserver;
        int mNumColumns = columns();

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter are passed on, so the grid redraws with the header
            // offset applied.
            adapter.registerDataSetObserver(mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * For example, 2 headers and 3 columns give 6 header cells, so wrapped item 0 sits at
         * position 6.
         */
        private int headerCells() {
            return mHeaderViews.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The extra type, numbered just past the wrapped adapter's types, is used for the
            // blank fillers, so they are recycled only among themselves.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Within a header row, column 0 is the header and the other columns are fillers. With
            // 3 columns, position 4 is a filler in the second header row.
            if (position < headerCells()) {
                // Headers are not recycled; each one is its own view.
                return position % mNumColumns == 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getViewTypeCount();
            }
            return mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = mHeaderViews.get(position / mNumColumns);
                if (position % mNumColumns == 0) {
                    return header;
                }
                // A recycled filler is reused. Its minimum height follows the header's current
                // height, which stays 0 until the header has been laid out.
                View blank = convertView != null ? convertView : new View(parent.getContext());
                blank.setVisibility(View.INVISIBLE);
                blank.setMinimumHeight(header.getHeight());
                return blank;
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
