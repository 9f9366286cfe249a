/*
 * Requests the account balance from Server.GET_USER_BALANCE with no body fields and types the
 * reply as AccountBalance. The Context is stored in progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.AccountBalance;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetBalanceTask extends BaseTask<AccountBalance> {
	private static final String TAG = GetBalanceTask.class.getSimpleName();
	public GetBalanceTask(ILoadingFinish taskFinish, Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<AccountBalance>(){}.getType());
		this.progressContext = context;
	} 
	
	@Override
	protected String getUrl() {
		return Server.GET_USER_BALANCE;
	}
	
	@Override
	protected List<NameValuePair> getPostParams() {
		// A new empty list is built on each call. Unlike GetAppointmentsTask, this task does not
		// override request() to check for an access token first.
		List<NameValuePair> params = new ArrayList<>();
		return params;
	}
}
