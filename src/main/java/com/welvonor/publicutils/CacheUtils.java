/*
 * Saves and reads string and int values in private SharedPreferences files, with the file named on
 * each call; saves apply in the background.
 */
package com.welvonor.publicutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SharedPreferences file named by fileName.
 */
public class CacheUtils {

    /**
     * MODE_PRIVATE keeps the file to this app, and the same fileName always opens the same
     * preferences.
     */
    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void saveStringToSharePrefs(Context context, String fileName, String key, String value) {
        // apply updates memory at once and writes to disk later, so a get right after it already
        // sees the new value.
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static String getStringFromSharePrefs(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    public static void saveIntToSharePrefs(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static int getIntFromSharePrefs(Context context, String fileName, String key, int defValue) {
        return prefs(context, fileName).getInt(key, defValue);
    }
}
