/*
 * Sends a POST to Server.UPDATE_PROFILE_COMPLETE with an empty parameter list and expects a Result
 * reply. The caller's Context is kept in the inherited progressContext field.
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

public class CompleteProfileTask extends BaseTask<Result> {
	private static final String TAG = CompleteProfileTask.class.getSimpleName();
	
	public CompleteProfileTask(ILoadingFinish taskFinish, Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>(){}.getType());
		this.progressContext = context;
	}
	
	@Override
	protected String getUrl() {
		return Server.UPDATE_PROFILE_COMPLETE;
	}
	
	@Override
	protected List<NameValuePair> getPostParams() {
		// A fresh list is built and left empty on each call, so the request carries no fields from
		// this class.
		List<NameValuePair> params = new ArrayList<>();
		
		return params;
	}

}
