package com.elberel.teacher.funchat.justtalk.mtc;

import android.view.ViewGroup;

/**
 * Call options. Nothing in the app turns any of them on: calls are never answered by themselves,
 * the optional capacities (orientation, magnifier, 720p capture) are off, and there is no custom
 * view over the call screen.
 */
public class JusCallConfig {

    public static boolean getIsAutoAnswerEnable() {
        return false;
    }

    public static boolean getIsAutoAnswerWithVideo() {
        return false;
    }

    /**
     * Keys used: "orientation_enabled_key", "magnifier_enabled_key", "capture_720p_key".
     */
    public static boolean getCapacityEnabled(String key) {
        return false;
    }

    public static ViewGroup getCustomView() {
        return null;
    }
}
