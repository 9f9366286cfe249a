/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WechatHelper and the app's wxapi and web screens call. No WeChat client is ever
 * present: it reports itself not installed and sends nothing, and a callback it hands on reports a
 * cancel, so the caller's own failure path runs.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in through WeChat. */
public final class SendAuth {

    public static class Resp extends BaseResp {
        /** The code to trade for an access token, set on success. */
        public String code;
        /** The state the request carried, handed back unchanged. */
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
