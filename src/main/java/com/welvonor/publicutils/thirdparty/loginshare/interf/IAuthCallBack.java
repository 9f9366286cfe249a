package com.welvonor.publicutils.thirdparty.loginshare.interf;

/**
 * 授权登录回调接口
 */
public interface IAuthCallBack<T> {
    /**
     * @param openId   各个平台的用户标识
     * @param userInfo 用户信息实体
     */
    void onAuthSuccess(String openId, T userInfo);

    /**
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void onAuthFailed(int errCode, String errMsg);
}
