package com.elberel.teacher.funchat.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * 等待对话框: a spinner with a message. Back does not cancel it unless setCancelable(true).
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String msg) {
        super(context, R.style.dialog);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        ((TextView) root.findViewById(R.id.wait_message)).setText(msg);
        setContentView(root);
        setCancelable(false);
    }

    /**
     * Builds and shows a dialog, and returns it so the caller can dismiss it.
     */
    public static WaitDialog showWaitDialog(Context context, String msg,
            boolean canceledOnTouchOutside, boolean cancelable) {
        WaitDialog dialog = new WaitDialog(context, msg);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        // Dismissing after the window's activity is gone throws; there is nothing left to close.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
