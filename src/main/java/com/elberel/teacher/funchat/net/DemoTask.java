/*
 * Sample POST task on BaseTask, typed to decode a Result; it stores a uid and hands back the
 * parent's post parameters unchanged.
 */
package com.elberel.teacher.funchat.net;

import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class DemoTask extends BaseTask<Result> {
    public static final String TAG = "DemoTask";

    private final String mUid;

    public DemoTask(ILoadingFinish loadingFinish, String uid) {
        // The anonymous TypeToken subclass captures the full generic type, so the response can be
        // deserialized as Result.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {
        }.getType());

        mUid = uid;
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = super.getPostParams();
        return params;
    }
}
