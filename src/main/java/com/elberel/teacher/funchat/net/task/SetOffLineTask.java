/*
 * Marks the user offline by posting is_online=0 to Server.SET_LINE_URL, the same endpoint
 * SetOnlineTask posts 1 to. request() first reads the stored access token from Prefs and hands
 * over to BaseTask.request() only when it is non-empty. Without a token, calling request() sends
 * nothing.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;
import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetOffLineTask extends BaseTask<Result> {

    public static final String TAG = "SetOffLineTask";

    public SetOffLineTask(ILoadingFinish loadingListener, Context context) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
        }.getType());
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.SET_LINE_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("is_online", "0"));
        return params;
    }

    @Override
    public void request() {
        // TextUtils.isEmpty treats null and empty alike, so either one stops the call before
        // super.request() is reached.
        if (TextUtils.isEmpty(Prefs.getInstance().getAccessToken()))
            return;
        super.request();
    }
}
