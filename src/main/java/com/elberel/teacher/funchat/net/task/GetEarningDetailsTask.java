/*
 * Fetches earning detail records by POST, sending start and rows instead of the page and page_size
 * pair that the other list tasks here use. The reply is read as a plain List of FZEarningDetail,
 * with no LoadByPage wrapper.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.myearning.bean.FZEarningDetail;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetEarningDetailsTask extends BaseTask<List<FZEarningDetail>> {

    private static final String TAG = "GetEarningDetailsTask";
    private int start;
    private int rows;

    public GetEarningDetailsTask(ILoadingFinish iLoadingFinish,
                                 int start, int rows) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<List<FZEarningDetail>>() {
        }.getType());
        this.start = start;
        this.rows = rows;
    }

    @Override
    protected String getUrl() {
        return Server.GET_EARING_DETAILS;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // Both values are sent as given, so start 20 with rows 10 becomes "20" and "10"; any
        // paging arithmetic is left to the caller.
        params.add(new BasicNameValuePair("start", start + ""));
        params.add(new BasicNameValuePair("rows", rows + ""));
        return params;
    }
}
