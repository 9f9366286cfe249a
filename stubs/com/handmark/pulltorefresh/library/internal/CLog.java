/*
 * Stand-in for the pull-to-refresh library's internal CLog, which its served build lacks:
 * a working replacement that writes to android.util.Log.
 */
package com.handmark.pulltorefresh.library.internal;

import android.util.Log;

public class CLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
