/*
 * Posts a cid and a text content to Server.URL_TEACHER_TCHEVALCALL and parses the reply as a
 * Result. Both values are final and set once in the constructor, which takes them before the
 * ILoadingFinish.
 */
package com.elberel.teacher.funchat.net.task;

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

public class PointerTask extends BaseTask<Result> {
    public static final String TAG = PointerTask.class.getSimpleName();

    private final int cid;
    private final String content;

    public PointerTask(int cid, String content, ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>(){}.getType());
        this.cid = cid;
        this.content = content;
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_TCHEVALCALL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // cid is sent as decimal text, e.g. 88 gives cid=88. content goes as given, with no length
        // or empty check here.
        nameValuePairs.add(new BasicNameValuePair("cid", cid + ""));
        nameValuePairs.add(new BasicNameValuePair("content", content));
        return nameValuePairs;
    }
}
