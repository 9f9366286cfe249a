/*
 * Serializable holder that wraps one course entry or one section entry, depending on which
 * constructor built it; the other field starts null.
 */
package com.elberel.teacher.funchat.course.bean;

import java.io.Serializable;

public class FZCourseInfo implements Serializable {

    public FZCourseSection.Course mCourse;
    public FZCourseSection.Section mSection;

    public FZCourseInfo(FZCourseSection.Section mSection) {
        this.mSection = mSection;
    }

    public FZCourseInfo(FZCourseSection.Course mCourse) {
        this.mCourse = mCourse;
    }
}
