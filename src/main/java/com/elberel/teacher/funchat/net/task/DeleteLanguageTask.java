/*
 * Posts the numeric id of one teacher language to Server.URL_DELETE_LANGUAGE as tch_lang_id and
 * expects a list of Language objects back. The anonymous TypeToken subclass lets Gson see the full
 * generic List<Language> type rather than an erased List.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteLanguageTask extends BaseTask<List<Language>> {
	private static  final String TAG = DeleteLanguageTask.class.getSimpleName();
	private int mLang;
	
	public DeleteLanguageTask(ILoadingFinish taskFinish,int lang, Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<List<Language>>(){}.getType());
		mLang = lang;
		this.progressContext = context;
	}
	
	@Override
	protected String getUrl() {

		return Server.URL_DELETE_LANGUAGE;
	}
	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<>();
		// The int is turned into decimal text; for example, 7 becomes "7".
		params.add(new BasicNameValuePair("tch_lang_id", mLang+""));
		return params;
	}

}
