/*
 * Submits an amount to Server.GET_TIXIAN_AMOUNT as the single amount field and parses the reply as
 * a Result. The amount stays the String the caller gave, so any number formatting has to happen
 * before the task is built.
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

/**
 * 获取提现金额
 *
 */
public class TiXianTask extends BaseTask<Result>{
	
	private static final String TAG = "TiXianTask";
	private String amount;

	public TiXianTask(ILoadingFinish loadingListener, String amount, Context cxt) {
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
		}.getType());
		
		this.amount = amount;
        this.progressContext = cxt;
		
	}
	@Override
	protected String getUrl() {
		
		return Server.GET_TIXIAN_AMOUNT;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// No parsing or range check happens here; the server receives exactly the caller's text.
		params.add(new BasicNameValuePair("amount", amount));
		return params;
	}

}
