/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: call settings.
 * Nothing is encoded here, so the modes are only kept.
 */
package com.cyvabex.cloud.lemon;

public final class MtcCallDb {
    static int sAnBitrateMode;
    static int sResolutionControlMode;

    private MtcCallDb() {
    }

    public static int Mtc_CallDbSetAnBitrateMode(int mode) {
        sAnBitrateMode = mode;
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallDbSetResolutionControlMode(int mode) {
        sResolutionControlMode = mode;
        return MtcConstants.ZOK;
    }
}
