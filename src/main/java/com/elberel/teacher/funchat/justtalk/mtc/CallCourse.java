/*
 * Describes a course attached to a call and can be serialized. CallControl stops its call timer
 * once the elapsed seconds pass courseTime.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import java.io.Serializable;

public class CallCourse implements Serializable {

    /**
     * 页数
     */
    public int mPage;
    /**
     * 课程id
     */
    public int mLid;

    /**
     * 课程名字
     */
    public String mLessonTitle;
    /**
     * 单个课程的名字
     */
    public String mCourseTitle;

    /**
     * 课程压缩文件的地址
     */
    public String mZipUrl;

    /**
     * 课件地址
     */
    public String mFileUrl;

    /**
     * 课程下载地址
     */
    public String mDownloadUrl;

    /**
     * 本节课程时间
     */
    public int courseTime;

    /**
     * Sets five fields; mPage, mZipUrl and mFileUrl keep 0 or null until assigned directly.
     */
    public CallCourse(int lid, String lessonTitle, String courseTitle, String downloadUrl, int courseTime) {
        mLid = lid;
        mLessonTitle = lessonTitle;
        mCourseTitle = courseTitle;
        mDownloadUrl = downloadUrl;
        this.courseTime = courseTime;
    }

    @Override
    public String toString() {
        // Lists every field; null strings appear inside quotes as null.
        return "CallCourse{" +
                "mPage=" + mPage +
                ", mLid=" + mLid +
                ", mLessonTitle='" + mLessonTitle + '\'' +
                ", mCourseTitle='" + mCourseTitle + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", courseTime=" + courseTime +
                '}';
    }
}
