/*
 * Requests one page of courses from the teacher pick-course-list endpoint by POST and has the
 * response parsed as a paged LoadByPage of CourseInfo items. The constructor stores the page
 * number and page size, getUrl names the endpoint, and getPostParams turns the two stored ints
 * into form pairs.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseInfo;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取推荐列表
 */
public class GetPickCourseListTask extends BaseTask<LoadByPage<Object, CourseInfo>> {

    private static final String TAG = GetPickCourseListTask.class.getSimpleName();

    private int page;
    private int page_size;

    public GetPickCourseListTask(int page, int page_size, ILoadingFinish listener) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which a class
        // literal cannot express, so the parser can build LoadByPage<Object, CourseInfo>.
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Object, CourseInfo>>() {
        }.getType());
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETPICKCOURSELIST;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", page_size + ""));

        return params;
    }

}
