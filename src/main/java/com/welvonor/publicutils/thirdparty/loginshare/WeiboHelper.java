/*
 * Runs Weibo login and sharing through the Sina SDK as a lazily created singleton configured from
 * ThirdPartyBase. For login, sendAuthRequest starts SSO, and the host activity forwards its
 * results to authorizeCallBack. The auth listener then reads uid and token and starts a background
 * task that fetches the profile and reports a ThirdPartyUserInfo. For sharing, share sends a text
 * and image message, and the host forwards the returning Intent to one of the handleWeiboResponse
 * methods. mResponse then maps the result code onto the share callback.
 */
package com.welvonor.publicutils.thirdparty.loginshare;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welvonor.publicutils.thirdparty.loginshare.entity.ShareEntity;
import com.welvonor.publicutils.thirdparty.loginshare.entity.ThirdPartyUserInfo;
import com.welvonor.publicutils.thirdparty.loginshare.entity.WeiboUserInfo;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IAuthCallBack;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IShareCallBack;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IThirdParty;
import com.welvonor.publicutils.thirdparty.loginshare.net.HttpUtil;
import com.welvonor.publicutils.thirdparty.loginshare.net.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboHelper extends ThirdPartyBase implements IThirdParty {

    private static WeiboHelper mWeiboHelper;
    /**
     * Holds only the listener of the latest sendAuthRequest; onPostExecute reads it when the task
     * finishes, so a newer request's listener receives an older result.
     */
    private IAuthCallBack<ThirdPartyUserInfo> mCallback;
    private IShareCallBack mShareCallback;
    private String OPENID_HEAD = "Weibo";

    /**
     * Field initializers, including mAuthInfo and mWeiboShareAPI, run before this body, so
     * registerApp works on an API already built from the current Sina settings.
     */
    private WeiboHelper() {
        mWeiboShareAPI.registerApp();
    }

    /**
     * 单例
     */
    public static WeiboHelper getInstance() {
        // Created on the first call; the Application and Sina key, redirect URL and scope must be
        // set beforehand because construction reads them once.
        if (mWeiboHelper == null) {
            mWeiboHelper = new WeiboHelper();
        }
        return mWeiboHelper;
    }

    private WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException exception) {

            if (mCallback != null) {
                mCallback.onAuthFailed(0, exception.getMessage());
            }
        }

        @Override
        public void onComplete(Bundle values) {
            // A null Bundle reports failure with code 0 and an empty message, and no profile
            // request is made.
            if (values == null) {
                if (mCallback != null) {
                    mCallback.onAuthFailed(0, "");
                }
                return;
            }

            String uid = values.getString("uid");
            String token = values.getString("access_token");

            // The profile lookup does network I/O, so it runs in an AsyncTask and reports back in
            // onPostExecute.
            new GetWeiboUserInfoTask(uid, token).execute();
        }

        // Cancelling login notifies nobody; mCallback gets neither success nor failure.
        @Override
        public void onCancel() {

        }
    };

    /**
     * Used by the share request; only an exception is reported, as a failure with code 0 and an
     * empty message.
     */
    private WeiboAuthListener mWeiboShareAuthListener = new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException exception) {
            if (mShareCallback != null) {
                mShareCallback.onShareFailed(0, "");
            }
        }

        @Override
        public void onComplete(Bundle values) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * An anonymous WeiboShareActivity serves only as the response handler; codes other than 0, 1
     * and 2 are ignored.
     */
    private IWeiboHandler.Response mResponse = new WeiboShareActivity() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            // 0: 成功, 1: 取消, 2: 失败
            switch (baseResponse.errCode) {
                case 0:
                    if (mShareCallback != null) {
                        mShareCallback.onShareSuccess();
                    }
                    break;
                case 1:
                    if (mShareCallback != null) {
                        mShareCallback.onShareCancel();
                    }
                    break;
                case 2:
                    if (mShareCallback != null) {
                        mShareCallback.onShareFailed(0, "");
                    }
                    break;
            }
        }
    };

    /**
     * Both entry points forward identically; a null Intent is ignored.
     */
    public void handleWeiboResponseOnNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mWeiboShareAPI.handleWeiboResponse(intent, mResponse);
    }

    public void handleWeiboResponse(Intent intent) {
        if (intent == null) {
            return;
        }
        mWeiboShareAPI.handleWeiboResponse(intent, mResponse);
    }

    /**
     * Built once, from ThirdPartyBase statics at construction; later setter calls leave these
     * objects unchanged.
     */
    private final AuthInfo mAuthInfo = new AuthInfo(mApplication, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
    private final IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mApplication, SINA_APP_KEY);

    private SsoHandler mSsoHandler;

    @Override
    public void sendAuthRequest(Activity activity, IAuthCallBack<ThirdPartyUserInfo> listener) {
        mCallback = listener;

        // A fresh SsoHandler per request; authorizeCallBack forwards to the most recent one.
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        mSsoHandler.authorize(mWeiboAuthListener);
    }

    /**
     * The host activity passes its activity results here so the SsoHandler can finish login;
     * before any login request this does nothing.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @Override
    public void share(Activity activity, ShareEntity shareValue, IShareCallBack listener) {
        // Replaces any earlier share listener; mResponse and the share auth listener report to
        // whichever is stored when they fire.
        mShareCallback = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        weiboMessage.textObject = getTextObj(shareValue);
        weiboMessage.imageObject = getImageObj(shareValue);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds tags the request as its transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, "", mWeiboShareAuthListener);
    }

    private TextObject getTextObj(ShareEntity shareValue) {
        TextObject textObject = new TextObject();
        String text = "";

        // For title "Hi", content "Body" and webUrl "u" the text becomes "#Hi#\nBody\nu"; a null
        // part is joined as the text "null".
        String title = "#" + shareValue.title + "#";
        String content = shareValue.content;
        String shareUrl = shareValue.webUrl;

        text = title + "\n" + content + "\n" + shareUrl;
        textObject.text = text;

        return textObject;
    }

    private ImageObject getImageObj(ShareEntity shareValue) {
        ImageObject imageObject = new ImageObject();
        // Without a bitmap an empty ImageObject is still attached.
        if (shareValue.avatarBitmap != null) {
            imageObject.setImageObject(shareValue.avatarBitmap);
        }
        return imageObject;
    }


    /**
     * Fetches the Weibo profile for one uid and token off the main thread, then converts it for
     * mCallback.
     */
    private class GetWeiboUserInfoTask extends AsyncTask<Void, Void, WeiboUserInfo> {

        private String mAuthToken;
        private String mWeiboUid;

        public GetWeiboUserInfoTask(String uid, String token) {
            mAuthToken = token;
            mWeiboUid = uid;
        }

        @Override
        protected WeiboUserInfo doInBackground(Void... params) {
            try {
                // Any failure in the request or the Gson parsing is printed and returns null,
                // which onPostExecute reports as an auth failure.
                String jsonResponse = HttpUtil
                        .getInstace()
                        .httpGetRequestJson(
                                "https://api.weibo.com/2/users/show.json?uid=" + mWeiboUid + "&access_token="
                                        + mAuthToken);
                WeiboUserInfo info = JsonUtil.gson.fromJson(jsonResponse,
                        new TypeToken<WeiboUserInfo>() {
                        }.getType());

                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(WeiboUserInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                if (mCallback != null) {
                    // The openId is "Weibo" followed by the uid, for example "Weibo12345", passed
                    // through Md5EncodeUtil.getMD5Str.
                    String openId = OPENID_HEAD + mWeiboUid;
                    openId = Md5EncodeUtil.getMD5Str(openId);

                    ThirdPartyUserInfo userInfo = new ThirdPartyUserInfo();
                    userInfo.nickName = result.screen_name;
                    userInfo.avatar = result.profile_image_url;
                    // A gender of "m" in any letter case maps to 1; every other value maps to 2.
                    userInfo.gender = result.gender.equalsIgnoreCase("m") ? 1 : 2;

                    mCallback.onAuthSuccess(openId, userInfo);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onAuthFailed(0, "");
                }
            }
        }

    }
}
