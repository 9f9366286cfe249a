/*
 * Requests one page of comments on a single UGC lesson and has the reply parsed into a LoadByPage
 * of UgcCommentBean entries. It posts the same lesson_id, page and page_size form pairs as
 * GetUgcBuyersTask, with the constructor taking them in the same order, but it targets the
 * course-detail comment endpoint.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.UgcCommentBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取课程点评列表
 */
public class GetUgcCommentTask extends BaseTask<LoadByPage<Object, UgcCommentBean>> {

    private static final String TAG = GetUgcCommentTask.class.getSimpleName();
    private int lesson_id;
    private int page;
    private int page_size;


    /**
     * Arguments run lesson id, page, page size, then listener. The three ints are held unchanged
     * until getPostParams converts each one with + "", so lesson 7 becomes "7".
     */
    public GetUgcCommentTask(int lesson_id, int page, int page_size, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Object, UgcCommentBean>>() {
        }.getType());
        this.lesson_id = lesson_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    protected String getUrl() {
        return Server.UGC_COURSE_DETAILE_COMMENT;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lesson_id", lesson_id + ""));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", page_size + ""));
        return params;
    }
}
