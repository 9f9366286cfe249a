/*
 * Specialises EditUserInfoTask so the reply type is Result. Its two constructors mirror the
 * parent's: one sends a single key/value field and the other sends a caller-built parameter list
 * as is. The parent chooses between them by whether that list is null.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.apache.http.NameValuePair;

public class EditCommonUserInfoTask extends EditUserInfoTask<Result> {
	public static final String TAG = EditCommonUserInfoTask.class.getSimpleName();
	public EditCommonUserInfoTask(ILoadingFinish taskFinish, String key,
			String value,Context context) {
		super(taskFinish, key, value,context, new TypeToken<Result>() {
		}.getType());
	}
	public EditCommonUserInfoTask(ILoadingFinish taskFinish, List<NameValuePair> params,Context context) {
		super(taskFinish, params,context, new TypeToken<Result>() {
		}.getType());
	}

}
