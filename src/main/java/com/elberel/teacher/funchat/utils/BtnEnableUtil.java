/*
 * Keeps a button disabled until every given EditText holds non-blank text. One shared TextWatcher
 * is attached to all the fields. After any edit it re-reads all of them and sets the view's
 * clickability and opacity to match.
 */
package com.elberel.teacher.funchat.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class BtnEnableUtil {

    public static void setBtnClickableListener(final View btnEn,final EditText... edittextArray) {

        // The button starts disabled even if the fields already contain text, because the watcher
        // only runs on the next edit.
        setViewClickable(btnEn, false);
        TextWatcher tv = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {

                String[] temp = new String[edittextArray.length];
                for (int j = 0; j < edittextArray.length; j++) {
                    temp[j] = edittextArray[j].getText().toString().trim();
                }

                boolean isok = true;

                for (String s1 : temp) {
                    // Values are trimmed first, so a field holding only spaces counts as empty.
                    if (TextUtils.isEmpty(s1)){isok=false;}
                }

                if (isok) {
                    setViewClickable(btnEn, true);
                } else {
                    setViewClickable(btnEn, false);
                }
            }
        };

        for (EditText editText : edittextArray) {
            editText.addTextChangedListener(tv);
        }
    }

    public static void setViewClickable(View view, boolean clickable){
        if (clickable) {
            view.setClickable(true);
            view.setAlpha(1f);
        } else {
            view.setClickable(false);
            // A disabled view is drawn at half opacity as a visual cue.
            view.setAlpha(0.5f);
        }
    }
}
