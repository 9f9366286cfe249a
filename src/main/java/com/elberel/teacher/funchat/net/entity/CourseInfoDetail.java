/*
 * Full detail of one course: descriptive fields, its lesson list and one page of student reviews.
 * Reviews reuse LoadByPage with Object as the info type and CourseComment as the item type, so
 * reviews.info carries nothing typed. status is not part of the toString output.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CourseInfoDetail {

    public int course_id;
    public String pic;
    public String statistic;  // : 统计数据
    public String title;
    public String desc;  // : 课程描述
    public String level;
    public String type;  // : 课程类别
    public List<Lesson> lessons;
    /**
     * The review list starts as the empty LinkedList that LoadByPage creates, unless the parser
     * replaces it.
     */
    public LoadByPage<Object, CourseComment> reviews;
    public int status; // 0 所有课程可能值 1表示全部课程。2表示审核通过课程3表示审核中课程4表示审核不通过课程

    /**
     * lid：1  课程id
     * title:coures_title 课程名称
     * sort:1  课程顺序
     * is_prev  是否预览
     * pic:
     * course_time:课时长
     */
    public static class Lesson implements Serializable {
        /**
         * Nested lesson type; it implements Serializable, but the enclosing class does not.
         */
        public boolean is_prev;
        public int lid;
        public String title;
        public int sort;
        public String pic;
        public int course_time;
        public int file_sum;
        public String file;
        public String[] file_prev;

        @Override
        public String toString() {
            // Uses Arrays.toString so the file_prev entries are printed, not the array's identity.
            return "Lesson{" +
                    "is_prev=" + is_prev +
                    ", lid=" + lid +
                    ", title='" + title + '\'' +
                    ", sort=" + sort +
                    ", pic='" + pic + '\'' +
                    ", course_time=" + course_time +
                    ", file_sum=" + file_sum +
                    ", file='" + file + '\'' +
                    ", file_prev=" + Arrays.toString(file_prev) +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CourseInfoDetail{" +
                "course_id=" + course_id +
                ", pic='" + pic + '\'' +
                ", statistic='" + statistic + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", level='" + level + '\'' +
                ", type='" + type + '\'' +
                ", lessons=" + lessons +
                ", reviews=" + reviews +
                '}';
    }
}
