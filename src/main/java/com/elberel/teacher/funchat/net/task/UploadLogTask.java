/*
 * Uploads a log file to Server.URL_UPLOAD_LOG. getPostParams sends the device and token fields,
 * while getPostFileInfo names the file part log_file and pairs it with the file string from the
 * constructor. The reply is parsed into an UploadVideoRet.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UploadVideoRet;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadLogTask extends BaseTask<UploadVideoRet> {

    public static final String TAG = "UploadLogTask";
    /**
     * Sent as the device field, so every upload from this task reports 2.
     */
    public static final int DEVICE_ANDROID = 2;//客户端

    private String mFileStr;
    private String mToken;

    public UploadLogTask(ILoadingFinish loadingListener, String logFile, String logFileToken) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<UploadVideoRet>() {
        }.getType());
        this.mFileStr = logFile;
        this.mToken = logFileToken;
    }

    @Override
    protected String getUrl() {
        return Server.URL_UPLOAD_LOG;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device", "" + DEVICE_ANDROID));
        params.add(new BasicNameValuePair("token", mToken));
        return params;
    }

    /**
     * The pair's name is the form field for the file and its value is the path string as passed
     * in; the token travels separately in getPostParams.
     */
    @Override
    protected BasicNameValuePair getPostFileInfo() {
        return new BasicNameValuePair("log_file", mFileStr);
    }
}
