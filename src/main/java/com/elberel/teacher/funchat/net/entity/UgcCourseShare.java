package com.elberel.teacher.funchat.net.entity;

/**
 * Plain text fields only. It is not Serializable, unlike the UgcCourseDetail that holds it.
 */
public class UgcCourseShare {
    public String share_title;
    public String share_url;
    public String share_pic;
    public String share_content;
}
