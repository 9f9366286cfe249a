/*
 * Downloads files over HTTP with xUtils HttpUtils to a given local path, and checks free space
 * under the app cache directory. Both download methods first validate url and path and report bad
 * input through the callback's failure method. They then start the download and return true. The
 * return value says only whether the request was started. Results arrive later through
 * IDownloadCallback or CourseDownloadCallback, and the course variant also reports the lesson id,
 * the url and progress.
 */
package com.elberel.teacher.funchat.utils;

import android.os.Environment;
import android.os.StatFs;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.AppContants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadUtils {

    private static final String TAG = "DownloadUtils";

    /**
     * @Title: downloadFile
     * @Description: 从网络下载文件，
     * @param @param url  下载的网络地址
     * @param @param localFilePath 下载后文件存储的本地路径，包含文件名
     * @param @param downloadCallback 下载回调接口
     * @param @return
     * @return boolean
     * @throws
     */
    public static boolean downloadFile(String url, String localFilePath, final IDownloadCallback downloadCallback){

        // A null or empty url or path fails at once: the callback receives onFailure with a null
        // exception and "param error", and the method returns false.
        if(url == null || url.length() <= 0 || localFilePath == null || localFilePath.length() <= 0){
            AppLog.e(TAG, "downloadFile,param error.url:" + url + ",localFilePath:" + localFilePath);
            if(downloadCallback != null){
                downloadCallback.onFailure(null, "param error");
            }
            return false;
        }

        HttpUtils httpUtils = new HttpUtils();
        // The two flags are xUtils' autoResume (true) and autoRename (false), so a partial file at
        // localFilePath can be resumed and the result keeps the given name.
        httpUtils.download(url, localFilePath, true, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        AppLog.d(TAG,"downloadFile,onSuccess.");
                        // A null ResponseInfo triggers no callback at all, so the caller hears
                        // neither success nor failure.
                        if(responseInfo != null && downloadCallback != null){
                            downloadCallback.onSuccess(responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AppLog.d(TAG,"onFailure,e:"+e + ",s:" + s);
                        if(downloadCallback != null){
                            downloadCallback.onFailure(e,s);
                        }
                    }
                });

        return true;
    }

    /**
     * @Title: downloadCourseFile
     * @Description: 从网络下载教科书文件文件，加入了进度反馈
     * @param @param lid,lesson id
     * @param @param url  下载的网络地址
     * @param @param localFilePath 下载后文件存储的本地路径，包含文件名
     * @param @param downloadCallback 下载回调接口
     * @param @return
     * @return boolean
     * @throws
     */
    public static boolean downloadCourseFile(final int lid, final String url, String localFilePath, final CourseDownloadCallback downloadCallback){

        // Validation matches downloadFile, but the failure callback also receives url and lid so
        // the caller can tell which lesson failed.
        if(url == null || url.length() <= 0 || localFilePath == null || localFilePath.length() <= 0){
            AppLog.e(TAG, "downloadFile,param error.url:" + url + ",localFilePath:" + localFilePath);
            if(downloadCallback != null){
                downloadCallback.onFailure(url, lid, null, "param error");
            }
            return false;
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, localFilePath, true, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress is forwarded with the url but without lid; total and current
                        // come straight from xUtils.
                        super.onLoading(total, current, isUploading);
                        if(downloadCallback != null){
                            downloadCallback.onLoading(url, total, current, isUploading);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        AppLog.d(TAG,"downloadFile,onSuccess.");
                        if(responseInfo != null && downloadCallback != null){
                            downloadCallback.onSuccess(url, lid, responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AppLog.d(TAG,"onFailure,e:"+e + ",s:" + s);
                        if(downloadCallback != null){
                            downloadCallback.onFailure(url, lid, e,s);
                        }
                    }
                });

        return true;
    }

    /**
     * Description:判断某个路径下是否有充足的磁盘空间
     * @param requiredSpace   所需要的空间数,单位M
     * @return
     */
    public static boolean isAvaiableSpace(int requiredSpace) {
        boolean ishasSpace = false;
        // When external storage is not mounted the method returns false without checking space.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = AppContants.APP_CACHE_BASE_DIR;
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            // Free space is available blocks times block size, turned into whole megabytes by
            // integer division. Example: 3000 blocks of 4096 bytes is 12,288,000 bytes, which
            // gives 11.
            long availableSpare = (blockCount * blockSize) / (1024 * 1024);  //可用空间大小
            AppLog.d("剩余空间", "availableSpare = " + availableSpare);
            // The comparison is strict: with 11 MB free, a request for 11 fails and a request for
            // 10 passes.
            if (availableSpare > requiredSpace){
                ishasSpace = true;
            }
        }
        return ishasSpace;
    }

    public interface IDownloadCallback{
        public void onSuccess(File f);
        public void onFailure(HttpException e, String description);
    }

    /**
     * onLoading identifies the download only by url, while onSuccess and onFailure carry both url
     * and lid.
     */
    public interface CourseDownloadCallback{
        public void onLoading(String url, long total, long current, boolean isUploading);
        public void onSuccess(String url,int lid, File f);
        public void onFailure(String url,int lid, HttpException e, String description);
    }
}
