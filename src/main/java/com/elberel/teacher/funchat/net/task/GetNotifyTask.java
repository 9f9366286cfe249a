package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All four filter and paging values are plain ints kept from the constructor and sent as form
 * fields.
 */
public class GetNotifyTask extends BaseTask<LoadByPage<Object, NotifyMSG>> {
    private int mPage;
    private int mPageSize;
    private int mContentType;
    private int mType;
    private static final String TAG = "GetNotifyTask";

    /**
     * The four int arguments come in the order page, pageSize, contentType, type; the compiler
     * cannot catch a swap, so check the order at call sites.
     */
    public GetNotifyTask(ILoadingFinish iLoadingFinish, int page, int pageSize, int contentType, int type) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<LoadByPage<Object, NotifyMSG>>() {
        }.getType());
        mContentType = contentType;
        mType = type;
        mPage = page;
        mPageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.URL_GET_NOTIFY;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The fields are sent in the order page, page_size, content_type, type, each as decimal
        // text; for example, (1, 20, 2, 0) sends "1", "20", "2" and "0".
        params.add(new BasicNameValuePair("page", mPage + ""));
        params.add(new BasicNameValuePair("page_size", mPageSize + ""));
        params.add(new BasicNameValuePair("content_type", mContentType + ""));
        params.add(new BasicNameValuePair("type", mType + ""));
        return params;
    }
}
