/*
 * Callbacks for one lesson zip, covering first its download and then its unpacking, each
 * identified by the remote path and lesson id.
 */
package com.elberel.teacher.funchat.course;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;

public interface IDownLoadListener {
    public void onLoading(String url,long total, long current, boolean isUploading);
    public void onSuccess(String path, int lid,File file);
    public void onFailure(String path, int lid,HttpException error, String errorDec);
    public void upZipSuccess(String path, int lid,String outputPath);
    public void upZipFialed(String path, int lid,File zipFile,String errorDesc);
}
