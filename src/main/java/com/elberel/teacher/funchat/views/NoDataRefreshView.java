/*
 * Inflates a picture-and-message layout into itself as a vertical LinearLayout and makes the whole
 * area clickable. Taps go to an OnRefreshClickListener. The loaded flag changes only through
 * setDataHasLoaded and nothing here acts on it; the owner reads it back with hasDataLoaded.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * Empty or failed state: a picture and a message. A tap asks the listener to load again; the
 * owner keeps whether data has loaded with setDataHasLoaded.
 */
public class NoDataRefreshView extends LinearLayout implements View.OnClickListener {

    private ImageView mNoDataImg;
    private TextView mNoDataTv;
    private OnRefreshClickListener mOnRefreshClickListener;
    private boolean mDataHasLoaded;

    public NoDataRefreshView(Context context) {
        this(context, null);
    }

    public NoDataRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children directly, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_no_data_refresh, this);
        mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
        // The view is its own click listener. Calling setOnClickListener on it from outside
        // replaces this and ends refresh callbacks.
        setOnClickListener(this);
    }

    public void setNoDataTvText(String text) {
        mNoDataTv.setText(text);
    }

    public void setNoDataImg(int resId) {
        mNoDataImg.setImageResource(resId);
    }

    public void setOnRefreshClickListener(OnRefreshClickListener listener) {
        mOnRefreshClickListener = listener;
    }

    public boolean hasDataLoaded() {
        return mDataHasLoaded;
    }

    public void setDataHasLoaded(boolean dataHasLoaded) {
        mDataHasLoaded = dataHasLoaded;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing.
        if (mOnRefreshClickListener != null) {
            mOnRefreshClickListener.onRefresh();
        }
    }

    public interface OnRefreshClickListener {
        void onRefresh();
    }
}
