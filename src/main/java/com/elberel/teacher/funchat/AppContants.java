package com.elberel.teacher.funchat;

import android.os.Environment;

import java.io.File;

/**
 * The app's storage directories. Each method makes its directory if it is missing, since callers
 * write files straight into it.
 */
public class AppContants {

    public static final String APP_CACHE_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/FunChatTeacher";

    static {
        new File(APP_CACHE_BASE_DIR).mkdirs();
    }

    public static String APP_IMAGE_CACHE_DIR() {
        return dir("image_cache");
    }

    /**
     * Pictures the user saves from the image viewer.
     */
    public static String APP_IMAGE_EXPORT_DIR() {
        return dir("image_export");
    }

    public static String APP_MSG_PIC_DIR() {
        return dir("msg_pic");
    }

    public static String APP_VIDEO_DIR() {
        return dir("video");
    }

    /**
     * Downloaded course zips; APP_COURSE_DIR holds them unpacked.
     */
    public static String APP_ZIP_DIR() {
        return dir("zip");
    }

    public static String APP_COURSE_DIR() {
        return dir("course");
    }

    private static String dir(String name) {
        File dir = new File(APP_CACHE_BASE_DIR, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
