// Stand-in for the cn.qqtheme Android picker library, which can't be had here: a working
// replacement written from the app's callers (base/view/wheelPicker, Profile/FZPriceSetActivity).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A dialog at the bottom of the screen with Cancel and OK above one or more wheels. OK hands the
 * wheels' values to the subclass (onSubmit), which reports them to its listener.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private int textSize = 16;
    private int textColor = 0xFF0288CE;
    private int dividerColor = 0xFF83CDE6;
    private float dividerRatio;
    private int topLineColor = 0xFFDDDDDD;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private Dialog dialog;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** Text size of the wheels' rows, in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Colour of the lines around the middle band of each wheel. */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    /** The share of a wheel's width left out at each end of its band lines: 0 draws them full width. */
    public void setDividerRatio(float dividerRatio) {
        this.dividerRatio = dividerRatio;
    }

    /** Colour of the line along the top of the dialog. */
    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    /** The wheels; built anew at each show, from the picker's current selection. */
    protected abstract View makeCenterView();

    /** Reads the wheels and reports the picked value. */
    protected abstract void onSubmit();

    protected WheelView makeWheel(AbstractWheelTextAdapter adapter) {
        adapter.setTextSize(textSize);
        adapter.setTextColor(textColor);
        WheelView wheel = new WheelView(activity) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void drawSelectionLines(Canvas canvas, float top, float bottom) {
                paint.setColor(dividerColor);
                paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
                float inset = getWidth() * dividerRatio;
                canvas.drawLine(inset, top, getWidth() - inset, top, paint);
                canvas.drawLine(inset, bottom, getWidth() - inset, bottom, paint);
            }
        };
        wheel.setViewAdapter(adapter);
        return wheel;
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeHeaderButton(activity.getString(android.R.string.cancel), cancelTextColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = makeHeaderButton(activity.getString(android.R.string.ok), submitTextColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        header.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
        header.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        header.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView makeHeaderButton(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }
}
