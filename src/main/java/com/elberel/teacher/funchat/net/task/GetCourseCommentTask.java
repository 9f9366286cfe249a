/*
 * Sends the auth token, course id, page and page size as POST form fields to the course comment
 * address. The token is held by the task and passed in by the caller; it is not read from Prefs
 * here.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseComment;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches comments for one course page by page. Entries are parsed as CourseComment inside
 * LoadByPage.
 */
public class GetCourseCommentTask extends BaseTask<LoadByPage<Object, CourseComment>> {

    private static final String TAG = "GetCourseCommentTask";
    private String authToken;
    private int page;
    private int pageSize;
    private int courseId;

    /**
     * The argument order is token, course id, page, page size, and then the callback; other tasks
     * here, such as GetCourseDetailTask, take the callback first, so check call sites when
     * editing.
     */
    public GetCourseCommentTask(String authToken, int courseId,
                                int page, int pageSize, ILoadingFinish iLoadingFinish) {
        // The TypeToken keeps the generic arguments, so the reply is typed as LoadByPage<Object,
        // CourseComment>.
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<LoadByPage<Object, CourseComment>>() {
        }.getType());
        this.authToken = authToken;
        this.courseId = courseId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.GET_COURSE_COMMENT;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The fields go out in the order token, course_id, page, page_size, with ints as decimal
        // text; course 7, page 1 and size 15 become "7", "1" and "15".
        params.add(new BasicNameValuePair("token", authToken));
        params.add(new BasicNameValuePair("course_id", courseId + ""));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", pageSize + ""));
        return params;
    }
}
