/*
 * Stand-in for the Tencent IM transport (com.tencent.openqq), which can't be had here. There is no
 * IM server to reach, so every request is answered with an error.
 */
package com.tencent.openqq;

import java.util.List;

public class IMSdkInt {
    private static final String UNAVAILABLE = "no IM server";
    private static IMSdkInt sInstance;

    private IMPushListener mPushListener;
    private IMPushListener mRspListener;

    public static synchronized IMSdkInt get() {
        if (sInstance == null) {
            sInstance = new IMSdkInt();
        }
        return sInstance;
    }

    /** 0: this client was never given an id by the server. */
    public long getTinyId() {
        return 0;
    }

    public void setSharpSvrPushListener(IMPushListener listener) {
        mPushListener = listener;
    }

    public void setSharpSvrRspListener(IMPushListener listener) {
        mRspListener = listener;
    }

    public void requestSharpSvr(long relationId, byte[] data, IMReqListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }

    public void responseSharpSvr(long relationId, byte[] data, IMReqListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }

    public void requestMultiVideoApp(byte[] data, IMCmdListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }

    public void requestMultiVideoInfo(byte[] data, IMCmdListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }

    public void userIdToTinyId(List<IMUserId> userIds, IMUserIdListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }

    public void tinyIdToUserId(List<Long> tinyIds, IMUserIdListener listener) {
        listener.onError(IMError.FAILED, UNAVAILABLE);
    }
}
