/*
 * Loads languages and levels as one LanguageAndLevel by POST with no form fields of its own. Like
 * GetCountriesTask, it sets a cache path and key in the constructor and answers true from
 * ifCached.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LanguageAndLevel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetLanguagesTask extends BaseTask<LanguageAndLevel> {
    public static final String TAG = GetLanguagesTask.class.getSimpleName();

    public GetLanguagesTask(ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<LanguageAndLevel>() {
        }.getType());
        setmCacheFilePathAndKeyName("language", "language_level_map");
    }

    @Override
    protected String getUrl() {
        return Server.URL_GET_LANGUAGE;
    }

    @Override
    protected boolean ifCached() {
        return true;
    }
}
