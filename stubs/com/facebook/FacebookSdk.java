/*
 * Stand-in for the Facebook SDK, which can't be had here: a plain stand-in. Starting it does
 * nothing, since no Facebook service is reachable.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
