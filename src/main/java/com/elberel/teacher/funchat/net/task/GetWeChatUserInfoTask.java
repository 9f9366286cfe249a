/*
 * Fetches a WeChat user's profile from the api.weixin.qq.com sns/userinfo endpoint and parses the
 * reply into WeChatUserInfo. It needs an access token and an open id from an earlier OAuth step,
 * such as the token exchange that GetWeChatAuthInfoTask requests. Both values travel in the URL
 * query built by getUrl.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.WeChatUserInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetWeChatUserInfoTask extends BaseTask<WeChatUserInfo> {
    public static final String TAG = GetWeChatUserInfoTask.class.getSimpleName();

    private String accessToken;
    private String openId;

    public GetWeChatUserInfoTask(
            ILoadingFinish loadingFinish,
            String accessToken, String openId) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<WeChatUserInfo>() {}.getType());
        this.accessToken = accessToken;
        this.openId = openId;

        // Sets the result check to false, the same setting GetWeChatAuthInfoTask uses.
        setCheckResult(false);
    }

    @Override
    protected String getUrl() {
        // These pairs and the base URL, which already holds nicetalk=1, go to Server.getUrl, and
        // its return value becomes the request URL.
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("access_token", accessToken));
        queryParams.add(new BasicNameValuePair("openid", openId));

        String url = "https://api.weixin.qq.com/sns/userinfo?nicetalk=1";
        url = Server.getUrl(url, queryParams);
        return url;
    }
}
