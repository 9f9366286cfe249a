/*
 * Holds static configuration shared by the login and share helpers: the Application, an app name,
 * and WeChat, Sina and Tencent credentials. Static setters write these values and subclasses read
 * them. They must be set before a subclass reads them. WeiboHelper reads the Application and Sina
 * values only once, while its single instance is built, so later setter calls do not reach it.
 */
package com.welvonor.publicutils.thirdparty.loginshare;

import android.app.Application;

public class ThirdPartyBase {

    protected static String APP_NAME;

    protected static String WECHAT_APP_ID;
    protected static String WECHAT_APP_SECRET;

    protected static String SINA_APP_KEY;
    protected static String SINA_REDIRECT_URL;
    protected static String SINA_SCOPE;

    protected static String TENCENT_APP_ID;

     /**
      * Set by init and read by subclasses when they build SDK objects.
      */
     protected static Application mApplication;

    public static void init(Application application){
        mApplication = application;
    }

    public static void setAppName(String appName) {
        APP_NAME = appName;
    }

    public static void setTencentAppID(String tencentAppID) {
        TENCENT_APP_ID = tencentAppID;
    }

    public static void setWechatAppID(String wechatAppID) {
        WECHAT_APP_ID = wechatAppID;
    }

    public static void setWechatAppSecret(String wechatAppSecret) {
        WECHAT_APP_SECRET = wechatAppSecret;
    }

    public static void setSinaAppKey(String sinaAppKey) {
        SINA_APP_KEY = sinaAppKey;
    }

    public static void setSinaRedirectUrl(String redirectUrl) {
        SINA_REDIRECT_URL = redirectUrl;
    }

    public static void setSinaScope(String scope){
        SINA_SCOPE = scope;
    }
}
