/*
 * Generic POST to Server.EDIT_USER_INFO_URL whose reply type the subclass chooses through the Type
 * argument. A task carries either one key/value pair or a full parameter list, depending on which
 * constructor is used. getPostParams picks between them when the body is built.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditUserInfoTask<T> extends BaseTask<T> {
	public static final String TAG = EditUserInfoTask.class.getSimpleName();
	private String key;
	private String value;
	/**
	 * Stays null unless the list constructor is used; when it is non-null it takes precedence over
	 * key and value.
	 */
	private List<NameValuePair> mParams;

	public EditUserInfoTask(ILoadingFinish taskFinish, String key,
			String value, Context context, Type type) {
		super(HttpRequest.HttpMethod.POST, taskFinish, type);
		this.key = key;
		this.value = value;
		this.progressContext = context;
	}

	public EditUserInfoTask(ILoadingFinish taskFinish, List<NameValuePair> params, Context context,Type type) {
		super(HttpRequest.HttpMethod.POST, taskFinish, type);
		this.mParams = params;
		this.progressContext = context;
	}

	@Override
	protected String getUrl() {
		return Server.EDIT_USER_INFO_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		// If the list constructor receives a null list, this falls through to the else branch,
		// which sends key and value; both are still null in that case.
		if (mParams != null) {
			return mParams;
		} else {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair(key, value));
			return params;
		}
	}
}
