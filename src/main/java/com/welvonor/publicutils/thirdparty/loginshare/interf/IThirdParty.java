package com.welvonor.publicutils.thirdparty.loginshare.interf;

import android.app.Activity;

import com.welvonor.publicutils.thirdparty.loginshare.entity.ShareEntity;
import com.welvonor.publicutils.thirdparty.loginshare.entity.ThirdPartyUserInfo;

/**
 * 微信 ，QQ ，微博 所需要的方法实现
 */
public interface IThirdParty {
    /**
     * 发送第三方授权登录请求
     *
     * @param activity 授权回调时，平台需要根据当前的 activity 做操作
     * @param callBack 回调接口
     */
    void sendAuthRequest(Activity activity, IAuthCallBack<ThirdPartyUserInfo> callBack);

    /**
     * 发送第三方分享
     *
     * @param activity        授权回调时，平台需要根据当前的 activity 做操作
     * @param shareEntity     分享的实体
     * @param iThirdPartyBack 分享的回调接口
     */
    void share(Activity activity, ShareEntity shareEntity, IShareCallBack iThirdPartyBack);
}
