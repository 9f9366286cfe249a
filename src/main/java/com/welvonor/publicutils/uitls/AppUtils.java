package com.welvonor.publicutils.uitls;

import android.content.Context;

import com.welvonor.publicutils.SDCardUtils;
import com.welvonor.publicutils.SystemUtils;

public class AppUtils {

    /** True when external storage is mounted for reading and writing. */
    public static boolean existSDCard() {
        return SDCardUtils.isSDCardUsable();
    }

    /** dp in pixels at the screen's density, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when the activity class className is on top and the app is in the foreground.
     */
    public static boolean isActivityForground(Context context, String className) {
        return SystemUtils.isTopApp(context.getPackageName(), context)
                && SystemUtils.isTopActivity(className, context);
    }
}
