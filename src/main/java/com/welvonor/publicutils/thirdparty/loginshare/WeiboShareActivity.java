/*
 * Abstract Activity implementing IWeiboHandler.Response; WeiboHelper subclasses it anonymously as
 * its share-response handler.
 */
package com.welvonor.publicutils.thirdparty.loginshare;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboHandler;

public abstract class WeiboShareActivity extends Activity implements IWeiboHandler.Response{
}
