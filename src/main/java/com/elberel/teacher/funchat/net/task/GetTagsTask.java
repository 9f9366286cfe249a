/*
 * Fetches the teacher tag list as a list of TagNode entries by POST. It overrides only getUrl, so
 * it adds no form pairs of its own, and it stores the caller's Context in the inherited
 * progressContext field.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TagNode;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class GetTagsTask extends BaseTask<List<TagNode>> {

	public GetTagsTask(Context context, ILoadingFinish listener) {
		super(HttpRequest.HttpMethod.POST, listener, new TypeToken<List<TagNode>>() {
		}.getType());
		this.progressContext = context;
	}

	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_GETTAGS;
	}
}
