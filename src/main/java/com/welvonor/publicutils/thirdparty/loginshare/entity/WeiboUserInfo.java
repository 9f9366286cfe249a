/*
 * Serializable holder for a Weibo user profile; gender is a string here, unlike
 * ThirdPartyUserInfo's int code.
 */
package com.welvonor.publicutils.thirdparty.loginshare.entity;

import java.io.Serializable;

public class WeiboUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;// 昵称标识
    public String profile_image_url;// 头像地址
    public String screen_name;
    public String gender;

}
