/*
 * The four public overloads turn a resource id into text through the context and default the
 * length to Toast.LENGTH_SHORT, and every path ends in the private CharSequence method. That
 * method shows the toast at once when called on the main thread, and otherwise posts the same work
 * to the main looper.
 */
package com.welvonor.publicutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast on the main thread, whichever thread asks.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text, int duration) {
        // The cast selects the private CharSequence overload; without it, this call would resolve
        // to this same String method and recurse endlessly.
        show(context, (CharSequence) text, duration);
    }

    /**
     * Durations other than Toast.LENGTH_SHORT and LENGTH_LONG (such as 2000) show as the short one.
     */
    private static void show(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // The call returns before the toast appears, since the posted work runs later on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
