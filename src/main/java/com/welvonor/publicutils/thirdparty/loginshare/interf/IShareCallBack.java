package com.welvonor.publicutils.thirdparty.loginshare.interf;

/**
 * 通用的分享回调接口
 */
public interface IShareCallBack {
    /**
     * 成功
     */
    void onShareSuccess();

    /**
     * 失败
     */
    void onShareFailed(int errCode, String errMsg);

    /**
     * 取消
     */
    void onShareCancel();
}
