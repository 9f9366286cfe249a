/*
 * Shows a message dialog with an optional title, a right (confirm) button and a left (cancel)
 * button. Every constructor funnels into init, which inflates the layout, fills whichever texts
 * were given, leaving layout defaults for null ones, and registers the dialog itself as both
 * buttons' click listener. onClick then dismisses the dialog unless setDialogDismiss(false) was
 * called and forwards the click to onPosBtnClick or onNegBtnClick by view id. The setters change
 * the already inflated views after construction.
 */
package com.elberel.teacher.funchat.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

public class SimpleDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * When false, button clicks still reach the callback but leave the dialog open.
     */
    private boolean dialogDismiss = true;
    private onButtonClick mButtonClick;

    /**
     * Color values last passed to the color setters; 0 means none has been set.
     */
    private int posTextColorid, negTextColorid;

    TextView contentTv, titleTv, rightTv, leftTv;
    View line1;

    /**
     * Content only; title and button texts keep the layout defaults.
     */
    public SimpleDialog(Context context, onButtonClick buttonClick, String content) {
        super(context, R.style.simpleDialog);
        init(context, buttonClick, null, content, null, null);
    }

    public SimpleDialog(Context context, onButtonClick buttonClick, String content, String posBtnText) {
        super(context, R.style.simpleDialog);
        init(context, buttonClick, null, content, posBtnText, null);
    }

    public SimpleDialog(Context context, onButtonClick buttonClick, String content, String posBtnText, String negText) {
        super(context, R.style.simpleDialog);
        init(context, buttonClick, null, content, posBtnText, negText);
    }

    public SimpleDialog(Context context, onButtonClick buttonClick, String title, String content, String posBtnText,
                        String negText) {
        super(context, R.style.simpleDialog);
        init(context, buttonClick, title, content, posBtnText, negText);
    }

    public void init(final Context context, onButtonClick buttonClick, String title, String content, String posBtnText, String negText) {

        this.mButtonClick = buttonClick;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_simple_alert, null);
        contentTv = (TextView) root.findViewById(R.id.content);
        line1 = root.findViewById(R.id.line1);
        titleTv = (TextView) root.findViewById(R.id.title);
        rightTv = (TextView) root.findViewById(R.id.confirm);
        leftTv = (TextView) root.findViewById(R.id.cancel);

        // The title view and its divider are shown only when content is also given, and then the
        // content is left-aligned; a title alone is shown in the content view instead.
        if (title != null && content != null) {
            titleTv.setText(title);
            contentTv.setText(content);
            contentTv.setGravity(Gravity.LEFT);
            titleTv.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else if (content != null) {
            contentTv.setText(content);
        } else if (title != null) {
            contentTv.setText(title);
        }

        if (posBtnText != null) {
            rightTv.setText(posBtnText);
        }
        // Button colors stored before init are applied here. The setters also apply the value
        // to the button directly.
        if (0 != posTextColorid) {
            rightTv.setTextColor(posTextColorid);
        }
        if (negText != null) {
            leftTv.setText(negText);
        }
        if (0 != negTextColorid) {
            leftTv.setTextColor(negTextColorid);
        }

        // Both buttons route to onClick below, which tells them apart by view id.
        rightTv.setOnClickListener(this);
        leftTv.setOnClickListener(this);

        // Installs the inflated view as the dialog's whole content.
        setContentView(root);
    }

    public void setPosBtnText(String text) {
        rightTv.setText(text);
    }

    /**
     * Takes a color value, not a resource id, and applies it immediately.
     */
    public void setPosBtnTextColor(int rgb) {
        posTextColorid = rgb;
        rightTv.setTextColor(rgb);
    }

    public void setNegBtnText(String text) {
        leftTv.setText(text);
    }

    public void setNegBtnTextColor(int rgb) {
        negTextColorid = rgb;
        leftTv.setTextColor(rgb);
    }

    public void setContent(String text) {
        contentTv.setText(text);
    }

    public void setDialogDismiss(boolean dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the callback, so the callback runs after the dialog has been
        // asked to close.
        if (dialogDismiss) {
            this.dismiss();
        }

        switch (v.getId()) {
            case R.id.cancel:
                if (mButtonClick != null) {
                    mButtonClick.onNegBtnClick();
                }
                break;
            case R.id.confirm:
                if (mButtonClick != null) {
                    mButtonClick.onPosBtnClick();
                }
                break;
            default:
                break;
        }

    }

    public void hideCancleButton() {
        // GONE also removes the button's space from the layout.
        if(leftTv!=null){
            leftTv.setVisibility(View.GONE);
        }

    }

    /**
     * Button点击接口
     */
    public interface onButtonClick {
        /**
         * Called after a click on the confirm view.
         */
        void onPosBtnClick();

        /**
         * Called after a click on the cancel view.
         */
        void onNegBtnClick();
    }

}
