/*
 * Posts a block-list change to Server.UNBLOCK. The constructor records a uid, a ucid, a from value
 * and an action, and getPostParams sends them as uid, u_ucid, u_from and action. ACTION_ADD and
 * ACTION_CANCEL are the two action strings defined here, so one class covers both directions.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnBlockTask extends BaseTask<Result> {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_CANCEL = "cancel";

    private int mFrom;

    private int mUid;
    private int mUcid;
    private String mAction;


    public UnBlockTask(ILoadingFinish loadingListener, Context context, int uid, int ucid, int from, String action) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>() {
        }.getType());

        this.progressContext = context;
        this.mUcid = ucid;
        this.mUid = uid;
        this.mFrom = from;
        this.mAction = action;
    }

    @Override
    protected String getUrl() {
        return Server.UNBLOCK;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", "" + mUid));
        params.add(new BasicNameValuePair("u_ucid", "" + mUcid));
        params.add(new BasicNameValuePair("u_from", "" + mFrom));
        // Concatenating with an empty string means a null action goes out as the text null rather
        // than throwing. The int fields become decimal text the same way.
        params.add(new BasicNameValuePair("action", "" + mAction));
        return params;
    }
}
