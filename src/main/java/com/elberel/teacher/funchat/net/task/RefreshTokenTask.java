/*
 * Asks for a new token by POSTing a refresh token to Server.URL_REFRESH_TOKEN and parses the reply
 * as RefreshTokenRet. The refresh token is the only input and is sent as given under
 * refresh_token.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.RefreshTokenRet;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefreshTokenTask extends BaseTask<RefreshTokenRet> {
    private static final String TAG = RefreshTokenTask.class.getSimpleName();

    private String mRefreshToken;

    /**
     * Unlike LoginTask, it sets no progressContext, so BaseTask gets no Context from it.
     */
    public RefreshTokenTask(ILoadingFinish loadingFinish, String refreshToken) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<RefreshTokenRet>() {}.getType());
        // A null or empty refresh token is not caught here and goes straight into the form field.
        this.mRefreshToken = refreshToken;
    }

    @Override
    protected String getUrl() {
        return Server.URL_REFRESH_TOKEN;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("refresh_token", mRefreshToken));
        return nameValuePairs;
    }
}
