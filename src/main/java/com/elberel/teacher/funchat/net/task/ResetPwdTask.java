/*
 * Asks the server to reset a password. The constructor stores an email and a context, and
 * getPostParams sends that email as the single email field to Server.RESET_PASSWORD_URL, with the
 * reply parsed as a Result.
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

public class ResetPwdTask extends BaseTask<Result> {

	private static final String TAG = "ResetPwdTask";
	private String email;

	public ResetPwdTask(ILoadingFinish loadingListener, String email, Context cxt) {
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
		}.getType());
		this.email = email;
        this.progressContext = cxt;
	}

	@Override
	protected String getUrl() {
		return Server.RESET_PASSWORD_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The email is sent unchanged; no format check happens in this class.
		params.add(new BasicNameValuePair("email", email));
		return params;
	}

}
