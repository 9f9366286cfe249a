/*
 * Fetches an HtmlUrlInfo record by POST with no form fields of its own. The context is kept in the
 * class's own mContext field, not in the inherited progressContext that sibling tasks such as
 * GetMyCallIdTask set.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.HtmlUrlInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetHtmlUrlTask extends BaseTask<HtmlUrlInfo> {
    private Context mContext;

    public GetHtmlUrlTask(Context context, ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<HtmlUrlInfo>() {
        }.getType());
        mContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.HTML_URL;
    }
}
