/*
 * Looks up call information for one call id by POST to the call-info address and expects a
 * CallInfo back; the id is the only form field this class adds.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCallInfoTask extends BaseTask<CallInfo> {
    private static final String TAG = "GetCallInfoTask";
    private int mCid;

    public GetCallInfoTask(int cid, ILoadingFinish loadingFinish) {
        // The TypeToken subclass captures CallInfo as the result type handed to the base class
        // along with the method and callback.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<CallInfo>() {
        }.getType());
        mCid = cid;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETCALLINFO;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The int id is sent as its decimal text, so 105 becomes "105".
        params.add(new BasicNameValuePair("cid", mCid + ""));
        return params;
    }
}
