/*
 * Submits feedback text as "content" to Server.TCH_EEEDBACK_URL and expects a Result. Optional
 * photo paths are joined into one comma-separated "pics" field. The constructor stores the comment
 * and the path list, and getPostParams reads them when it builds the body.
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

public class FeedbackTask extends BaseTask<Result> {

	private static final String TAG = FeedbackTask.class.getSimpleName();
	private String mComment;
	private ArrayList<String> photoPaths;

	public FeedbackTask(String comment, ArrayList<String> photoPaths,
			ILoadingFinish taskFinish, Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>() {
		}.getType());
		mComment = comment;
		this.photoPaths = photoPaths;
		this.progressContext = context;
	}

	@Override
	protected String getUrl() {
		return Server.TCH_EEEDBACK_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// content is always added, even when the comment is null.
		params.add(new BasicNameValuePair("content", mComment));

		// 构造photoPath
		if (photoPaths != null && !photoPaths.isEmpty()) {
			// The non-empty check guarantees at least one trailing comma for deleteCharAt to
			// remove. Without any paths, pics is left out entirely rather than sent empty.
			StringBuffer sBuffer = new StringBuffer();
			for (String photoPath : photoPaths) {
				// Entries are appended unfiltered, so a null path becomes "null". For example,
				// ["x.png","y.png"] gives "x.png,y.png," before the last comma is removed.
				sBuffer.append(photoPath).append(",");
			}
			sBuffer.deleteCharAt(sBuffer.length() - 1);
			AppLog.d(TAG, sBuffer.toString());
			BasicNameValuePair photoPathParams = new BasicNameValuePair("pics",
					sBuffer.toString());
			params.add(photoPathParams);
		}

		return params;
	}

}
