package com.elberel.teacher.funchat.net.entity;

/**
 * content_type matches TYPE_TEXT (1) or TYPE_IMAGE (2). Any other value matches neither.
 */
public class NotifyMSG {
    /* 一、获取所有学生消息

            结构：
            标题	title	string	最大长度 100
            内容	content	string	大文本
            图片地址	pic	string	网络地址
    跳转地址	url	string	网络地址
            点击后访问接口	is_book	int	0 找不到link去看   1 点击预约

    */
    public String title;
    public String content;
    public String pic;
    public String url;
    public int is_book;
    public long create_time;
    public int content_type;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
}
