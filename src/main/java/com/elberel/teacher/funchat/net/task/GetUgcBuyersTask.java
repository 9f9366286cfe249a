/*
 * Requests one page of buyers for a single UGC lesson and has the reply parsed into a LoadByPage
 * of UgcBuyerInfo entries. The constructor takes the lesson id, page and page size before the
 * listener, and getPostParams sends all three ints as text.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.UgcBuyerInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取课程购买列表
 */
public class GetUgcBuyersTask extends BaseTask<LoadByPage<Object, UgcBuyerInfo>> {

    private static final String TAG = GetUgcBuyersTask.class.getSimpleName();
    private int lesson_id;
    private int page;
    private int page_size;

    public GetUgcBuyersTask(int lesson_id, int page, int page_size, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Object, UgcBuyerInfo>>() {
        }.getType());
        this.lesson_id = lesson_id;
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    protected String getUrl() {
        return Server.UGC_COURSE_BUYER;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Pairs go in the order lesson_id, page, page_size, so lesson 15, page 1 and size 10 give
        // lesson_id=15, page=1 and page_size=10. No range check is done here, so 0 or negative
        // values are sent as they are.
        params.add(new BasicNameValuePair("lesson_id", lesson_id + ""));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", page_size + ""));
        return params;
    }
}
