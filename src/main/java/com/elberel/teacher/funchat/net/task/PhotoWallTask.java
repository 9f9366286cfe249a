/*
 * Sends one teacher id, tch_id, as a POST to Server.URL_TEACHER_GETCOURSELIST and parses the reply
 * as LoadByPage<Object, String>. Unlike the tasks that take a Context, it does not set
 * progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoWallTask extends BaseTask<LoadByPage<Object, String>> {
    private static final String TAG = GetCourseListTask.class.getSimpleName();

    private String tch_id;

    public PhotoWallTask(String tch_id, ILoadingFinish loadingFinish) {
        // Both type arguments of LoadByPage survive only through the TypeToken subclass. A raw
        // class literal would lose them.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<LoadByPage<Object, String>>() {}.getType());
        this.tch_id = tch_id;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETCOURSELIST;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The id is sent as the string given, with no conversion.
        nameValuePairs.add(new BasicNameValuePair("tch_id", tch_id));
        return nameValuePairs;
    }
}
