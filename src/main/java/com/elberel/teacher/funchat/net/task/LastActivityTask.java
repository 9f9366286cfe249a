/*
 * Fetches the latest activity as an ActivityBean with a POST to Server.URL_LAST_ACTIVITY. It takes
 * no arguments and does not override getPostParams, so this class adds no form fields.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ActivityBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class LastActivityTask extends BaseTask<ActivityBean> {
    private static final String TAG = LastActivityTask.class.getSimpleName();

    public LastActivityTask(ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<ActivityBean>() {}.getType());
    }

    @Override
    protected String getUrl() {
        return Server.URL_LAST_ACTIVITY;
    }
}
