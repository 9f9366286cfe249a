/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: instant messages.
 * A text sent while logged in is reported sent (the SDK's MtcImSendTextOkNotification, with the
 * cookie as "extra_cookie"); texts from others arrive as MtcImTextDidReceiveNotification from
 * outside.
 */
package com.cyvabex.cloud.lemon;

import android.content.Intent;

public final class MtcIm {
    private MtcIm() {
    }

    /** No server keeps messages for this client, so there is nothing to fetch. */
    public static int Mtc_ImRefresh(long cookie, String info) {
        return MtcCli.sState == MtcCli.STATE_LOGINED ? MtcConstants.ZOK : MtcConstants.ZFAILED;
    }

    public static int Mtc_ImSendText(long cookie, String userUri, String text, String info) {
        if (MtcCli.sState != MtcCli.STATE_LOGINED || userUri == null || text == null) {
            return MtcConstants.ZFAILED;
        }
        Intent intent = new Intent("MtcImSendTextOkNotification");
        intent.putExtra("extra_cookie", (int) cookie);
        MtcApi.post(intent, null);
        return MtcConstants.ZOK;
    }
}
