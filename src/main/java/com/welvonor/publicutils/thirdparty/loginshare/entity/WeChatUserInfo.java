/*
 * Serializable holder for a WeChat user profile: openid, unionid, nickname, sex, location, avatar
 * URL and privilege lists.
 */
package com.welvonor.publicutils.thirdparty.loginshare.entity;

import java.io.Serializable;
import java.util.List;

public class WeChatUserInfo implements Serializable{
    /**
     * A fixed version keeps previously serialized objects readable.
     */
    private static final long serialVersionUID = 1L;
    public String openid;

    public String nickname;// 昵称标识
    public int sex;
    public String province;// 省（直辖市）
    public String city;// 市（直辖市的区）
    public String country;// 国家（地区）
    public String headimgurl;// 头像地址
    public List<String> PRIVILEGE1;// 用户特权信息，json数组

    public String unionid;// 唯一标识

    public List<String> privilege;

}
