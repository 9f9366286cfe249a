/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the client state.
 * -3 before MtcApi.init, 0 idle, 1 logging in, 2 logged in.
 */
package com.cyvabex.cloud.lemon;

import android.provider.Settings;

public final class MtcCli {
    static final int STATE_NOT_INIT = -3;
    static final int STATE_IDLE = 0;
    static final int STATE_LOGINING = 1;
    static final int STATE_LOGINED = 2;

    static int sState = STATE_NOT_INIT;

    private MtcCli() {
    }

    public static int Mtc_CliGetState() {
        return sState;
    }

    /** Nothing is cached on a server here, so there is nothing to refresh. */
    public static int Mtc_CliRefresh() {
        return sState == STATE_LOGINED ? MtcConstants.ZOK : MtcConstants.ZFAILED;
    }

    public static String Mtc_CliGetDevId() {
        if (MtcApi.sContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(MtcApi.sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
