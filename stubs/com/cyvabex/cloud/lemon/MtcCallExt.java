/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: call details. No
 * video is encoded or received here, so both video sizes are 0 x 0.
 */
package com.cyvabex.cloud.lemon;

public final class MtcCallExt {
    private MtcCallExt() {
    }

    /** The id the call server gave the call (announced with an incoming call, or made for one placed here), or "". */
    public static String Mtc_CallGetServerCallId(int callId) {
        MtcCall.Call call = MtcCall.get(callId);
        return call == null ? "" : call.serverCallId;
    }

    public static int Mtc_CallGetVideoLocalSize(int callId, MtcNumber width, MtcNumber height) {
        width.setValue(0);
        height.setValue(0);
        return MtcCall.get(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_CallGetVideoRemoteSize(int callId, MtcNumber width, MtcNumber height) {
        width.setValue(0);
        height.setValue(0);
        return MtcCall.get(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }
}
