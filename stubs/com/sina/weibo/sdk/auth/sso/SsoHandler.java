/*
 * Stand-in for the Weibo SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WeiboHelper calls. No Weibo client is ever present, so every request ends as
 * "not installed" and the caller's own failure path runs.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // No sign-in was started, so no result belongs to it.
    }
}
