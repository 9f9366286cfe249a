/*
 * Requests one page of TiXianHistoryItem records by POST and has the reply parsed into a
 * LoadByPage of them. The constructor takes the listener first, then page and page size, and
 * getPostParams sends those two ints as the "page" and "page_size" form pairs.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.TiXianHistoryItem;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提现历史
 */
public class GetTiXianHistoryTask extends BaseTask<LoadByPage<Object, TiXianHistoryItem>> {

    private static final String TAG = GetTiXianHistoryTask.class.getSimpleName();
    private int page;
    private int page_size;

    public GetTiXianHistoryTask(ILoadingFinish listener, int page, int page_size) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<LoadByPage<Object, TiXianHistoryItem>>() {
        }.getType());
        this.page = page;
        this.page_size = page_size;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TIXIAN_HISTORY;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // With page 3 and page_size 20, the body carries page=3 and page_size=20 as text values
        // built by string concatenation.
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", page_size + ""));

        return params;
    }
}
