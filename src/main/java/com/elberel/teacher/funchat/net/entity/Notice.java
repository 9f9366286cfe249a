/*
 * Notice text with a title, short notesdesc and full content, all strings. toString prints all
 * three fields.
 */
package com.elberel.teacher.funchat.net.entity;

public class Notice {

    /**
     * title : 队啊法律框架
     * notesdesc : 的算法1111
     * content : 法拉盛海风景1111
     */

    public String title;
    public String notesdesc;
    public String content;


    @Override
    public String toString() {
        return "Notice{" +
                "title='" + title + '\'' +
                ", notesdesc='" + notesdesc + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
