package com.elberel.teacher.funchat.net.entity;

/**
 * url may be empty, and then there is nothing to open.
 */
public class ActivityBean {
    //    content string 活动描述
    public String content;

    //    url string 点击跳转地址，为空时无跳转
    public String url;

    //    create_time long 活动发布时间
    public long create_time;
}
