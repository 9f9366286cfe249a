/*
 * Posts a teacher id to the preferences endpoint and has the reply parsed as a list of Preference
 * entries. The id goes out as the form field "tch_id", and the given Context is kept in the
 * inherited progressContext field.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.Profile.entity.Preference;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 适合对象
 */
public class GetPreferencesTask extends BaseTask<List<Preference>> {
    public static final String TAG = GetPreferencesTask.class.getSimpleName();

    private int tId;

    public GetPreferencesTask(int tId, Context context, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<List<Preference>>() {
        }.getType());
        this.tId = tId;
        // Stores the caller's Context in the field inherited from BaseTask, while tasks in this
        // package that take no Context leave it unset.
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETPREFERENCES;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The int is turned into text by string concatenation, so a tId of 42 is sent as "42".
        params.add(new BasicNameValuePair("tch_id", tId + ""));
        return params;
    }

}
