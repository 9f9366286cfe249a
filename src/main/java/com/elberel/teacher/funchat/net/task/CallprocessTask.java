/*
 * A POST task by which the teacher answers an incoming call for a course, sending cid and a type
 * flag to URL_TEACHER_CALLPROCESS. One constructor takes the flag; the other leaves it at its
 * default.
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

/** 外教处理来电请求任务. */
public class CallprocessTask extends BaseTask<Result> {

	public static final String TAG = CallprocessTask.class.getSimpleName();

	/** 课程的ID. */
	private int cid;
	/** 0表示拒绝，1表示接受. */
	private int chatType = 1;

	/**
	 * 构造方法
	 * @param cid 课程ID
	 * @param type  0表示拒绝，1表示接受
	 * @param finish
	 */
	public CallprocessTask(int cid, int type,ILoadingFinish finish) {
		super(HttpRequest.HttpMethod.POST, finish, new TypeToken<Result>(){}.getType());
		this.cid  = cid;
		// There is no range check, so any int is sent, not only 0 or 1.
		this.chatType  = type;
	}

	/**
	 * This leaves chatType at its initial 1; for example, CallprocessTask(42, finish) posts cid=42
	 * and type=1, an accept.
	 */
	public CallprocessTask(int cid,ILoadingFinish finish) {
		super(HttpRequest.HttpMethod.POST, finish, new TypeToken<Result>(){}.getType());
		this.cid  = cid;
	}
	
	@Override
	protected String getUrl() {
		return Server.URL_TEACHER_CALLPROCESS;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("cid", ""+cid));
		nvs.add(new BasicNameValuePair("type", ""+chatType));
		return nvs;
	}

}
