/*
 * A POST task that cancels a call for a course. cid and type are fixed at construction and posted
 * under those keys to CANCEL_CALLS_URL, with ifShowErrMsg cleared for this task.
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

/** 拒绝外教接受立即呼叫的课程任务. */
public class CancelCallsTask extends BaseTask<Result> {

	private static final String TAG = "CancelCallsTask";

	/** 教师拒绝呼叫的课程. */
	private final long mCid;
	/**
	 * Kept final, like mCid, so a task always posts the values it was built with.
	 */
	private final int mType;

	public CancelCallsTask(ILoadingFinish finish, long cid, int type) {
		super(HttpRequest.HttpMethod.POST, finish, new TypeToken<Result>(){}.getType());
		mCid = cid;
		mType = type;
		ifShowErrMsg = false;
	}
	
	@Override
	protected String getUrl() {
		return Server.CANCEL_CALLS_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("cid", mCid+""));
        // type is passed through unchecked as a decimal string; for example, 2 gives "2".
        nvs.add(new BasicNameValuePair("type",  mType +""));
		return nvs;
	}

}
