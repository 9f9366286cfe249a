/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the log archive
 * upload to the SDK's server. There is no such server here, so a commit is refused.
 */
package com.cyvabex.cloud.lemon;

public final class MtcAcv {
    private MtcAcv() {
    }

    public static int Mtc_AcvCommitJ(long cookie, String info) {
        return MtcConstants.ZFAILED;
    }
}
