/*
 * Requests one user's detailed profile with a POST to Server.GET_USER_DETAIL_URL that carries the
 * tch_id form field, and parses the reply as a UserDetailInfo. The URL and form fields come from
 * the two overrides that BaseTask declares, and the ILoadingFinish passed in is handed to
 * BaseTask.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserDetailInfoTask extends BaseTask<UserDetailInfo> {
    public static final String TAG = GetUserDetailInfoTask.class.getSimpleName();

    private String mTch_id;

    public GetUserDetailInfoTask(ILoadingFinish loadingFinish, String tch_id, Context context) {
        // The anonymous TypeToken subclass keeps the full type, so BaseTask receives the exact
        // class to parse into. The Context is stored in BaseTask's progressContext field.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<UserDetailInfo>() {}.getType());
        this.mTch_id = tch_id;
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.GET_USER_DETAIL_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tch_id", mTch_id));
        return nameValuePairs;
    }
}
