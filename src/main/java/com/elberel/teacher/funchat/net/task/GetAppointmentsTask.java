/*
 * Fetches appointments for a number of days, posted as "days" to Server.GET_ORDER_URL, with the
 * reply typed as AppointmentInfo. request() is overridden so the call goes through only when Prefs
 * holds a non-empty access token.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;
import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.AppointmentInfo;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAppointmentsTask extends BaseTask<AppointmentInfo> {
	public static final String TAG = GetAppointmentsTask.class.getSimpleName();
	private int mDays;

	public GetAppointmentsTask(ILoadingFinish taskFinish, int days, Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<AppointmentInfo>() {}.getType());
		mDays = days;
		this.progressContext = context;
		
	}

	@Override
	protected String getUrl() {
		return Server.GET_ORDER_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<>();
		// The int goes over as decimal text, so 7 becomes "7"; no range check is applied.
		params.add(new BasicNameValuePair("days", mDays+""));
		return params;
	}
	
	@Override
	public void request() {
		// TextUtils.isEmpty treats both null and "" as empty. In that case the method returns
		// without calling super.request(), and nothing here notifies the ILoadingFinish callback.
		if(TextUtils.isEmpty(Prefs.getInstance().getAccessToken())){
			// 沒登錄就不請求了
			return;
		}
		super.request();
	}
}
