/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the logged-in user
 * name.
 */
package com.cyvabex.cloud.lemon;

public final class MtcUeDb {
    static String sUserName;

    private MtcUeDb() {
    }

    public static String Mtc_UeDbGetUserName() {
        return sUserName;
    }
}
