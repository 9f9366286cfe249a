package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * token_expire is a String here but a long in LoginBean, so parse it before copying across.
 */
public class RefreshTokenRet implements Serializable {
    public String refresh_token;//刷新token	refresh_token	string
    public String token; //用户token
    public String token_expire;//涉及时间	token_expire
}
