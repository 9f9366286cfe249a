/*
 * Uploads every file in the log directory, issuing one UploadLogTask per file, and deletes each
 * file once its upload reports success. It also stores the time of the upload pass in Prefs. The
 * single instance is created lazily and keeps the first Context passed in; later calls reuse it
 * and ignore their argument.
 */
package com.elberel.teacher.funchat.utils;

import android.content.Context;

import com.welvonor.publicutils.FilePathUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.dao.LogILodingFinish;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.task.UploadLogTask;

import java.io.File;

/**   只负责log的上传 其他一概不管
 */
public class LogUploadUtils {

    private static final String TAG = "LogUploadUtils";

    private static LogUploadUtils instance;

    private Context mContext;

    public static LogUploadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LogUploadUtils(context);
        }
        return instance;
    }

    private LogUploadUtils(Context context) {
        mContext = context;
    }


    public void upLoadLog(){

        // Returning early here skips setLastUpLogtime, so the stored time changes only after an
        // upload pass has been attempted.
        if (FilePathUtils.getLogPath() == null) {
            return;
        }

        if (!new File(FilePathUtils.getLogPath()).exists()) {
            return;
        }


        // The Runnable is called directly with run(), so doUpload executes on the caller's thread
        // before the time is stored.
        new Runnable() {
            @Override
            public void run() {
                doUpload(FilePathUtils.getLogPath());
            }
        }.run();

        // The time is stored whether or not the individual uploads later succeed.
        setLastUpLogtime();
    }
    private void setLastUpLogtime(){
        Prefs.getInstance().setLastUpLogtime(System.currentTimeMillis());
    }

    /**
     * 上传日志目录下的每个文件，上传成功后删除该文件
     * @param logpath
     */
    private void doUpload(String logpath) {
        final File file = new File(logpath);


        if (!file.exists()) {
            return;
        }

        // list() returns null when the path is not a directory or cannot be read, which ends the
        // pass.
        if (file.list() == null) {
            return;
        }
            for (final String fileName : file.list()) {
                final String filePath = logpath + "/" + fileName;
                // LogILodingFinish is given the file path, and on success the file is deleted
                // through getFilePath(). A failed upload leaves the file in place, so a later pass
                // sends it again.
                UploadLogTask uploadLogTask = new UploadLogTask(new LogILodingFinish(filePath) {
                    @Override
                    public void onLoadingSuccess(String tag, Object value) {
                        try {
                        if (new File(getFilePath()).delete()) {
                            AppLog.d(TAG, "日志上传成功 >> 删除 \n 路径:" + filePath);
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                            AppLog.d(TAG, "日志上传成功 >> 删除失败 \n 路径:" + filePath);
                        }
                    }

                    @Override
                    public void onLoadingFail(String tag, CError error) {
                        AppLog.d(TAG, "日志上传失败, 原因:" + error.getmErrorDes() + "\n 路径:" + filePath);
                    }
                }, filePath ,Prefs.getInstance().getAccessToken());

                uploadLogTask.request();
            }

    }
}
