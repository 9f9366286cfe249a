/*
 * Holds one work-experience record as three unchecked strings with plain getters and setters. It
 * implements Serializable, so it can be passed whole between screens as an extra.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

/**
 * The teacher's work experience, sent and read as {"job","company","summary"}.
 */
public class WorkExperience implements Serializable {
    private String job;
    private String company;
    private String summary;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
