/*
 * Highlights the first case-insensitive match of a keyword inside a TextView's text with a given
 * color and, in one overload, a font size in dp. The match is found on English-lowercased copies,
 * shifted past the key's leading whitespace and spanned over the trimmed key. A missing or
 * out-of-range match shows the plain text.
 */
package com.elberel.teacher.funchat.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;

import java.util.Locale;

public class TextShowUtils {

    private static final String TAG = "TextShowUtils";

    public static void difColorText(String mText, String mKey, int size, TextView tv, String mColor) {
        // Empty text leaves the view untouched, keeping its previous text.
        if (mText == null || mText.length() <= 0){
            AppLog.e(TAG,"difColorText,param error.");
            return;
        }
        if (mKey == null || mKey.length() <= 0) {
            tv.setText(mText);
            return;
        }
        int start = mText.toLowerCase(Locale.ENGLISH).indexOf(mKey.toLowerCase(Locale.ENGLISH));
        if (start > -1) {
            // indexOf of the trimmed key gives its count of leading whitespace: text "Hello World"
            // with key " wor" matches at 5, moves to 6 and spans 6 to 9, "Wor".
            start += mKey.indexOf(mKey.trim());
        }
        if (start <= -1 || start >= mText.length() || (start + mKey.trim().length()) > mText.length()) {
            tv.setText(mText);
        } else {
            SpannableString textNew = new SpannableString(mText);
            // parseColor throws on an unparseable color string; EXCLUSIVE_INCLUSIVE makes text
            // inserted at the span's end take the style too.
            textNew.setSpan(new ForegroundColorSpan(Color.parseColor(mColor)), start, (start + mKey.trim().length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // true makes size a dip value.
            textNew.setSpan(new AbsoluteSizeSpan(size, true), start, (start + mKey.trim().length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(textNew);
        }
    }

    public static void difColorText(String mText, String mKey, TextView tv, String mColor) {
        if (mText == null || mText.length() <= 0) {
            AppLog.e(TAG, "difColorText,param error.");
            return;
        }
        if (mKey == null || mKey.length() <= 0) {
            tv.setText(mText);
            return;
        }
        int start = mText.toLowerCase(Locale.ENGLISH).indexOf(mKey.toLowerCase(Locale.ENGLISH));
        if (start > -1) {
            start += mKey.indexOf(mKey.trim());
        }
        if (start <= -1 || start >= mText.length() || (start + mKey.trim().length()) > mText.length()) {
            tv.setText(mText);
        } else {
            SpannableString textNew = new SpannableString(mText);
            textNew.setSpan(new ForegroundColorSpan(Color.parseColor(mColor)), start, (start + mKey.trim().length()),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(textNew);
        }
    }
}
