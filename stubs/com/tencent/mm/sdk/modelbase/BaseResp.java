/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WechatHelper and the app's wxapi and web screens call. No WeChat client is ever
 * present: it reports itself not installed and sends nothing, and a callback it hands on reports a
 * cancel, so the caller's own failure path runs.
 */
package com.tencent.mm.sdk.modelbase;

/** The answer WeChat sends back for a request. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The kind of request this answers, as BaseReq.getType() numbers it. */
    public abstract int getType();
}
