/*
 * Offers a two-row wheel, man then woman, and converts between 1-based sex codes and rows: code n
 * preselects row n - 1, and confirm reports row + 1, so 1 or 2. The cancel button reports CANCEL
 * through the same callback. The constructor without a code leaves initSex at 0, which selects row
 * 0.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 性别选择帮助类
 */
public class SelectSexViewHelper {
    

    private Context context;
    private ViewGroup vRoot;
    private OnSexSelectListener onSexSelectListener;
    private WheelView sex;
    private TextView cancel;
    /**
     * 1-based code of the row to preselect; 0 or below selects the first row.
     */
    private int initSex;

    /**
     * Sent by the cancel button; confirm reports row + 1 instead.
     */
    public static final int CANCEL = 0;

    public SelectSexViewHelper(Context context, OnSexSelectListener onSexSelectListener, int initSex) {
        this.context = context;
        this.onSexSelectListener = onSexSelectListener;
        this.initSex = initSex;
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_sex, null);
        cancel = (TextView) vRoot.findViewById(R.id.cancel);
        init();
    }

    public SelectSexViewHelper(Context context, OnSexSelectListener onSexSelectListener) {
        this.context = context;
        this.onSexSelectListener = onSexSelectListener;
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_sex, null);
        cancel = (TextView) vRoot.findViewById(R.id.cancel);
        init();
    }

    private void init() {
        sex = ((WheelView) vRoot.findViewById(R.id.sex));

        String[] sexArr = new String[]{context.getString(R.string.userinfo_sex_man),context.getString(R.string.userinfo_sex_woman)};
        // Example: initSex 2 gives index 1, the woman row; initSex 0 gives -1, which the Math.max
        // below raises to row 0.
        int index = initSex - 1;

        sex.setViewAdapter(new DateArrayAdapter(context, sexArr, 0));
        sex.setCurrentItem(Math.max(0, index));

        vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSexSelectListener != null) {
                    // Rows 0 and 1 become codes 1 and 2.
                    onSexSelectListener.onSexSelected(sex.getCurrentItem() + 1);
                }
            }
        });

        // An empty listener makes the root clickable, so taps on its blank area are consumed
        // rather than passed to views behind it.
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onSexSelectListener.onSexSelected(CANCEL);
            }
        });
    }

    public ViewGroup getView() {
        return vRoot;
    }

    /**
     * Draws wheel items at text size 22 in the shared notice color.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            setTextSize(22);
            setTextColor(context.getResources().getColor(R.color.userinfo_edit_notice_text_color));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    public interface OnSexSelectListener {
        //0表示还未选择任一一项
        void onSexSelected(int index);
    }
}
