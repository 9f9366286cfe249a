/*
 * Picks a course with a POST to Server.URL_PICK_COURSE that carries a token and a course id, and
 * parses the reply as a list of Result objects. Both fields are final and set at construction, so
 * one task object always sends the same pair.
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

public class PickCourseTask extends BaseTask<List<Result>> {
    private static final String TAG = PickCourseTask.class.getSimpleName();

    private final String token;
    private final int courseId;

    public PickCourseTask(String token, int courseId, ILoadingFinish loadingFinish) {
        // List<Result> needs the TypeToken subclass to keep its element type.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<List<Result>>(){}.getType());
        this.token = token;
        this.courseId = courseId;
    }

    @Override
    protected String getUrl() {
        return Server.URL_PICK_COURSE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", token));
        // The int id becomes decimal text, e.g. 305 gives course_id=305.
        nameValuePairs.add(new BasicNameValuePair("course_id", courseId + ""));
        return nameValuePairs;
    }
}
