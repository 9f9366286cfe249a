/*
 * Sends a report about a student to Server.REPORT_A_STUDENT, carrying a type, free text, a cid and
 * optionally a list of photo paths. getPostParams always adds type, content and cid. It adds one
 * pics field only when there are photos, joining the paths into a single comma-separated string.
 * The reply is parsed as a Result.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.welvonor.publicutils.log.AppLog;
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

public class ReportStudentTask extends BaseTask<Result> {
	public static final String TAG = "ReportStudentTask";

	/**
	 * Defaults to 1, but the constructor always overwrites it with the caller's value.
	 */
	private int type = 1;

	private String cid;
	private String content;
	private ArrayList<String> photoPaths;

	public ReportStudentTask(ILoadingFinish loadingListener, int type, String content, String cid, ArrayList<String> photoPaths, Context cxt) {
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
		}.getType());
		this.type = type;
		this.cid = cid;
		this.content = content;
		this.photoPaths = photoPaths;
		this.progressContext = cxt;
	}

	@Override
	protected String getUrl() {
		return Server.REPORT_A_STUDENT;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "" + type));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("cid", cid));
		// With null or empty photoPaths the pics field is left out entirely rather than sent
		// empty.
		if (photoPaths != null && !photoPaths.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			for (String path : photoPaths) {
				buffer.append(path);
				buffer.append(",");
			}
			// Drops the trailing comma left by the loop; the list is non-empty here, so there is
			// always one to remove. For paths a.jpg and b.jpg the value becomes a.jpg,b.jpg.
			buffer.deleteCharAt(buffer.length() - 1);
			AppLog.d(TAG, buffer.toString());
			params.add(new BasicNameValuePair("pics", buffer.toString()));
		}

		return params;
	}

}
