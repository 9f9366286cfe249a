/*
 * Holds a teacher's education record as four strings with plain accessors; none of the values is
 * checked or trimmed. It implements Serializable, so the whole record can travel in an Intent or
 * Bundle extra between screens.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

/**
 * The teacher's education, sent and read as {"school","major","degree","summary"}.
 */
public class Education implements Serializable {
    private String school;
    private String major;
    private String degree;
    private String summary;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
