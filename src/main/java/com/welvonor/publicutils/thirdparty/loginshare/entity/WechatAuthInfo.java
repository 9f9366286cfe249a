/*
 * Serializable holder for a WeChat token result: access and refresh tokens, expiry, openid, scope
 * and unionid.
 */
package com.welvonor.publicutils.thirdparty.loginshare.entity;

import java.io.Serializable;

public class WechatAuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String access_token;
    public int expires_in;// 超时时间
    public String refresh_token;
    public String openid;// 用户标识
    public String scope;
    public String unionid;
}
