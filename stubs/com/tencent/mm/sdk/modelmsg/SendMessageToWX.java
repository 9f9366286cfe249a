/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WechatHelper and the app's wxapi and web screens call. No WeChat client is ever
 * present: it reports itself not installed and sends nothing, and a callback it hands on reports a
 * cancel, so the caller's own failure path runs.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        /** A chat picked by the user. */
        public static final int WXSceneSession = 0;
        /** The user's moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
