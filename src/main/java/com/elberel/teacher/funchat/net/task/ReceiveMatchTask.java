/*
 * Posts a cid and a room id to Server.RECEIVE_MATCH_URL and parses the reply as a Result.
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

public class ReceiveMatchTask extends BaseTask<Result> {
    private static final String TAG = ReceiveMatchTask.class.getSimpleName();

    private final long mCid;
    private final long mRoomId;

    /**
     * roomId comes before cid here, yet cid is sent first. Callers must keep this argument order,
     * because both are longs and a swap still compiles.
     */
    public ReceiveMatchTask(ILoadingFinish loadingFinish, long roomId, long cid) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {}.getType());
        this.mCid = cid;
        this.mRoomId = roomId;
    }

    @Override
    protected String getUrl() {
        return Server.RECEIVE_MATCH_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Longs keep their full value as text, e.g. 9876543210 gives cid=9876543210, a value an
        // int field could not hold.
        nameValuePairs.add(new BasicNameValuePair("cid", mCid + ""));
        nameValuePairs.add(new BasicNameValuePair("room_id", mRoomId + ""));
        return nameValuePairs;
    }
}
