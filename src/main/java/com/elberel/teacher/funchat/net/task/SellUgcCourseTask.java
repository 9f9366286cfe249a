/*
 * Sells or withdraws a course on the server. The constructor keeps the course id and a type, and
 * getPostParams sends both as decimal text to Server.UGC_COURSE_SELL, parsing the reply as a
 * Result. Which action a type value selects is up to the caller; this class passes it through
 * unchanged.
 */
package com.elberel.teacher.funchat.net.task;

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

/**
 * 售课/撤课
 */
public class SellUgcCourseTask extends BaseTask<Result> {

    private int id;
    private int type;

    public SellUgcCourseTask(int id, int type, ILoadingFinish loadingListener) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>(){}.getType());
        this.id = id;
        this.type = type;
    }

    @Override
    protected String getUrl() {
        return Server.UGC_COURSE_SELL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The ints become text by concatenation with the empty string, so an id of 42 is sent as
        // "42".
        params.add(new BasicNameValuePair("id", "" + id));
        params.add(new BasicNameValuePair("type", "" + type));
        return params;
    }
}
