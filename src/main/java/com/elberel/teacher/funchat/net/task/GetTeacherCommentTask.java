/*
 * Requests one page of comments for a single teacher and has the reply parsed into a PageDate of
 * TeacherComment entries. The teacher id is kept as a String and sent unchanged under "tch_id",
 * while page and pageSize are ints converted to text for the "page" and "page_size" pairs.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.rankings.teacher_detail.PageDate;
import com.elberel.teacher.funchat.rankings.teacher_detail.TeacherComment;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTeacherCommentTask extends BaseTask<PageDate<TeacherComment>> {

    private static final String TAG = GetTeacherCommentTask.class.getSimpleName();
    private final String mTid;
    private int page;
    private int pageSize;

    /**
     * The teacher id is final, and page and pageSize are plain fields that only this constructor
     * sets, so each task instance asks for one fixed page.
     */
    public GetTeacherCommentTask(ILoadingFinish listener, String tid, int page, int pageSize) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<PageDate<TeacherComment>>() {
        }.getType());
        mTid = tid;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.TEACHER_COMMENT_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("tch_id", mTid));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", pageSize + ""));

        return params;
    }
}
