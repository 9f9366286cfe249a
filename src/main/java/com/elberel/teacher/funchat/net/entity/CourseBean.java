package com.elberel.teacher.funchat.net.entity;

/**
 * msg carries the reason for the lesson's status. course_time is the lesson length.
 */
public class CourseBean {
    /**
     * lid:1  课程id
     * title:coures_title 课程名称
     * sort:1  课程顺序
     * pic:
     * course_time:30 课程时长
     * msg 课程状态原因
     */

    public int lid;
    public String title;
    public int sort;
    public String pic;
    public int course_time;
    public String file;
    public String msg;
}
