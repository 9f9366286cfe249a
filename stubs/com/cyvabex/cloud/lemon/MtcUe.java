/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the answer to the
 * server's authorization request. No server checks the code: any code ends a pending login as
 * logged in, and an empty one as failed.
 */
package com.cyvabex.cloud.lemon;

import org.json.JSONException;
import org.json.JSONObject;

public final class MtcUe {
    static String sPendingUser;

    private MtcUe() {
    }

    public static int Mtc_UePromptAuthCode(String authCode) {
        if (MtcCli.sState != MtcCli.STATE_LOGINING) {
            // A refresh while logged in needs nothing more.
            return MtcCli.sState == MtcCli.STATE_LOGINED ? MtcConstants.ZOK : MtcConstants.ZFAILED;
        }
        if (authCode == null || authCode.length() == 0) {
            MtcCli.sState = MtcCli.STATE_IDLE;
            sPendingUser = null;
            MtcApi.post("MtcLoginDidFailNotification", null);
            return MtcConstants.ZOK;
        }
        MtcCli.sState = MtcCli.STATE_LOGINED;
        MtcUeDb.sUserName = sPendingUser;
        sPendingUser = null;
        MtcApi.post("MtcLoginOkNotification", null);
        return MtcConstants.ZOK;
    }

    /** Asks the app for a fresh authorization code, as the server does when it expires. */
    public static int Mtc_UeRefreshAuth() {
        if (MtcCli.sState != MtcCli.STATE_LOGINED) {
            return MtcConstants.ZFAILED;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("MtcUeUriKey", MtcUser.Mtc_UserFormUri(3, MtcUeDb.sUserName));
            info.put("MtcUeAuthNonceKey", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            return MtcConstants.ZFAILED;
        }
        MtcApi.post("MtcUeAuthorizationRequireNotification", info);
        return MtcConstants.ZOK;
    }
}
