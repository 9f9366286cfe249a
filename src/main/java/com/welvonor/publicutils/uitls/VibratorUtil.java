/*
 * Static helpers that get the system Vibrator service from the given Activity, then start a timed
 * buzz, play an on/off pattern, or cancel vibration.
 */
package com.welvonor.publicutils.uitls;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 控制手机震动
 */
public class VibratorUtil {

    public static void vibrate(Activity act, long milliseconds) {
        Vibrator vib = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }


    /**
     * @param act       Activity对象传this进来
     * @param pattern   代表震动的模式 long[]{num,num...}.num代表时间，震动——暂停——震动——暂停；第一位为起始暂停时间，第二位为起始震动时间，依此类推……
     * @param isRepeate 代表是否重复从数组选取。为true时重复，false不重复，此时这组模式只生效一次
     */
    public static void vibrate(Activity act, long[] pattern, boolean isRepeate) {
        Vibrator vib = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 0 loops the pattern from its first element until stop cancels it; -1 plays
        // it once.
        vib.vibrate(pattern, isRepeate ? 0 : -1);// 重复是第二个参数为0，不重复则为-1
    }

    /**
     * 停止震动
     */
    public static void stop(Activity act) {
        Vibrator vibrator = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
