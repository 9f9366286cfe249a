/*
 * Fetches the schedule-mode list for one weekday as a list of ScheduleInfo entries. The weekday
 * int is posted as the single "weekday" form pair, and request is overridden so nothing is sent
 * while no access token is stored.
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
import org.apache.http.message.BasicNameValuePair;

public class GetScheduleModeListTask extends BaseTask<List<ScheduleInfo>> {

	public static final String TAG = GetScheduleModeListTask.class.getSimpleName();
	private int weekday;

	public GetScheduleModeListTask(ILoadingFinish listener, int weekday) {
		super(HttpRequest.HttpMethod.POST, listener, new TypeToken<List<ScheduleInfo>>() {
		}.getType());
		this.weekday = weekday;
	}

	@Override
	protected String getUrl() {

		return Server.GET_SCHEDULE_MODELIST_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weekday", weekday+""));
		return params;
	}

	@Override
	public void request() {
		// TextUtils.isEmpty is true for both null and "", so a missing or blank token returns
		// early without calling super.request, and this call starts no request.
		if (TextUtils.isEmpty(Prefs.getInstance().getAccessToken())) {
			return;
		}
		super.request();
	}

}
