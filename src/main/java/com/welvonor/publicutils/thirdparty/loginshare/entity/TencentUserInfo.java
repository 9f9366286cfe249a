package com.welvonor.publicutils.thirdparty.loginshare.entity;

/**
 * QQ的用户信息
 */
public class TencentUserInfo {
}
