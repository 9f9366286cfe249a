/*
 * Lays out all of a ListAdapter's rows as children of a vertical LinearLayout, with no recycling
 * or scrolling of its own. setAdapter swaps the registered DataSetObserver and rebuilds the rows.
 * Any later change or invalidation of the adapter's data runs setupChildren again, which drops
 * every child and asks the adapter for fresh views. bindClick attaches click handlers to each
 * child, both at build time and when a listener is set later.
 */
package com.elberel.teacher.funchat.base.view.linearListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter as a child, for short lists inside a
 * scrolling page. It rebuilds its children when the adapter's data changes; a tap on a row goes
 * to the {@link OnItemClickListener}.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Both events rebuild every row, so each data change costs one getView call per row.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first stops its changes from rebuilding this view after it
        // has been replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rebinding the existing children lets the listener be set either before or after the
        // adapter.
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void setupChildren() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed: the old rows were just removed, so each rebuild inflates
            // fresh ones.
            View child = mAdapter.getView(i, null, this);
            // addViewInLayout with preventRequestLayout set avoids a layout request per row; the
            // single requestLayout after the loop covers them all. The child's own params are
            // converted to this layout's type, or defaults are used when it has none.
            addViewInLayout(child, -1, child.getLayoutParams() != null
                    ? generateLayoutParams(child.getLayoutParams()) : generateDefaultLayoutParams(), true);
            bindClick(child, i);
        }
        requestLayout();
        invalidate();
    }

    private void bindClick(View child, final int position) {
        // Rows the adapter reports as disabled get no listener. Clicks bound earlier check the
        // field again, so clearing the listener to null makes them do nothing.
        if (mOnItemClickListener == null || !mAdapter.isEnabled(position)) {
            return;
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                            mAdapter.getItemId(position));
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
