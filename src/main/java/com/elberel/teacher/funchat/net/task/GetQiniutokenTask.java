/*
 * Fetches a QiuniuToken object from the Qiniu token endpoint by POST. It overrides only getUrl and
 * declares no getPostParams, so any form parameters come from BaseTask.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetQiniutokenTask extends BaseTask<QiuniuToken> {
    public static final String TAG = GetQiniutokenTask.class.getSimpleName();

    public GetQiniutokenTask(ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<QiuniuToken>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.URL_GET_QINIU_TOKEN;
    }

}
