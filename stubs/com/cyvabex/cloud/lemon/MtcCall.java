/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the calls. It
 * keeps a table of the calls it was told of (placed here, or announced by an incoming or refer-in
 * broadcast) and answers questions about them. No media flows and nothing reaches a peer: what
 * the peer does arrives as broadcasts from outside (see MtcApi). As the call server does, it tells
 * the app's backend (the setting funchat.server) of each call and its two parties before the app
 * hears of the call.
 *
 * State values: 1 outgoing, 2 incoming (not answered yet), 3 talking.
 */
package com.cyvabex.cloud.lemon;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MtcCall {
    static final int STATE_OUTGOING = 1;
    static final int STATE_INCOMING = 2;
    static final int STATE_TALKING = 3;

    /** The normal video send status; the app sends the others as four-letter codes. */
    private static final int VIDEO_SEND_NORMAL = 1852992876;

    static final class Call {
        final int id;
        String peerUri;
        String peerDisplayName;
        boolean peerOfferVideo;
        boolean video;
        int state;
        int videoSend = VIDEO_SEND_NORMAL;
        String serverCallId = "";
        String camera;

        Call(int id) {
            this.id = id;
        }
    }

    private static final Map<Integer, Call> sCalls = new HashMap<Integer, Call>();
    private static int sLastId;

    private MtcCall() {
    }

    static synchronized Call get(int callId) {
        return sCalls.get(callId);
    }

    static synchronized void clear() {
        sCalls.clear();
    }

    /** Keeps the table in step with what the server side announced. */
    static synchronized void onServerNotification(String action, String extraInfo) {
        JSONObject json;
        int callId;
        try {
            json = (JSONObject) new JSONTokener(extraInfo).nextValue();
            callId = json.getInt("MtcCallIdKey");
        } catch (Exception e) {
            return;
        }
        if ("MtcCallIncomingNotification".equals(action) || "MtcCallReferInNotification".equals(action)) {
            if (sCalls.containsKey(callId)) {
                return;
            }
            Call call = new Call(callId);
            call.peerUri = json.optString("MtcCallUserUriKey", null);
            call.peerDisplayName = json.optString("MtcCallDisplayNameKey", null);
            call.peerOfferVideo = json.optBoolean("MtcCallIsVideoKey", false);
            call.video = call.peerOfferVideo;
            call.serverCallId = json.optString("MtcCallServerCallIdKey", "");
            // A refer-in is dialled by the app itself with Mtc_CallOut.
            call.state = "MtcCallIncomingNotification".equals(action) ? STATE_INCOMING : STATE_OUTGOING;
            sCalls.put(callId, call);
            sLastId = Math.max(sLastId, callId);
            String peer = MtcUser.Mtc_UserGetId(call.peerUri);
            if (call.state == STATE_INCOMING) {
                tellBackend(call.serverCallId, peer, MtcUeDb.sUserName);
            } else {
                tellBackend(call.serverCallId, MtcUeDb.sUserName, peer);
            }
        } else if ("MtcCallTalkingNotification".equals(action)) {
            Call call = sCalls.get(callId);
            if (call != null) {
                call.state = STATE_TALKING;
            }
        } else if ("MtcCallTermedNotification".equals(action)) {
            sCalls.remove(callId);
        }
    }

    /**
     * Tells the backend of a call: its server id and the call accounts of caller and callee. The
     * call waits for it, on a thread of its own, since the backend hears of a call first.
     */
    private static void tellBackend(String serverCallId, String caller, String callee) {
        final String query;
        try {
            query = "call_id=" + URLEncoder.encode(serverCallId, "UTF-8") + "&caller="
                    + URLEncoder.encode(String.valueOf(caller), "UTF-8") + "&callee="
                    + URLEncoder.encode(String.valueOf(callee), "UTF-8");
        } catch (IOException e) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String server = System.getProperty("funchat.server", "http://127.0.0.1:8088");
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/callservice/call?" + query).openConnection();
                    conn.setRequestMethod("POST");
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void postCallId(String action, int callId) {
        JSONObject info = new JSONObject();
        try {
            info.put("MtcCallIdKey", callId);
        } catch (JSONException e) {
            return;
        }
        MtcApi.post(action, info);
    }

    /** Places a call to userUri; info may carry MtcCallInfoHasVideoKey and the display names. */
    public static int Mtc_CallJ(String userUri, long cookie, String info) {
        Call call;
        synchronized (MtcCall.class) {
            if (MtcCli.sState != MtcCli.STATE_LOGINED || userUri == null) {
                return MtcConstants.INVALIDID;
            }
            call = new Call(++sLastId);
            call.peerUri = userUri;
            call.state = STATE_OUTGOING;
            if (info != null) {
                try {
                    JSONObject json = new JSONObject(info);
                    call.video = json.optBoolean("MtcCallInfoHasVideoKey", false);
                    call.peerDisplayName = json.optString("MtcCallInfoPeerDisplayNameKey", null);
                } catch (JSONException e) {
                    return MtcConstants.INVALIDID;
                }
            }
            call.serverCallId = UUID.randomUUID().toString();
            sCalls.put(call.id, call);
        }
        tellBackend(call.serverCallId, MtcUeDb.sUserName, MtcUser.Mtc_UserGetId(userUri));
        postCallId("MtcCallOutgoingNotification", call.id);
        return call.id;
    }

    /** Dials a call already in the table (a refer-in). */
    public static int Mtc_CallOut(int callId, long cookie) {
        Call call = get(callId);
        if (call == null || call.state != STATE_OUTGOING) {
            return MtcConstants.ZFAILED;
        }
        postCallId("MtcCallOutgoingNotification", callId);
        return MtcConstants.ZOK;
    }

    /** Tells the caller this side is ringing; there is no caller to tell here. */
    public static int Mtc_CallAlert(int callId, long cookie, int alertType, boolean hasVideo) {
        Call call = get(callId);
        return call != null && call.state == STATE_INCOMING ? MtcConstants.ZOK : MtcConstants.ZFAILED;
    }

    public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        Call call = get(callId);
        if (call == null || call.state != STATE_INCOMING) {
            return MtcConstants.ZFAILED;
        }
        call.video = video && call.peerOfferVideo;
        call.state = STATE_TALKING;
        postCallId("MtcCallTalkingNotification", callId);
        return MtcConstants.ZOK;
    }

    /** Ends the call. The status code and reason would go to the peer; none is reached here. */
    public static int Mtc_CallTerm(int callId, int statusCode, String reason) {
        synchronized (MtcCall.class) {
            return sCalls.remove(callId) != null ? MtcConstants.ZOK : MtcConstants.ZFAILED;
        }
    }

    /** 0 when there is no such call. */
    public static int Mtc_CallGetState(int callId) {
        Call call = get(callId);
        return call == null ? 0 : call.state;
    }

    /** The peer's account id. */
    public static String Mtc_CallGetPeerName(int callId) {
        Call call = get(callId);
        return call == null ? null : MtcUser.Mtc_UserGetId(call.peerUri);
    }

    public static String Mtc_CallGetPeerDisplayName(int callId) {
        Call call = get(callId);
        return call == null ? null : call.peerDisplayName;
    }

    /** The name of the call's remote video stream, as the renderer knows it. */
    public static String Mtc_CallGetName(int callId) {
        return get(callId) == null ? null : "call" + callId;
    }

    public static boolean Mtc_CallPeerOfferVideo(int callId) {
        Call call = get(callId);
        return call != null && call.peerOfferVideo;
    }

    public static boolean Mtc_CallHasVideo(int callId) {
        Call call = get(callId);
        return call != null && call.video;
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        Call call = get(callId);
        if (call == null) {
            return MtcConstants.ZFAILED;
        }
        call.camera = camera;
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallCameraDetach(int callId) {
        Call call = get(callId);
        if (call == null) {
            return MtcConstants.ZFAILED;
        }
        call.camera = null;
        return MtcConstants.ZOK;
    }

    /** An info text for the peer, such as "Call Pause". */
    public static int Mtc_CallInfo(int callId, String info) {
        return get(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_CallVideoGetSend(int callId) {
        Call call = get(callId);
        return call == null ? 0 : call.videoSend;
    }

    public static int Mtc_CallVideoSetSend(int callId, int status) {
        Call call = get(callId);
        if (call == null) {
            return MtcConstants.ZFAILED;
        }
        call.videoSend = status;
        return MtcConstants.ZOK;
    }

    /** Receive quality of the audio stream, -3 (none) to 2; no stream arrives here. */
    public static int Mtc_CallGetAudioNetSta(int callId) {
        return -3;
    }

    /** Named data for the peer, such as a whiteboard action. */
    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String value) {
        return get(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** A file for the peer; userData travels with it. */
    public static int Mtc_CallSendStreamFile(int callId, String fileName, String filePath, String userData) {
        return get(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }
}
