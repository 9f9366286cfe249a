package com.elberel.teacher.funchat.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.welvonor.publicutils.ToastUtils;

/**
 * Removes from typed text whatever matches the regex, and shows the toast when anything was
 * removed. With "[^a-zA-Z]*" only English letters are kept.
 */
public class SpecialCharacterLimitFilter implements InputFilter {

    private String mRegex;
    private String mToast;

    public SpecialCharacterLimitFilter(String regex, String toast) {
        mRegex = regex;
        mToast = toast;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String kept = typed.replaceAll(mRegex, "");
        if (kept.equals(typed)) {
            return null;
        }
        ToastUtils.show(FunChatTeacherApplication.getInstance(), mToast);
        return kept;
    }
}
