package com.elberel.teacher.funchat.net.entity;

/**
 * create_time is in seconds per the ten-digit sample. lesson_sort is a string, not an int.
 */
public class CourseComment {

    /**
     * content:评论内容 内容
     * avatar:11111  头像
     * nickname:学生did  名称
     * lesson_sort:2 第几节课程
     * tch_name 老师名称
     * create_time:1511941378 日期
     */

    public long create_time;
    public String nickname;
    public String lesson_sort;
    public String tch_name;
    public String content;
    public String avatar;
    public int lessonId;
    public int uid;
}
