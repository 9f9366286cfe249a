/*
 * Posts a token and a course id to Server.URL_DISABLE_COURSE and expects a Result. The token is
 * taken as a constructor argument and sent as an explicit body field, and no progressContext is
 * set.
 */
package com.elberel.teacher.funchat.net.task;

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

public class DisableCourseTask extends BaseTask<Result>{
	private static final String TAG = DisableCourseTask.class.getSimpleName();
	
	/**
	 * Both fields are final, so one instance always sends the same token and course pair; a
	 * different course needs a new task.
	 */
	private final String token;
	private final int courseId;
	
	public DisableCourseTask(String token, int courseId, ILoadingFinish taskFinish) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>(){}.getType());
		this.token = token;
		this.courseId = courseId;
	}
	
	@Override
	protected String getUrl() {
		return Server.URL_DISABLE_COURSE;
	}
	
	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("token", this.token));
		// The course id goes over as decimal text; for example, 42 becomes "42".
		params.add(new BasicNameValuePair("course_id", this.courseId+""));
		return params;
	}

}
