/*
 * Loads the country list by POST, grouped into a map from String keys to lists of Country, with no
 * form fields of its own. The class marks itself for caching: the constructor names a cache path
 * and key, and ifCached answers true.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Country;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

public class GetCountriesTask extends BaseTask<HashMap<String, List<Country>>> {
    public static final String TAG = GetCountriesTask.class.getSimpleName();

    public GetCountriesTask(ILoadingFinish iLoadingFinish) {
        // The TypeToken keeps the nested generic type, a HashMap of String to List<Country>, which
        // a plain class literal could not express.
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<HashMap<String, List<Country>>>() {
        }.getType());
        setmCacheFilePathAndKeyName("country", "country_map");
    }

    @Override
    protected String getUrl() {
        return Server.URL_GET_COUNTRIES_LIST;
    }

    @Override
    protected boolean ifCached() {
        return true;
    }
}
