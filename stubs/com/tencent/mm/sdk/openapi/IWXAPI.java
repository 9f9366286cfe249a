/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WechatHelper and the app's wxapi and web screens call. No WeChat client is ever
 * present: it reports itself not installed and sends nothing, and a callback it hands on reports a
 * cancel, so the caller's own failure path runs.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that opened the callback screen and hands it on. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** The API level of the installed WeChat, 0 when none is installed. */
    int getWXAppSupportAPI();
}
