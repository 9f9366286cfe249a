/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here. The real SDK talks
 * to a call server and drives the camera, the audio device and a renderer; this one does none of
 * that. It keeps the client state (MtcCli), the user name (MtcUeDb) and the calls the app asks
 * about (MtcCall), and answers in the SDK's own form: the local broadcasts the app listens for,
 * each with a JSON "extra_info".
 *
 * - login: MtcUeAuthorizationRequireNotification ({MtcUeUriKey, MtcUeAuthNonceKey}), then, once
 *   the app gives Mtc_UePromptAuthCode a code, MtcLoginOkNotification (an empty code gets
 *   MtcLoginDidFailNotification). logout: MtcDidLogoutNotification.
 * - Mtc_CallAnswer: MtcCallTalkingNotification. Mtc_CallJ and Mtc_CallOut:
 *   MtcCallOutgoingNotification. Mtc_CallTerm ends the call here and sends nothing: the app runs
 *   its own end path right after it.
 * - Mtc_ImSendText: MtcImSendTextOkNotification with the cookie in "extra_cookie".
 * - The server side is whatever arrives as the same broadcasts from outside (a test): an incoming
 *   call (MtcCallIncomingNotification, {MtcCallIdKey, MtcCallUserUriKey, MtcCallDisplayNameKey,
 *   MtcCallIsVideoKey, MtcCallServerCallIdKey, MtcUserDataKey}), a refer-in, the peer's answer
 *   (MtcCallTalkingNotification) or hang-up (MtcCallTermedNotification), a received text. The
 *   stand-in listens to the call ones to keep its call table in step.
 */
package com.cyvabex.cloud.lemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class MtcApi {
    static final String EXTRA_INFO = "extra_info";

    static Context sContext;
    private static BroadcastReceiver sServerReceiver;

    private MtcApi() {
    }

    public static int init(Context context, JSONObject config) {
        sContext = context.getApplicationContext();
        MtcCli.sState = MtcCli.STATE_IDLE;
        // Registered once, before the app's own receivers, so the call table is up to date when
        // they run.
        if (sServerReceiver == null) {
            sServerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    MtcCall.onServerNotification(intent.getAction(), intent.getStringExtra(EXTRA_INFO));
                }
            };
            IntentFilter filter = new IntentFilter("MtcCallIncomingNotification");
            filter.addAction("MtcCallReferInNotification");
            filter.addAction("MtcCallTalkingNotification");
            filter.addAction("MtcCallTermedNotification");
            LocalBroadcastManager.getInstance(sContext).registerReceiver(sServerReceiver, filter);
        }
        return MtcConstants.ZOK;
    }

    public static void destroy() {
        MtcCli.sState = MtcCli.STATE_NOT_INIT;
        MtcUe.sPendingUser = null;
        MtcCall.clear();
    }

    /** Starts a login; the outcome arrives by broadcast. */
    public static boolean login(String user, JSONObject property) {
        if (MtcCli.sState == MtcCli.STATE_NOT_INIT || user == null || user.length() == 0) {
            return false;
        }
        MtcCli.sState = MtcCli.STATE_LOGINING;
        MtcUe.sPendingUser = user;
        JSONObject info = new JSONObject();
        try {
            info.put("MtcUeUriKey", MtcUser.Mtc_UserFormUri(3, user));
            info.put("MtcUeAuthNonceKey", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            return false;
        }
        post("MtcUeAuthorizationRequireNotification", info);
        return true;
    }

    public static int logout() {
        if (MtcCli.sState == MtcCli.STATE_NOT_INIT) {
            return MtcConstants.ZFAILED;
        }
        MtcCli.sState = MtcCli.STATE_IDLE;
        MtcUe.sPendingUser = null;
        MtcCall.clear();
        post("MtcDidLogoutNotification", null);
        return MtcConstants.ZOK;
    }

    static void post(String action, JSONObject info) {
        post(new Intent(action), info);
    }

    static void post(Intent intent, JSONObject info) {
        if (sContext == null) {
            return;
        }
        if (info != null) {
            intent.putExtra(EXTRA_INFO, info.toString());
        }
        LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
    }
}
