/*
 * Caps an EditText's contents at a byte length measured in a chosen character encoding rather than
 * in characters. Android passes the proposed insertion to filter. The filter builds the resulting
 * text and measures its encoded bytes. It then drops characters from the end of the inserted text
 * one at a time until the total fits, posting a toast through the application's handler on each
 * trim.
 */
package com.elberel.teacher.funchat.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

import java.io.UnsupportedEncodingException;

public class ByteLimitFilter implements InputFilter {

    private static final String TAG = "ByteLimitFilter";

    // 默认使用gbk 编码，中文字符按2字节算
    public static final String ENCODING_GBK = "GBK"; 

 // 编码
    private String mEncoding = ENCODING_GBK;
    /**
     * This limit applies to the whole field text after the edit, not only to the inserted piece.
     */
    private int mMaxByteLength;
    private Toast mToast;

    /**
     * @param encoding
     *            字符串的编码
     * @param maxByteLength
     *            最大长度，单位：字节
     */
    public ByteLimitFilter(String encoding, int maxByteLength) {
        mEncoding = encoding;
        mMaxByteLength = maxByteLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        try {
            boolean isOverLimit = false;

            // Example with GBK and a 10-byte limit: existing text of 8 bytes plus an inserted
            // two-character Chinese string (4 bytes) makes 12 bytes. One character is dropped,
            // leaving 10 bytes, which is not over the limit, so the loop ends.
            do {
                SpannableStringBuilder builder = new SpannableStringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end));
                isOverLimit = builder.toString().getBytes(mEncoding).length > mMaxByteLength;

                if (isOverLimit) {
                    end--;
                    source = source.subSequence(start, end);
                    // The trimmed text starts at 0, so the indexes follow it.
                    end -= start;
                    start = 0;
                    // 显示字节数超限提醒

                    FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {
                        public void run() {
                            showToast(FunChatTeacherApplication.getInstance().getString
                                    (R.string.notice_text_length_limit));
                        }
                    });
                }
            } while (isOverLimit);
            Log.d(TAG, "filter,source:" + source);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // When the encoding is unsupported, the insertion is rejected entirely by returning an
            // empty string.
            source = "";
        }

        return source;
    }

    private void showToast(String toast) {
        // Cancelling the previous toast keeps repeated trims from queueing several messages.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(FunChatTeacherApplication.getInstance(), toast, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
