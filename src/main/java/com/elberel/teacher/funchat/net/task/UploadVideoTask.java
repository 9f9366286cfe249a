/*
 * Sends a POST request that uploads a video for one of two purposes chosen by a type code.
 * BaseTask drives the request: it asks getUrl for the endpoint and getPostParams for the form
 * body, and the TypeToken gives it UploadVideoRet as the result type, reported through the
 * ILoadingFinish callback.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UploadVideoRet;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传 老师视频/自检视频
 */
public class UploadVideoTask extends BaseTask<UploadVideoRet> {

	public static final String TAG = UploadVideoTask.class.getSimpleName();

	/**
	 * Type codes sent as the "type" form field; the constructor does not check them, so any int is
	 * posted as given.
	 */
	public static final int TYPE_PROFILE_VIDEO = 1;
	public static final int TYPE_CHECK_VIDEO = 2;

	private int mType;
	private String mVideo;

	public UploadVideoTask(ILoadingFinish iLoadingFinish, int type, String video, Context showProgressContext) {
		super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<UploadVideoRet>() {
		}.getType());

		mType = type;
		mVideo = video;
		// progressContext is a field inherited from BaseTask; it is set here because the super
		// constructor does not take it.
		progressContext = showProgressContext;
	}

	@Override
	protected String getUrl() {
		return Server.URL_UPLOAD_VIDEO;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();

		// String concatenation turns the int into its decimal text, e.g. TYPE_CHECK_VIDEO becomes
		// "2".
		ret.add(new BasicNameValuePair("type", "" + mType));
		ret.add(new BasicNameValuePair("video", mVideo));

		return ret;
	}

}
