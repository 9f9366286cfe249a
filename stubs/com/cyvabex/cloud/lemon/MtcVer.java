/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: it reports itself
 * as the stand-in.
 */
package com.cyvabex.cloud.lemon;

public final class MtcVer {
    private static final String VERSION = "stand-in";

    private MtcVer() {
    }

    public static String Mtc_GetAvatarVersion() {
        return VERSION;
    }

    public static String Mtc_GetLemonVersion() {
        return VERSION;
    }

    public static String Mtc_GetVersion() {
        return VERSION;
    }
}
