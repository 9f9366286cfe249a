/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the SDK's log goes
 * to logcat.
 */
package com.cyvabex.cloud.lemon;

import android.util.Log;

public final class MtcUtil {
    private MtcUtil() {
    }

    public static void Mtc_AnyLogInfoStr(String tag, String info) {
        Log.i(tag, String.valueOf(info));
    }
}
