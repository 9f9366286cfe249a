/*
 * Requests a verification code for a phone number by POST, sending it as the mobile field, and
 * reads the reply as a generic Result.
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

public class GetCodeTask extends BaseTask<Result> {
    private String photoNum;

    public GetCodeTask(String photoNum, ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<Result>() {
        }.getType());
        this.photoNum = photoNum;
    }

    @Override
    protected String getUrl() {
        return Server.GET_VERIFICATIOJN_CODE_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // photoNum is sent exactly as the caller gave it; no formatting or checks happen in this
        // class.
        params.add(new BasicNameValuePair("mobile", photoNum));
        return params;
    }
}
