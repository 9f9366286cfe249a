/*
 * Uploads an image. The constructor's isAvatar flag picks between Server.UPLOAD_AVATAR_URL and
 * Server.UPLOAD_PHOTO_URL. getPostParams contributes no form fields, and getPostFileInfo supplies
 * the file. The reply is parsed into an UploadReturnData.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UploadReturnData;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传图片接口
 */

public class UploadTask extends BaseTask<UploadReturnData> {

    public static final String TAG = "UploadTask";
    private String mFileStr;
    private boolean mIsAvatar;

    public UploadTask(ILoadingFinish loadingListener, boolean isAvatar, String file, Context context) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<UploadReturnData>() {
        }.getType());
        mIsAvatar = isAvatar;
        mFileStr = file;
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        // The URL is chosen on each call from the flag fixed at construction, so one instance
        // always targets the same endpoint.
        return mIsAvatar ? Server.UPLOAD_AVATAR_URL : Server.UPLOAD_PHOTO_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // Returns an empty list rather than null; all the data this task sends comes from
        // getPostFileInfo.
        List<NameValuePair> params = new ArrayList<>();
        return params;
    }

    @Override
    protected BasicNameValuePair getPostFileInfo() {
        // The field name is avatar for both endpoints; only the URL changes with mIsAvatar.
        return new BasicNameValuePair("avatar", mFileStr);
    }

}
