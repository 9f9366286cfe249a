/*
 * Wraps Toast so any caller can show a short message in one call.
 */
package com.obnolia.imagepicker;

import android.content.Context;
import android.widget.Toast;

public class ImagePickerUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
