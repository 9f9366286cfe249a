/*
 * Loads a sensitive-word list into the shared SensitiveWordFilter each time the service is
 * started. getHtmlURL asks the server where the list is, reuses a copy under the app's files
 * folder if one exists, and downloads it otherwise. read then builds the word set on a new thread.
 * A failed request, a failed download and the end of read each stop the service.
 */
package com.elberel.teacher.funchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fz.lib.sensitiveword.SensitiveWordFilter;
import com.fz.lib.sensitiveword.SimplePreFilter;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.HtmlUrlInfo;
import com.elberel.teacher.funchat.net.task.GetHtmlUrlTask;
import com.elberel.teacher.funchat.utils.DownloadUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SensitiveWordService extends Service {

    private static final String TAG = "SensitiveWordService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        getHtmlURL();

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getHtmlURL() {

        new GetHtmlUrlTask(this, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String arg0, Object data) {
                if (data != null) {
                    HtmlUrlInfo htmlUrlInfo = (HtmlUrlInfo) data;

                    String url = htmlUrlInfo.sensitive_word;
                    // Drops any value that has a ".." segment, so the joined path cannot climb out
                    // of the files folder.
                    if (hasParentSegment(url)) {
                        return;
                    }
                    // The server value is appended with no separator added. For example, files dir
                    // /data/app/files plus /sw/words.txt gives /data/app/files/sw/words.txt. The
                    // same value also serves as the download address.
                    String path = SensitiveWordService.this.getFilesDir().getAbsolutePath() + url;
                    if (isExist(path)) {
                        read(path);
                    } else {
                        download(htmlUrlInfo.sensitive_word, path);
                    }
                }

            }

            @Override
            public void onLoadingFail(String arg0, CError error) {
                stopSelf();
            }

        }).request();
    }

    private static boolean hasParentSegment(String url) {
        // Null has no segments and returns false. The split is on forward and back slashes, so
        // "a/../b" and "a\..\b" match, while "a..b" and "..." do not.
        if (url == null) {
            return false;
        }
        for (String segment : url.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExist(String filePath) {
        // True for any existing file or directory. A path that does not exist, or any exception
        // while checking, gives false, which leads to a fresh download.
        try {
            // 创建文件对象
            File filename = new File(filePath);
            if (!filename.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void read(final String path) {
        Log.i(TAG, "path = " + path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on a new thread, so the network callback returns at once.
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(path));
                    String tmp;
                    Set<String> set = new HashSet<>();
                    while ((tmp = reader.readLine()) != null) {
                        // Every ".*" is removed from each line and the line is lowercased, so
                        // "Bad.*Word" becomes "badword". The set then drops duplicates.
                        String sensitiveWord = tmp.replace(".*", "").toLowerCase();
                        set.add(sensitiveWord);

                    }
                    // The filter is set up only when every line was read. An IOException skips
                    // both calls and leaves the filter as it was.
                    SensitiveWordFilter.getInstance().initSensitiveWord(set);
                    SensitiveWordFilter.getInstance().setPreFilter(new SimplePreFilter());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops whether or not reading succeeded. A failed request or download stops
                    // the service too.
                    SensitiveWordService.this.stopSelf();
                }


            }
        }).start();
    }

    private void download(String url, String path) {
        DownloadUtils.downloadFile(url, path, new DownloadUtils.IDownloadCallback() {
            @Override
            public void onSuccess(File file) {
                if (file != null) {
                    // Reads from the path of the file the downloader returned, not from the path
                    // that was requested.
                    String path = file.getPath();
                    read(path);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                stopSelf();
            }
        });
    }

}
