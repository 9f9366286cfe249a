/*
 * Posts a single justalkid field to Server.URL_TEACHER_CONNECTCALL and declares the reply type as
 * a plain String through a TypeToken. The id is captured at construction and read only when
 * getPostParams builds the body, so a task instance always sends the id it was created with.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectcallTask extends BaseTask<String> {
	private static final String TAG = ConnectcallTask.class.getSimpleName();
	private String justalkid;
	public ConnectcallTask(ILoadingFinish taskFinish,Context mContext,String justalkid) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<String>(){}.getType());
		this.justalkid=justalkid;
		this.progressContext = mContext;
	}
	
	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_CONNECTCALL;
	}
	
	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<>();
		// The id is passed through as given; a null justalkid is not checked here.
		params.add(new BasicNameValuePair("justalkid", justalkid));
		return params;
	}
}
