/*
 * Fetches the list of bookable schedule times as ScheduleInfo entries, sending an empty form
 * because getPostParams adds no pairs. Like the other token-guarded tasks here, request does
 * nothing unless an access token is stored in Prefs.
 */
package com.elberel.teacher.funchat.net.task;

import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ScheduleInfo;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取预约时间列表
 */
public class GetSchedulelistTask extends BaseTask<List<ScheduleInfo>> {

	public static final String TAG = GetSchedulelistTask.class.getSimpleName();

	public GetSchedulelistTask(ILoadingFinish listener) {
		super(HttpRequest.HttpMethod.POST, listener, new TypeToken<List<ScheduleInfo>>() {
		}.getType());
	}

	@Override
	protected String getUrl() {

		return Server.GET_SCHEDULE_LIST_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return params;
	}

	@Override
	public void request() {
		// The token is read when request is called, so a task built before login still sends if a
		// token exists by then.
		if (TextUtils.isEmpty(Prefs.getInstance().getAccessToken())) {
			return;
		}
		super.request();
	}
}
