/*
 * Stand-in for the Tencent AV SDK (com.tencent.av.sdk), which can't be had here. Only the types
 * that the SDK's Java files in src/main/java/com/tencent/av/sdk build on; their native halves are
 * not here either.
 */
package com.tencent.av.sdk;

import android.content.Context;

public class AVContext {
    protected Context mContext;

    /** The account the AV context signs in with. */
    public static class Config {
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
        public int sdkAppId;
    }
}
