/*
 * Builds a two-button dialog from a layout; a null string hides the matching text view through
 * setText. The input field is kept so onClick can read it. Every click first dismisses the dialog
 * and then tells the optional listener which button was pressed.
 */
package com.elberel.teacher.funchat.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * Like SimpleDialog, with an input line: a title, an optional message, the account the input is
 * for, an amount field and two buttons. The positive button hands back the typed text.
 */
public class EditDialog extends Dialog implements View.OnClickListener {

    private final onButtonClick mButtonClick;
    private final EditText mInput;

    public EditDialog(Context context, onButtonClick buttonClick, String title, String content,
            String account, String posBtnText, String negBtnText) {
        super(context, R.style.simpleDialog);
        mButtonClick = buttonClick;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        TextView titleTv = (TextView) root.findViewById(R.id.title);
        TextView contentTv = (TextView) root.findViewById(R.id.content);
        TextView accountTv = (TextView) root.findViewById(R.id.edit_dialog_account);
        mInput = (EditText) root.findViewById(R.id.edit_dialog_input);
        TextView confirm = (TextView) root.findViewById(R.id.confirm);
        TextView cancel = (TextView) root.findViewById(R.id.cancel);

        setText(titleTv, title);
        setText(contentTv, content);
        setText(accountTv, account);
        // The field offers digits and a decimal point. The text handed back is not parsed here, so
        // it may be empty and must be checked by the listener.
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A null label keeps the layout's own button text.
        if (posBtnText != null) {
            confirm.setText(posBtnText);
        }
        if (negBtnText != null) {
            cancel.setText(negBtnText);
        }
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setContentView(root);
    }

    private static void setText(TextView view, String text) {
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets the listener open another dialog while this one is
        // already gone. A null listener only closes the dialog.
        dismiss();
        if (mButtonClick == null) {
            return;
        }
        // Any view other than confirm counts as negative. The typed text is trimmed, so " 12.5 "
        // arrives as "12.5".
        if (v.getId() == R.id.confirm) {
            mButtonClick.onPosBtnClick(mInput.getText().toString().trim());
        } else {
            mButtonClick.onNegBtnClick();
        }
    }

    /**
     * Button点击接口
     */
    public interface onButtonClick {
        void onPosBtnClick(String text);

        void onNegBtnClick();
    }
}
