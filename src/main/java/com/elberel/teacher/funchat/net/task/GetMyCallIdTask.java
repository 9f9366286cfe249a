/*
 * Looks up call id information for a justTalkId by POST, sending it in the justalkid field, and
 * reads the reply as CallIdInfo. Two constructors build the same request, and only the second also
 * stores a context in progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallIdInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMyCallIdTask extends BaseTask<CallIdInfo> {
    public static final String TAG = GetMyCallIdTask.class.getSimpleName();

    private String mJustTalkId;

    public GetMyCallIdTask(String justTalkId, ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<CallIdInfo>() {
        }.getType());
        mJustTalkId = justTalkId;
    }

    /**
     * This constructor works like the first one but also stores the context. The argument order
     * differs as well, with the context placed between the id and the callback.
     */
    public GetMyCallIdTask(String justTalkId, Context context, ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<CallIdInfo>() {
        }.getType());
        mJustTalkId = justTalkId;
        progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETMYCALLID;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The id is sent unchanged as a String, unlike the int ids that other tasks convert to
        // text.
        params.add(new BasicNameValuePair("justalkid", mJustTalkId));
        return params;
    }
}
