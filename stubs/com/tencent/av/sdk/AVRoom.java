/*
 * Stand-in for the Tencent AV SDK (com.tencent.av.sdk), which can't be had here. Only the types
 * that the SDK's Java files in src/main/java/com/tencent/av/sdk build on; their native halves are
 * not here either.
 */
package com.tencent.av.sdk;

public class AVRoom {
    /** The native room's address; 0 when there is none. */
    protected long nativeObj;

    /** What room to enter. */
    public static class Info {
    }

    /** Room events. */
    public abstract static class Delegate {
        protected abstract void onEnterRoomComplete(int result);

        protected abstract void onExitRoomComplete(int result);

        protected abstract void onEndpointsEnterRoom(int endpointCount, AVEndpoint[] endpoints);

        protected abstract void onEndpointsExitRoom(int endpointCount, AVEndpoint[] endpoints);

        protected abstract void onEndpointsUpdateInfo(int endpointCount, AVEndpoint[] endpoints);

        protected abstract void OnPrivilegeDiffNotify(int privilege);
    }
}
