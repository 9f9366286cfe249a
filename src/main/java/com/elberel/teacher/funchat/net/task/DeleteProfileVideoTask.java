/*
 * Issues a POST to Server.URL_DEL_VIDEO that adds no body fields and types the reply as Result. It
 * takes no Context, so progressContext keeps whatever value BaseTask gives it.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class DeleteProfileVideoTask extends BaseTask<Result> {
	public static final String TAG = DeleteProfileVideoTask.class.getSimpleName();
	public DeleteProfileVideoTask(ILoadingFinish taskFinish) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>() {}.getType());
	}

	@Override
	protected String getUrl() {
		return Server.URL_DEL_VIDEO;
	}
}
