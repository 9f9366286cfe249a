/*
 * Serializable, platform-neutral user profile with nickname, avatar URL and a gender code;
 * toString prints all three fields.
 */
package com.welvonor.publicutils.thirdparty.loginshare.entity;

import java.io.Serializable;

/**
 * 通用的第三方平台授权登录获取到的用户信息 包括：nickName、avatar、gender
 */
public class ThirdPartyUserInfo implements Serializable {

    public static final int MALE = 1; // 男
    public static final int FEMALE = 2; // 女
    public String nickName; // 昵称
    public String avatar; // 头像 url
    /**
     * Holds MALE (1) or FEMALE (2); an int field defaults to 0 when neither is set.
     */
    public int gender; // 性别 MALE、FEMALE

    @Override
    public String toString() {
        return "ThirdPartyUserInfo{" +
                "nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                '}';
    }

}
