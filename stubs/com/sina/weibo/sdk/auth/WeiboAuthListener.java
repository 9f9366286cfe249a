/*
 * Stand-in for the Weibo SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WeiboHelper calls. No Weibo client is ever present, so every request ends as
 * "not installed" and the caller's own failure path runs.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException exception);

    void onCancel();
}
