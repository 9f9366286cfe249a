package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * Plain text fields only. It is Serializable, like the UgcCourseDetail that holds it.
 */
public class UgcCourseShare implements Serializable {
    public String share_title;
    public String share_url;
    public String share_pic;
    public String share_content;
}
