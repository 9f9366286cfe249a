/*
 * A POST task for binding an account. It stores the account text and a type, and posts them as
 * account and type to BIND_ACCOUNT, the same endpoint and keys that ChangeBindTask uses. Only the
 * type value separates the actions: 1 binds now and 3 rebinds, per the constructor doc.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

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

/** 现在绑定帐号任务.*/
public class BindNowTask extends BaseTask<Result> {

	@SuppressWarnings("unused")
	private static final String TAG = "BindNowTask";
	
	private String email;

    private int type;//1.现在绑定账户;2.取消绑定账户(解绑);3.更换绑定账户.

	/**
	 * 构造方法.
	 * @param finish
	 * @param email
	 * @param type = 1现在绑定 =3 换绑
	 */
	public BindNowTask(ILoadingFinish finish, String email, int type, Context context) {
		super(HttpRequest.HttpMethod.POST, finish, new TypeToken<Result>(){}.getType());
		this.email = email;
        this.type = type;
		this.progressContext = context;
	}

    @Override
    protected String getUrl() {
        return Server.BIND_ACCOUNT;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        // The email field goes out under the key account, so whatever account text the caller
        // passed is sent unchanged.
        nvs.add(new BasicNameValuePair("account", email));
        nvs.add(new BasicNameValuePair("type", type+""));
        return nvs;
    }
}
