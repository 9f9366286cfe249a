/*
 * A POST task for rebinding an account. It stores the account text and a type, and posts them as
 * account and type to BIND_ACCOUNT, the same endpoint and keys that BindNowTask uses. Unlike
 * BindNowTask, it sets no progressContext, and the caller chooses the action only through type, 3
 * for rebinding.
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

/** 换绑账户任务.*/
public class ChangeBindTask extends BaseTask<Result> {

    @SuppressWarnings("unused")
    private static final String TAG = "ChangeBindTask";

    private String email;

    private int type;//3 换绑账户. 1.现在绑定账户;2.取消绑定账户(解绑);3.换绑账户.

    /**
     * 构造方法.
     * @param finish
     * @param email
     * @param type = 3 =换绑
     */
    public ChangeBindTask(ILoadingFinish finish, String email, int type) {
        super(HttpRequest.HttpMethod.POST, finish, new TypeToken<Result>(){}.getType());
        this.email = email;
        // type is not fixed at 3 here; whatever int the caller passes is what gets posted.
        this.type = type;
    }

    @Override
    protected String getUrl() {
        return Server.BIND_ACCOUNT;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        nvs.add(new BasicNameValuePair("account", email));
        nvs.add(new BasicNameValuePair("type", type+""));
        return nvs;
    }

}
