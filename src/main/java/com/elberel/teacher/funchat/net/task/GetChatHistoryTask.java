/*
 * Fetches one page of chat history by POST, sending page and page_size, and expects a LoadByPage
 * whose entries are ChatHistoryItem. Both fields are final and set once in the constructor, so
 * each page needs a new task; no context is put into progressContext here.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatHistoryTask extends BaseTask<LoadByPage<Object, ChatHistoryItem>> {

    private final int mPageSize;
    private final int mPage;
    private static final String TAG = "GetChatHistoryTask";

    public GetChatHistoryTask(ILoadingFinish iLoadingFinish, int page, int pageSize) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<LoadByPage<Object, ChatHistoryItem>>() {
        }.getType());
        mPage = page;
        mPageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return Server.GET_CHAT_HISTORY_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // Both values go out as decimal text; for example, page 2 with size 10 becomes "2" and
        // "10".
        params.add(new BasicNameValuePair("page", mPage + ""));
        params.add(new BasicNameValuePair("page_size", mPageSize + ""));
        return params;
    }
}
