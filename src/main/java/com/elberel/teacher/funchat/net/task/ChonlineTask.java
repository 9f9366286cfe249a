/*
 * Describes one POST request to Server.URL_TEACHER_CHONLINE that adds no body fields of its own
 * and types the reply as Tconline through a Gson TypeToken. No Context is passed in, so
 * progressContext is left as BaseTask sets it.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Tconline;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class ChonlineTask extends BaseTask<Tconline> {
	public static final String TAG = ChonlineTask.class.getSimpleName();
	public ChonlineTask(ILoadingFinish taskFinish) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Tconline>() {
		}.getType());
	}

	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_CHONLINE;
	}
}
