/*
 * Builds a registration POST. The constructor stores the email, names, password and invite code.
 * getUrl aims the request at Server.REGIST_URL, and getPostParams turns the stored values into
 * form pairs for BaseTask to send, with the reply parsed as a Result. The values are fixed at
 * construction, so each instance describes one sign-up attempt.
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

public class RegistTask extends BaseTask<Result> {
	private static final String TAG = "RegistTask";
	private String email;
	private String firstname;
	private String lastname;
	private String password;
	private String invitecode;

	public RegistTask(ILoadingFinish loadingListener, String email, String firstname, String lastname, String password, String invitecode, Context cxt) {
		// The anonymous TypeToken subclass captures Result as a runtime Type, which Gson needs to
		// parse the reply into that class.
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
		}.getType());
		this.email = email;
		this.firstname = firstname;
		this.lastname = lastname;
		this.password = password;
		this.invitecode = invitecode;
		// The context goes into the inherited progressContext field rather than into a field of
		// this class.
		this.progressContext = cxt;
	}

	@Override
	protected String getUrl() {
		return Server.REGIST_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("first_name", firstname));
		params.add(new BasicNameValuePair("last_name", lastname));
		params.add(new BasicNameValuePair("password", password));
		// The invite code goes out under the key coupon; no value is checked or trimmed here, so
		// each field carries exactly what the caller passed.
		params.add(new BasicNameValuePair("coupon", invitecode));

		return params;
	}

}
