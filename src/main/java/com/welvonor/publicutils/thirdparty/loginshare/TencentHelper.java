/*
 * Passes a ShareEntity to the Tencent SDK: share and shareQZone copy its title, content, web link
 * and avatar into a Bundle and call the client with a ShareListener. The listener turns the SDK's
 * complete, error and cancel calls into IShareCallBack's success, failure and cancel. The client
 * is created once, when getInstance first builds the helper, so TENCENT_APP_ID and mApplication
 * must hold their values before that first call; later changes never reach it.
 */
package com.welvonor.publicutils.thirdparty.loginshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvonor.publicutils.thirdparty.loginshare.entity.ShareEntity;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IShareCallBack;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a link card to a QQ chat or to QZone. Like WeiboHelper, its single instance reads
 * TENCENT_APP_ID and mApplication when first built.
 */
public class TencentHelper extends ThirdPartyBase {

    private static TencentHelper mTencentHelper;

    private final Tencent mTencent = Tencent.createInstance(TENCENT_APP_ID, mApplication);

    private TencentHelper() {
    }

    /**
     * The first call creates the helper and its client, and each later call returns that same
     * object.
     */
    public static TencentHelper getInstance() {
        if (mTencentHelper == null) {
            mTencentHelper = new TencentHelper();
        }
        return mTencentHelper;
    }

    /**
     * Title, summary and link to a QQ chat, with the avatar address as its picture (or the local
     * path when there is no address).
     */
    public void share(Activity activity, ShareEntity shareValue, IShareCallBack listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareValue.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareValue.content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareValue.webUrl);
        // A non-empty avatarUrl wins. The local path is used only when the address is null or
        // empty, and with both empty no picture key is put.
        if (!TextUtils.isEmpty(shareValue.avatarUrl)) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareValue.avatarUrl);
        } else if (!TextUtils.isEmpty(shareValue.avatarLocalPath)) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareValue.avatarLocalPath);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, APP_NAME);
        // A new listener is made per call, so each share reports to the callback it was started
        // with.
        mTencent.shareToQQ(activity, params, new ShareListener(listener));
    }

    /**
     * Title, summary and link to QZone, with the avatar address as its picture.
     */
    public void shareQZone(Activity activity, ShareEntity shareValue, IShareCallBack listener) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareValue.title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareValue.content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareValue.webUrl);
        ArrayList<String> images = new ArrayList<String>();
        // Only the address is offered to QZone, and the local path is not used here. When the
        // address is empty, the key still gets an empty list.
        if (!TextUtils.isEmpty(shareValue.avatarUrl)) {
            images.add(shareValue.avatarUrl);
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        mTencent.shareToQzone(activity, params, new ShareListener(listener));
    }

    /** Hands QQ's answer on to the share callback. */
    private static class ShareListener implements IUiListener {
        /**
         * May be null; each callback checks it, so a share started without a callback runs with
         * its result dropped.
         */
        private final IShareCallBack mCallBack;

        ShareListener(IShareCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onComplete(Object response) {
            if (mCallBack != null) {
                mCallBack.onShareSuccess();
            }
        }

        @Override
        public void onError(UiError error) {
            if (mCallBack != null) {
                // The SDK's error code and message are passed on unchanged.
                mCallBack.onShareFailed(error.errorCode, error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (mCallBack != null) {
                mCallBack.onShareCancel();
            }
        }
    }
}
