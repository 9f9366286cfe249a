/*
 * Sends a POST request carrying a login token and a lesson id to the lesson-preview endpoint.
 * BaseTask calls getUrl and getPostParams to build the request and reports the JavaBeanRes result
 * through the ILoadingFinish callback.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.course.detail.JavaBeanRes;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开课预览提醒
 */
public class WriteLessonPreviewTask extends BaseTask<JavaBeanRes> {

	private static final String TAG = "WriteLessonPreviewTask";
	
	private String token;
	private int lid;
	
	public WriteLessonPreviewTask(
			String token, int lid, ILoadingFinish iLoadingFinish) {
		
		// The anonymous TypeToken subclass records the generic result type, so the base class
		// knows to produce a JavaBeanRes.
		super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<JavaBeanRes>() {
		}.getType());
		
		this.token = token;
		this.lid = lid;
	}

	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_PREVIEW_LESSON;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		
		ret.add(new BasicNameValuePair("token", token));
		// The lesson id is sent as decimal text, e.g. 42 becomes "42".
		ret.add(new BasicNameValuePair("lid", lid + ""));
		return ret;
	}
}
