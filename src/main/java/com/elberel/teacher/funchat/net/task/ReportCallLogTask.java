/*
 * Reports a call event to Server.POST_CALLLOG. The constructor records a room id, an event type
 * and the app the call came from, and getPostParams turns them into the room_id, type and app_from
 * form fields. The result type is String, so the reply is expected as text rather than as an
 * entity class.
 */
package com.elberel.teacher.funchat.net.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportCallLogTask extends BaseTask<String> {

    /**
     * Values callers pass as type; they are sent as decimal text, so TYPE_CONNECTED goes out as 3.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_DISPLAYUI = 2;
    public static final int TYPE_CONNECTED = 3;
    private String mRoomId;
    private int mAppFrom;

    /**
     * Values callers pass as appFrom, sent the same way as type, so APPFROM_NICETALK goes out as
     * 3.
     */
    public static final int APPFROM_FUNDUB = 1;
    public static final int APPFROM_FUNDUB_KID = 2;
    public static final int APPFROM_NICETALK = 3;

    private int mType;

    public ReportCallLogTask(@NonNull ILoadingFinish loadingListener, String roomId, int type, int appFrom) {
        super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<String>() {
        }.getType());

        this.mRoomId = roomId;
        this.mType = type;
        this.mAppFrom = appFrom;
    }

    @Override
    protected String getUrl() {
        return Server.POST_CALLLOG;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // A null or empty room id is sent as an empty string, so the room_id field is present in
        // every request.
        params.add(new BasicNameValuePair("room_id", TextUtils.isEmpty(mRoomId) ? "" : mRoomId));
        params.add(new BasicNameValuePair("type", String.valueOf(mType)));
        params.add(new BasicNameValuePair("app_from", String.valueOf(mAppFrom)));
        return params;
    }
}
