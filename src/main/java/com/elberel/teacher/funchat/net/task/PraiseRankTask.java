/*
 * Sends four integer codes, like_type, from_type, to_type and to_id, as a POST to
 * Server.RANKINGS_PRAISE_URL and parses the reply as a Result. The constructor takes them in the
 * order they are sent, before the ILoadingFinish.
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

public class PraiseRankTask extends BaseTask<Result> {
    public static final String TAG = PraiseRankTask.class.getSimpleName();

    private int like_type;
    private int from_type;
    private int to_type;
    private int to_id;

    /**
     * No range check is made, so any int, negative included, is passed through.
     */
    public PraiseRankTask(int like_type, int from_type, int to_type, int to_id, ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {}.getType());
        this.like_type = like_type;
        this.from_type = from_type;
        this.to_type = to_type;
        this.to_id = to_id;
    }

    @Override
    protected String getUrl() {
        return Server.RANKINGS_PRAISE_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Concatenating with an empty string gives the decimal text. For example, like_type 1,
        // from_type 2, to_type 1 and to_id 4021 send 1, 2, 1 and 4021.
        nameValuePairs.add(new BasicNameValuePair("like_type", "" + like_type));
        nameValuePairs.add(new BasicNameValuePair("from_type", "" + from_type));
        nameValuePairs.add(new BasicNameValuePair("to_type", "" + to_type));
        nameValuePairs.add(new BasicNameValuePair("to_id", "" + to_id));
        return nameValuePairs;
    }
}
