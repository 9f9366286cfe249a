/*
 * Holds the four share values (title, content, picture and page address), which UrlParser fills
 * from query parameters of the same names; toString feeds the log line in UrlInterface.
 */
package com.elberel.teacher.funchat.navi.data;

/**
 * 分享教师信息
 */
public class InviteShareInfo {
    public String share_title;//分享标题
    public String share_content;//分享内容
    public String share_pic;//分享图片
    public String share_url;//分享网页

    @Override
    public String toString() {
        return "InviteShareInfo{" +
                "share_title='" + share_title + '\'' +
                ", share_content='" + share_content + '\'' +
                ", share_pic='" + share_pic + '\'' +
                ", share_url='" + share_url + '\'' +
                '}';
    }
}
