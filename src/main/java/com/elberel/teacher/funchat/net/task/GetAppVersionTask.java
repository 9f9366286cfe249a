/*
 * Asks Server.GET_APP_VERSION for version information and decodes the reply as AppVersionMessage.
 * The body carries two fixed fields, device_type and app_type, and nothing from the caller. No
 * Context is set.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.AppVersionMessage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAppVersionTask extends BaseTask<AppVersionMessage>{
	private static final String TAG = GetAppVersionTask.class.getSimpleName();
	public GetAppVersionTask(ILoadingFinish taskFinish) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<AppVersionMessage>() {
		}.getType());
	}

	@Override
	protected String getUrl() {
		return Server.GET_APP_VERSION;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Both values are hard-coded strings, so every instance sends an identical request body.
		param.add(new BasicNameValuePair("device_type", "2"));
		param.add(new BasicNameValuePair("app_type", "2"));
		return param;
	}

}
