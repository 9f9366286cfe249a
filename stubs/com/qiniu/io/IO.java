/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here: a working replacement for the
 * members the app calls. Instead of Qiniu's servers it uploads to the backend stand-in:
 * POST <server>/upload, multipart, with the field "key" and the file in the part "file". The
 * server is the app's backend address, the system property funchat.server
 * (default http://127.0.0.1:8088). The answer is JSON {"key","hash","url"}.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IO {

    private static final String BOUNDARY = "----QiniuStandInBoundary";

    /**
     * Uploads the file at uri under key, off the main thread. The callback hears progress and the
     * outcome on the main thread.
     */
    public static void putFile(Context context, Authorizer auth, String key, Uri uri, PutExtra extra,
                               CallBack callBack) {
        // In this stub the auth and extra arguments are ignored, and the request carries only the
        // key and the file. Qiniu's SDK, by contrast, sends the upload token held by auth along
        // with the file.
        upload(context, key, uri, callBack, new UploadTaskExecutor());
    }

    /**
     * As putFile; the returned executor cancels the upload.
     */
    public UploadTaskExecutor putVideo(Context context, Authorizer auth, String key, Uri uri, PutExtra extra,
                                       CallBack callBack) {
        UploadTaskExecutor executor = new UploadTaskExecutor();
        upload(context, key, uri, callBack, executor);
        return executor;
    }

    private static void upload(final Context context, final String key, final Uri uri, final CallBack callBack,
                               final UploadTaskExecutor executor) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallRet ret = send(context, key, uri, callBack, executor, handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executor.isCancelled()) {
                            return;
                        }
                        if (ret instanceof UploadCallRet) {
                            callBack.onSuccess((UploadCallRet) ret);
                        } else {
                            callBack.onFailure(ret);
                        }
                    }
                });
            }
        }).start();
    }

    private static CallRet send(Context context, String key, Uri uri, final CallBack callBack,
                                final UploadTaskExecutor executor, Handler handler) {
        HttpURLConnection conn = null;
        int status = 0;
        try {
            final long total;
            InputStream in;
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                total = file.length();
                in = new FileInputStream(file);
            } else {
                in = context.getContentResolver().openInputStream(uri);
                total = -1;
            }
            String server = System.getProperty("funchat.server", "http://127.0.0.1:8088");
            conn = (HttpURLConnection) new URL(server + "/upload").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key
                        + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + new File(key).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (executor.isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    if (total > 0) {
                        final long current = sent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!executor.isCancelled()) {
                                    callBack.onProcess(current, total);
                                }
                            }
                        });
                    }
                }
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } finally {
                in.close();
                out.close();
            }
            status = conn.getResponseCode();
            InputStream body = status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (body != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = body.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                body.close();
            }
            String response = bytes.toString("UTF-8");
            if (status / 100 != 2) {
                return new CallRet(status, response, null);
            }
            JSONObject json = new JSONObject(response);
            return new UploadCallRet(status, response, json.optString("key", key), json.optString("hash"));
        } catch (Exception e) {
            return new CallRet(status, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
