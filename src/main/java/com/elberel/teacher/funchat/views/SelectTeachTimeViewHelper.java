/*
 * Shows one wheel of string-array entries, reusing the sex picker layout and its wheel, and
 * converts between 1-based numbers and rows: an initial number n preselects row n - 1, confirm
 * reports row + 1, and cancel reports CANCEL. The array is chosen by mIsLiveDurtion: 0 and 1 both
 * load create_course_duration, any other value loads user_info_years. times is static, so it holds
 * the array of the most recently initialised helper across all instances.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 教龄/时长选择帮助类
 */
public class SelectTeachTimeViewHelper {

    private Context context;
    private ViewGroup vRoot;
    private OnTeachTimeSelectListener OnTeachTimeSelectListener;
    private WheelView teachTime;
    private TextView cancel;
    private String initTeachTime;

    public static String[] times;
    public static final int CANCEL = 0;
    /**
     * Array selector; the two-argument constructor leaves it at 0, which picks the course duration
     * array.
     */
    int mIsLiveDurtion;

    public SelectTeachTimeViewHelper(Context context, OnTeachTimeSelectListener OnTeachTimeSelectListener, String initTeachTime, int isLiveDurtion) {
        this.context = context;
        this.OnTeachTimeSelectListener = OnTeachTimeSelectListener;
        this.initTeachTime = initTeachTime;
        // The sex picker layout is reused, so the wheel is looked up by the id sex.
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_sex, null);
        cancel = (TextView) vRoot.findViewById(R.id.cancel);
        mIsLiveDurtion = isLiveDurtion;
        init();
    }

    public SelectTeachTimeViewHelper(Context context, OnTeachTimeSelectListener OnTeachTimeSelectListener) {
        this.context = context;
        this.OnTeachTimeSelectListener = OnTeachTimeSelectListener;
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_sex, null);
        cancel = (TextView) vRoot.findViewById(R.id.cancel);
        init();
    }

    private void init() {

        if (mIsLiveDurtion == 0) {
            times = context.getResources().getStringArray(R.array.create_course_duration);
        } else if (mIsLiveDurtion == 1) {
            times = context.getResources().getStringArray(R.array.create_course_duration);
        } else {
            times = context.getResources().getStringArray(R.array.user_info_years);
        }
        teachTime = (WheelView) vRoot.findViewById(R.id.sex);
        int index = 0;
        // Non-numeric text prints a stack trace and leaves index at 0, which selects row 0.
        if (!TextUtils.isEmpty(initTeachTime) && initTeachTime.trim().length() > 0) {
            try {
                index = Integer.parseInt(initTeachTime.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        teachTime.setViewAdapter(new DateArrayAdapter(context, times, 0));
        // Example: initTeachTime " 3 " trims to 3 and selects row 2; 0 or a negative number is
        // raised to row 0.
        teachTime.setCurrentItem(Math.max(0, index - 1));

        vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnTeachTimeSelectListener != null) {
                    // Row 2 is reported as 3, the same 1-based numbering that initTeachTime uses.
                    int index = teachTime.getCurrentItem()+1;
                    OnTeachTimeSelectListener.onTeachTimeSelected(index);
                }
            }
        });

        // Makes the root clickable so taps on its blank area stop there.
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reports CANCEL (0) through the same callback as confirm.
                OnTeachTimeSelectListener.onTeachTimeSelected(CANCEL);
            }
        });
    }

    public ViewGroup getView() {
        return vRoot;
    }

    /**
     * Same styling as the other pickers: text size 22 in the shared notice color.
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

    public interface OnTeachTimeSelectListener {
        void onTeachTimeSelected(int index);
    }
}
