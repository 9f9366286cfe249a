/*
 * Fetches course section data by POST and reads it as one FZCourseSection. The class supplies only
 * the address and the result type, with no form fields of its own.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.course.bean.FZCourseSection;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetCourseListTask extends BaseTask<FZCourseSection> {
    public GetCourseListTask(ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<FZCourseSection>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETCOURSESELLIST;
    }
}
