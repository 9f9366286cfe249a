/*
 * Posts a token and a uid to the student UcId endpoint and has the reply parsed into a UcId
 * object. There are two constructors: one takes only a listener, and the other also sets token and
 * uid, which getPostParams then sends as the "token" and "uid" form pairs.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UcId;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStuentUcIdTask extends BaseTask<UcId> {
    public static final String TAG = GetStuentUcIdTask.class.getSimpleName();
    private String token = null;
    private int uid;

    public GetStuentUcIdTask(ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<UcId>() {
        }.getType());
    }

    public GetStuentUcIdTask(String token, int uid, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<UcId>() {
        }.getType());
        this.token = token;
        this.uid = uid;
    }

    @Override
    protected String getUrl() {
        return Server.GET_S_UCID;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("token", token));
        // The uid is turned into text by concatenation, so 1024 is sent as "1024", and a task made
        // with the listener-only constructor sends "0".
        params.add(new BasicNameValuePair("uid", "" + uid));
        return params;
    }

}
