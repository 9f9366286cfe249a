/*
 * Makes the same edit request as EditUserInfoTask, but hands the parent UploadReturnData as the
 * reply type, so the decoded reply is an UploadReturnData instead of a Result. Either a single
 * key/value pair or a ready-made parameter list can be supplied, and each constructor forwards the
 * Context to the parent.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UploadReturnData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.apache.http.NameValuePair;

public class EditPhotoUserInfoTask extends EditUserInfoTask<UploadReturnData> {
	public static final String TAG = EditPhotoUserInfoTask.class
			.getSimpleName();

	public EditPhotoUserInfoTask(ILoadingFinish taskFinish, String key,
			String value, Context context) {
		super(taskFinish, key, value, context,
				new TypeToken<UploadReturnData>() {
				}.getType());
	}

	public EditPhotoUserInfoTask(ILoadingFinish taskFinish,
			List<NameValuePair> params, Context context) {
		super(taskFinish, params, context,
				new TypeToken<UploadReturnData>() {
				}.getType());
	}
}
