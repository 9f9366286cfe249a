/*
 * Fetches a single total chat time value, parsed as a Long, from its endpoint by POST with an
 * empty form.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetTotalChatTimeTask extends BaseTask<Long> {

    private static final String TAG = GetTotalChatTimeTask.class.getSimpleName();

    public GetTotalChatTimeTask(ILoadingFinish listener) {
        // The TypeToken here wraps a plain Long, so the result type handed to the base class is
        // java.lang.Long rather than an entity class.
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<Long>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.GET_TOTAL_CHATTIME;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        return params;
    }
}
