/*
 * Posts the call id cid to Server.END_CALLS_URL and types the reply as ChatInfo. The id is fixed
 * at construction, and the task turns off the inherited ifShowErrMsg flag. Unlike the tasks here
 * that take a Context, it sets no progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EndCallTask extends BaseTask<ChatInfo> {
	public static final String TAG = EndCallTask.class.getSimpleName();
	private final long mCid;

	public EndCallTask(ILoadingFinish taskFinish, long cid) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<ChatInfo>() {
		}.getType());
		mCid = cid;
		// Cleared here so that this request opts out of whatever error-message handling BaseTask
		// ties to the flag.
		ifShowErrMsg = false;
	}

	@Override
	protected String getUrl() {
		return Server.END_CALLS_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid", mCid + ""));
		return params;
	}
}
