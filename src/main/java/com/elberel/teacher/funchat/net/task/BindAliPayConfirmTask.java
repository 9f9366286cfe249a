/*
 * A POST task that sets an account. The constructor stores type, the code and account, and
 * getPostParams sends them as type, mobile_code and account to BIND_ALIPAY_URL. The reply is read
 * as a plain Result.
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

/** 设置账户任务.*/
public class BindAliPayConfirmTask extends BaseTask<Result> {

	private int type;

	private String mobile_code;

    private String account;
	
	/**构造方法.*/
	public BindAliPayConfirmTask(int type, String code, String account, ILoadingFinish finish) {
		super(HttpRequest.HttpMethod.POST, finish,  new TypeToken<Result>(){}.getType());
		this.type = type;
        // The code argument is stored under the field name mobile_code, matching the form key it
        // is posted under.
        mobile_code = code;
        this.account = account;
	}

	@Override
	protected String getUrl() {
		return Server.BIND_ALIPAY_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        // type is sent as a decimal string; for example, 1 gives "1".
        nvs.add(new BasicNameValuePair("type", type+""));
        nvs.add(new BasicNameValuePair("mobile_code", mobile_code));
        nvs.add(new BasicNameValuePair("account", account));
		return nvs;
	}

}
