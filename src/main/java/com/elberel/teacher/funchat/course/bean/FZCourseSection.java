/*
 * Groups a list of sections and a list of courses as plain public-field records, all Serializable
 * so a single Section or Course can be carried inside FZCourseInfo; the two MODE constants are
 * plain int values.
 */
package com.elberel.teacher.funchat.course.bean;

import java.io.Serializable;
import java.util.List;

public class FZCourseSection implements Serializable {

    public static final int MODE_ADD = 0;
    public static final int MODE_ADDED = 1;

    public class Section implements Serializable {
        public int id;
        public String name;
        public String pic;
        public int is_check;
        public String apply_url;
    }

    public class Course implements Serializable {
        public int course_id;
        public String title;
        public String pic;
        public String level;
        public int tch_status;
        public int statistic;
        public int prev_percent;
        public int need_hours;
    }

    public List<Section> section;
    public List<Course> course;

}
