/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here. It drives no
 * device, renderer or server: it keeps the state the app asks about and answers through the same
 * local broadcasts the real SDK sends. See MtcApi for the whole picture.
 */
package com.cyvabex.cloud.lemon;

/** Result codes and the invalid id shared by every Mtc call. */
public final class MtcConstants {
    public static final int INVALIDID = -1;
    public static final int ZOK = 0;
    public static final int ZFAILED = 1;

    private MtcConstants() {
    }
}
