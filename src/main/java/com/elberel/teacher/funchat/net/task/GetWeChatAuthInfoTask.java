/*
 * Exchanges a WeChat OAuth authorization code for an access token by requesting the
 * api.weixin.qq.com sns/oauth2/access_token endpoint, and parses the reply into WechatAuthInfo.
 * Every value goes into the URL's query: the app id, the secret, the code and the grant type. This
 * class does not override getPostParams.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.WechatAuthInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetWeChatAuthInfoTask extends BaseTask<WechatAuthInfo> {
    public static final String TAG = GetWeChatAuthInfoTask.class.getSimpleName();

    /**
     * Authorization code given to the constructor. It is public, and in this class only getUrl
     * reads it.
     */
    public String mCode;

    public GetWeChatAuthInfoTask(ILoadingFinish loadingFinish, String code) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<WechatAuthInfo>() {}.getType());
        this.mCode = code;
        // Passes false to BaseTask's setCheckResult, as GetWeChatUserInfoTask also does for its
        // reply from the same host.
        setCheckResult(false);
    }

    @Override
    protected String getUrl() {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
        queryParams.add(new BasicNameValuePair("secret", "YOUR_WECHAT_APP_SECRET"));
        queryParams.add(new BasicNameValuePair("code", mCode));
        queryParams.add(new BasicNameValuePair("grant_type", "authorization_code"));

        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?nicetalk=1";
        url = Server.getUrl(url, queryParams);
        return url;
    }
}
