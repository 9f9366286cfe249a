/*
 * Callbacks for whole-course downloads, keyed by course id, with progress given as a whole-number
 * percentage.
 */
package com.elberel.teacher.funchat.course;

import com.lidroid.xutils.exception.HttpException;

public interface IDownLoadCourseListener {
    public void onLoading(int courseId, int progress, boolean isUploading);

    public void onSuccess(int courseId);

    public void onFailure(int courseId, HttpException error, String errorDec);
}
