/*
 * A POST task that binds an account by mobile number. The constructor keeps the code and mobile,
 * and getPostParams sends them as mobile_code and mobile to BIND_QPY_URL. Neither value is checked
 * here; both go into the pairs exactly as passed.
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

/** 千牌云绑定账户任务.*/
public class BindQpyAccountTask extends BaseTask<Result> {

    private String mobile_code;

    private String mobile;

    /*code 为验证码.*/
    public BindQpyAccountTask(String code, String mobile, ILoadingFinish finish) {
        // Result is a non-generic type, so this TypeToken carries just that class.
        super(HttpRequest.HttpMethod.POST, finish,  new TypeToken<Result>(){}.getType());
        mobile_code = code;
        this.mobile = mobile;
    }

    @Override
    protected String getUrl() {
        return Server.BIND_QPY_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        nvs.add(new BasicNameValuePair("mobile_code", mobile_code));
        nvs.add(new BasicNameValuePair("mobile", mobile));
        return nvs;
    }

}
