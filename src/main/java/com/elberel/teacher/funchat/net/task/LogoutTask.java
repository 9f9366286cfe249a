/*
 * Logs out with a POST to Server.LOGOUT_URL and parses the reply as a plain Result. The task takes
 * no data of its own, and nothing in its form fields names a user.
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

public class LogoutTask extends BaseTask<Result> {
    private static final String TAG = LogoutTask.class.getSimpleName();

    public LogoutTask(ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {}.getType());
    }

    @Override
    protected String getUrl() {
        return Server.LOGOUT_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // Returns a new empty list on each call, so this class puts no form fields in the POST.
        return new ArrayList<NameValuePair>();
    }
}
