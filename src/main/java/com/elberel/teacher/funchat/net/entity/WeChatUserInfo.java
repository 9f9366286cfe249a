/*
 * A Serializable WeChat user profile: openid, unionid, nickname, sex as a string, location,
 * headimgurl and two separate privilege lists.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.List;

public class WeChatUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String openid;
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public List<String> privilege;
    public List<String> PRIVILEGE1;
    public String unionid;
}
