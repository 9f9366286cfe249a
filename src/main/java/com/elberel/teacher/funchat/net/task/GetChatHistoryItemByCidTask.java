/*
 * Fetches a single chat history item by its cid with a POST and reads the reply as one
 * ChatHistoryItem, unlike GetChatHistoryTask, which reads a whole page of them. The given context
 * is stored in progressContext for the base class.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatHistoryItemByCidTask extends BaseTask<ChatHistoryItem> {
    public static final String TAG = GetChatHistoryItemByCidTask.class.getSimpleName();
    private String cid;

    public GetChatHistoryItemByCidTask(ILoadingFinish iLoadingFinish, String cid, Context context) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<ChatHistoryItem>() {
        }.getType());
        // Unlike GetCallInfoTask, the cid is kept as a String and sent unchanged, so any
        // formatting of the id is up to the caller.
        this.cid = cid;
        progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.GET_CHAT_HISTORY_ITEM_BY_CID;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cid", cid));
        return params;
    }
}
