/*
 * Logs in through a third-party account. The constructor takes an openid, a nickname, first and
 * last names and an int type, and getPostParams posts them as same-named fields to
 * Server.THIRD_LOADING. The reply is parsed into a LoginBean instead of the plain Result that most
 * tasks here use.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoginBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdLoadTask extends BaseTask<LoginBean> {

	private static final String TAG = "ThirdLoadTask";

	/**
	 * These fields are package-private, so other classes in this package can read or change them
	 * before getPostParams builds the form.
	 */
	String openid;
	String nickname;
	String first_name;
	String last_name;
	int type;

	public ThirdLoadTask(ILoadingFinish loadingListener, String openid,
			String nickname, String first_name, String last_name, int type,
			Context cxt) {
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<LoginBean>() {
		}.getType());

		this.openid = openid;
		this.nickname = nickname;
		this.first_name = first_name;
		this.last_name = last_name;
		this.type = type;

		this.progressContext = cxt;
	}

	@Override
	protected String getUrl() {

		return Server.THIRD_LOADING;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("first_name", first_name));
		params.add(new BasicNameValuePair("last_name", last_name));
		// Only type needs converting; the string fields pass through as given, with no check for
		// null or empty.
		params.add(new BasicNameValuePair("type", "" + type));
		return params;
	}

}
