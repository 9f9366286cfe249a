/*
 * Requests one page of UGC courses and has the reply parsed into a LoadByPage whose first type
 * argument is Notice and whose items are UGCCourseBean. Page and page size are fixed at
 * construction and sent as the "page" and "page_size" form pairs. The request override sends
 * nothing while the stored access token is null or empty.
 */
package com.elberel.teacher.funchat.net.task;

import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.Notice;
import com.elberel.teacher.funchat.net.entity.UGCCourseBean;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取UGC课程列表
 */
public class GetUGCCourseListTask extends BaseTask<LoadByPage<Notice, UGCCourseBean>> {

    public static final String TAG = GetUGCCourseListTask.class.getSimpleName();
    private int mPage;
    private int mPageSize;

    public GetUGCCourseListTask(ILoadingFinish listener, int page, int page_size) {
        // Unlike the other paged tasks here, the first LoadByPage type argument is Notice instead
        // of Object, so the parser builds that part of the reply as a Notice.
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Notice, UGCCourseBean>>() {
        }.getType());
        this.mPage = page;
        this.mPageSize = page_size;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETUGCCOURSELIST;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", mPage + ""));
        params.add(new BasicNameValuePair("page_size", mPageSize + ""));
        return params;
    }

    @Override
    public void request() {
        if (TextUtils.isEmpty(Prefs.getInstance().getAccessToken())) {
            return;
        }
        super.request();
    }
}
