/*
 * Registers the device's push registration id with the server. getPostParams sends the id given to
 * the constructor as reg_id, together with a fixed device_type, to Server.SEND_JPUSH_INFO_URL. The
 * reply is parsed as a Result, and no context is stored.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送极光推送 reg_id
 */

public class SendJPushinfo extends BaseTask<Result> {
    public static final String TAG = "SendJPushinfo";
    /**
     * Final, so an instance always posts the same id; a different id needs a new task.
     */
    private final String mJpushId;

    public SendJPushinfo(ILoadingFinish loadingListener, String jpushId) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
        }.getType());
        this.mJpushId = jpushId;
    }

    @Override
    protected String getUrl() {
        return Server.SEND_JPUSH_INFO_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reg_id", mJpushId));
        // device_type is a constant written here, not something callers can choose.
        params.add(new BasicNameValuePair("device_type", "2"));
        return params;
    }
}
