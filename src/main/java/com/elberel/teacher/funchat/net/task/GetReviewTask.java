/*
 * Requests one page of reviews by POST and has the response parsed into a LoadByPage of ReviewItem
 * entries. The page and page size are fixed at construction in final fields and sent as the "page"
 * and "page_size" form pairs built in getPostParams.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.ReviewItem;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取评价
 */
public class GetReviewTask extends BaseTask<LoadByPage<Object, ReviewItem>> {

    private static final String TAG = GetReviewTask.class.getSimpleName();
    private final int mPage;
    private final int mPageSize;

    /**
     * The listener comes first here, then page and page size, unlike GetPickCourseListTask where
     * the listener is last.
     */
    public GetReviewTask(ILoadingFinish listener, int page, int pageSize) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Object, ReviewItem>>() {}.getType());
        mPage = page;
        mPageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.GET_REVIEW_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("page", mPage + ""));
        params.add(new BasicNameValuePair("page_size", mPageSize + ""));

        return params;
    }
}
