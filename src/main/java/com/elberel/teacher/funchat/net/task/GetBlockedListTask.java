/*
 * Requests one page of the blocked list by POST, with the page number and page size as form
 * fields, and asks for the reply to be read as a LoadByPage of Blocked entries. The caller's
 * context goes into the inherited progressContext field, and the callback goes to the base class.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Blocked;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBlockedListTask extends BaseTask<LoadByPage<Object, Blocked>> {
    private int mPage;
    private int mPageSize;

    public GetBlockedListTask(ILoadingFinish iLoadingFinish,
                              Context context, int page, int pageSize) {
        // The anonymous TypeToken subclass keeps the generic arguments that erasure would drop, so
        // the type passed up is LoadByPage<Object, Blocked> rather than a bare LoadByPage.
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<LoadByPage<Object, Blocked>>() {
        }.getType());
        progressContext = context;
        mPage = page;
        mPageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.GET_BLOCKED_LIST;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // Ints become text by string concatenation, so page 3 with size 20 is sent as "3" and
        // "20".
        params.add(new BasicNameValuePair("page", mPage + ""));
        params.add(new BasicNameValuePair("page_size", mPageSize + ""));
        return params;
    }
}
