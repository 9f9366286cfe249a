package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * True for a screen taller than 1.97 times its width (18.5:9 and longer), as all-screen
     * phones are.
     */
    public static boolean isAllScreenDevice(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        float longSide = Math.max(size.x, size.y);
        float shortSide = Math.min(size.x, size.y);
        return shortSide > 0 && longSide / shortSide >= 1.97f;
    }
}
