/*
 * Fetches the details of one course by POST with the auth token and course id, and reads the reply
 * as a CourseInfoDetail. It sends the same token and course_id fields as GetCourseCommentTask, but
 * without paging.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCourseDetailTask extends BaseTask<CourseInfoDetail> {

    private static final String TAG = "GetCourseDetailTask";

    private int courseId;
    private String authToken;

    /**
     * The parameter order is callback, token, then course id, while GetCourseCommentTask puts the
     * callback last.
     */
    public GetCourseDetailTask(ILoadingFinish iLoadingFinish,
                               String authToken, int courseId) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<CourseInfoDetail>() {
        }.getType());

        this.authToken = authToken;
        this.courseId = courseId;
    }

    @Override
    protected String getUrl() {
        return Server.GET_COURSE_DETAIL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", authToken));
        // The course id is sent as decimal text, so 7 becomes "7".
        params.add(new BasicNameValuePair("course_id", courseId + ""));
        return params;
    }
}
