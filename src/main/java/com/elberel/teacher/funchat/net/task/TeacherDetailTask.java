/*
 * Fetches one teacher's details. The id given to the constructor is posted as view_tid to
 * Server.TEACHER_DETAIL_URL, and the reply is parsed into a TeacherlInfo through the Gson type
 * token. The id is final, so one instance always asks for the same teacher.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.rankings.teacher_detail.TeacherlInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TeacherDetailTask extends BaseTask<TeacherlInfo> {

    private static final String TAG = "TeacherDetailTask";

    private final int mCid;

    public TeacherDetailTask(ILoadingFinish loadingListener, int cid) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<TeacherlInfo>() {
        }.getType());
        mCid = cid;
    }

    @Override
    protected String getUrl() {
        return Server.TEACHER_DETAIL_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {

        List<NameValuePair> params = new ArrayList<>();

        // The int id goes out as decimal text, so 105 is sent as "105".
        params.add(new BasicNameValuePair("view_tid", "" + mCid));

        return params;
    }

}
