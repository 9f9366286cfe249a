/*
 * Fetches the detail of one UGC course by id and has the reply parsed into a single
 * UgcCourseDetail object. The id is kept from construction and posted as the only "id" form pair.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.UgcCourseDetail;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取UGC课程明细
 */
public class GetUgcCourseDetailTask extends BaseTask<UgcCourseDetail> {

    private static final String TAG = GetUgcCourseDetailTask.class.getSimpleName();
    private int id;

    public GetUgcCourseDetailTask(int id, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<UgcCourseDetail>() {
        }.getType());
        this.id = id;
    }

    @Override
    protected String getUrl() {
        return Server.UGC_COURSE_DETAILE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The int id is made text by concatenation, so id 305 is sent as id=305. A 0 or negative
        // id is sent unchanged, since no check is made here.
        params.add(new BasicNameValuePair("id", id + ""));
        return params;
    }
}
