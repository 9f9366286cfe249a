package com.welvonor.publicutils.thirdparty.loginshare;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welvonor.publicutils.thirdparty.loginshare.entity.ShareEntity;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IShareCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a link card to a WeChat chat or to the user's moments. Like WeiboHelper, its single
 * instance reads WECHAT_APP_ID and mApplication when first built. WeChat answers a share through
 * the app's wxapi.WXEntryActivity; here only a request WeChat did not take is reported.
 */
public class WechatHelper extends ThirdPartyBase {

    /** WeChat's limit for a thumbnail is small; this size stays well inside it. */
    private static final int THUMB_SIZE = 150;

    private static WechatHelper mWechatHelper;

    private final IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(mApplication, WECHAT_APP_ID, true);

    private WechatHelper() {
        mIWXAPI.registerApp(WECHAT_APP_ID);
    }

    public static WechatHelper getInstance() {
        if (mWechatHelper == null) {
            mWechatHelper = new WechatHelper();
        }
        return mWechatHelper;
    }

    public boolean isWXAppInstalled() {
        return mIWXAPI.isWXAppInstalled();
    }

    /** To a chat the user picks in WeChat. */
    public void share(Activity activity, ShareEntity shareValue, IShareCallBack listener) {
        send(shareValue, SendMessageToWX.Req.WXSceneSession, listener);
    }

    /** To the user's moments. */
    public void shareFriend(Activity activity, ShareEntity shareValue, IShareCallBack listener) {
        send(shareValue, SendMessageToWX.Req.WXSceneTimeline, listener);
    }

    private void send(ShareEntity shareValue, int scene, IShareCallBack listener) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(shareValue.webUrl));
        message.title = shareValue.title;
        message.description = shareValue.content;
        if (shareValue.avatarBitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(shareValue.avatarBitmap, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the transaction id, as in WeiboHelper.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        if (!mIWXAPI.sendReq(req) && listener != null) {
            listener.onShareFailed(0, "");
        }
    }
}
