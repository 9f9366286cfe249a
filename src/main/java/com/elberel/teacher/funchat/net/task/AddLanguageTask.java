/*
 * A POST task that adds a language at a given level. The constructor stores both ints and the
 * context, getUrl names URL_ADD_LANGUAGE, and getPostParams turns the ints into the lang and level
 * form fields. The reply is typed as a list of Language.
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

/** 添加语言 */
public class AddLanguageTask extends BaseTask<List<Language>> {

    public static final String TAG = AddLanguageTask.class.getSimpleName();

    private int mLang;
    private int mLevel;

    public AddLanguageTask(ILoadingFinish finish, int lang, int level, Context context) {
        // The anonymous TypeToken subclass keeps the element type of List<Language>, which a plain
        // class literal would lose to erasure.
        super(HttpRequest.HttpMethod.POST, finish, new TypeToken<List<Language>>() {}.getType());
        mLang = lang;
        mLevel = level;
        progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.URL_ADD_LANGUAGE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        // Each int becomes its decimal text; for example, lang 3 is sent as "3".
        nvs.add(new BasicNameValuePair("lang", mLang + ""));
        nvs.add(new BasicNameValuePair("level", mLevel + ""));
        return nvs;
    }

}
