/*
 * Requests course data for one lesson. The id given to the constructor becomes the sole POST field
 * "lid" sent to Server.URL_TEACHER_COURSELESSON, and the reply is typed as CourseBean. The Context
 * goes into the inherited progressContext field.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CourselessonTask extends BaseTask<CourseBean> {
	public static final String TAG = CourselessonTask.class.getSimpleName();
	
	private String lid;
	
	public CourselessonTask(ILoadingFinish taskFinish, String lid
			,Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<CourseBean>() {
		}.getType());
		this.lid = lid;
		this.progressContext = context;
	}

	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_COURSELESSON;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<>();		
		// The id is sent as the raw string given to the constructor, with no trimming or
		// validation.
		params.add(new BasicNameValuePair("lid", lid));
		return params;
	}
}
