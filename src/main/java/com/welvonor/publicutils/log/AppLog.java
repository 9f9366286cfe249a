package com.welvonor.publicutils.log;

import android.content.Context;
import android.util.Log;

import com.welvonor.publicutils.FilePathUtils;
import com.welvonor.publicutils.log.task.LOG_OUTPUT_TYPE;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs to logcat; the overloads that take a LOG_OUTPUT_TYPE also append the line to the day's
 * file in FilePathUtils.getLogPath(), which LogUploadUtils later uploads.
 */
public class AppLog {

    /** One writer thread keeps the lines in order and the callers off the disk. */
    private static final ExecutorService FILE_WRITER = Executors.newSingleThreadExecutor();

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(Context context, String tag, String msg, LOG_OUTPUT_TYPE type) {
        d(tag, msg);
        if (type == LOG_OUTPUT_TYPE.FILE_LOGCAT) {
            writeFile("D", tag, msg);
        }
    }

    public static void e(Context context, String tag, String msg, LOG_OUTPUT_TYPE type) {
        e(tag, msg);
        if (type == LOG_OUTPUT_TYPE.FILE_LOGCAT) {
            writeFile("E", tag, msg);
        }
    }

    private static void writeFile(final String level, final String tag, final String msg) {
        final Date now = new Date();
        FILE_WRITER.execute(new Runnable() {
            @Override
            public void run() {
                // No storage, or no root directory set: there is no log path, so logcat alone has it.
                if (FilePathUtils.getRootPath().length() == 0) {
                    return;
                }
                File dir = new File(FilePathUtils.getLogPath());
                dir.mkdirs();
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
                FileWriter writer = null;
                try {
                    writer = new FileWriter(new File(dir, day + ".log"), true);
                    writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    Log.w("AppLog", "log file not written: " + e.getMessage());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            // nothing more to do
                        }
                    }
                }
            }
        });
    }
}
