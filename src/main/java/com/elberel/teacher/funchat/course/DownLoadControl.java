/*
 * Acts as the single app-wide point that turns a lesson's remote zip path into a local zip file
 * and an unpacked course folder. downLoadCourseFile either reuses a zip already on disk or hands
 * the download to DownloadUtils with this object as callback. On success it unpacks through
 * ZipUtils, again with this object as listener, and every step is forwarded to the registered
 * IDownLoadListener list. mDownLoadFiles records downloads in progress keyed by remote path, which
 * both stops a second request for the same path and lets onFailure find the partial local file.
 */
package com.elberel.teacher.funchat.course;

import android.text.TextUtils;

import com.welvonor.publicutils.FilePathUtils;
import com.welvonor.publicutils.FileUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.elberel.teacher.funchat.utils.DownloadUtils;
import com.elberel.teacher.funchat.utils.ZipUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadControl implements DownloadUtils.CourseDownloadCallback, ZipUtils.UpZipListener {
    public static final String TAG = "DownLoadControl";
    /**
     * Each callback below walks this list in registration order; registering skips null and
     * already added listeners.
     */
    private List<IDownLoadListener> mDownLoadListeners = new ArrayList<IDownLoadListener>();
    /**
     * 课程资源下载路径
     */
    private HashMap<String, String> mDownLoadFiles = new HashMap<String, String>();
    /**
     * 课程Zip本地路径
     */
    private String mBaseZipLocalpath = AppContants.APP_ZIP_DIR();
    /**
     * 课程zip包文件目录
     */
    private String mBaseCourseLocalpath = AppContants.APP_COURSE_DIR();

    private static DownLoadControl mInstance;

    /**
     * Synchronized so that threads calling it at the same time still share one instance.
     */
    public static synchronized DownLoadControl getInstance() {
        if (mInstance == null) {
            mInstance = new DownLoadControl();
        }
        return mInstance;
    }

    private DownLoadControl() {

    }

    public void registerDownLoadCallback(IDownLoadListener listener) {
        if (listener != null && !mDownLoadListeners.contains(listener)) {
            this.mDownLoadListeners.add(listener);
        }
    }

    public void unRegisterDownLoadCallback(IDownLoadListener listener) {
        if (listener != null) {
            this.mDownLoadListeners.remove(listener);
        }
    }

    public void downLoadCourseFile(CourseInfoDetail.Lesson lesson) {
        if (lesson == null) {
            return;
        }
        String path = lesson.file;
        // A path that is already downloading is ignored, with no callback for this request.
        if (mDownLoadFiles.containsKey(path)) {
            return;
        }
        // The local zip takes the name FilePathUtils.getFileName gives for the remote path, or the
        // whole path when it has no slash; a name of lesson1.zip puts the zip at <zip
        // dir>/lesson1.zip.
        String zipFileName = path;
        if (path.lastIndexOf("/") != -1) {
            zipFileName = FilePathUtils.getFileName(path);
        }

        String localPath = mBaseZipLocalpath + "/" + zipFileName;
        // An existing zip counts as downloaded: listeners get onSuccess at once, on the caller's
        // thread, and the zip is unpacked again into the folder named after it, passing false
        // where a fresh download passes true.
        if (FilePathUtils.isFileExist(localPath)) {
            AppLog.d(TAG, "zip已存在：localPath：" + localPath);
            for (IDownLoadListener listener : mDownLoadListeners) {
                listener.onSuccess(path, lesson.lid, new File(localPath));
            }
            // This lid-based folder is only logged; the unpacking target comes from
            // getUpZipNameByZipPath.
            String courseLocalPath = mBaseCourseLocalpath + "/" + lesson.lid;
            AppLog.d(TAG, "zip包已存在，开始解压：courseLocalPath：" + courseLocalPath);
            File file = new File(localPath);
            ZipUtils.upZipFile(path, lesson.lid, file, getUpZipNameByZipPath(path), false, this);
            return;
        }
        // Recorded before the download starts so that a repeat request for the same path is
        // rejected while it runs.
        mDownLoadFiles.put(path, localPath);
        AppLog.d(TAG, "课程ID == " + lesson.lid);
        AppLog.d(TAG, "课程地址 == " + lesson.file);
        AppLog.d(TAG, "本地存储路径 == " + localPath);
        DownloadUtils.downloadCourseFile(lesson.lid, path, localPath, this);
    }

    /**
     * 删除文件路径：1 zip 压缩包  2 xxx\\course文件夹
     */
    public void deleteCourseZipAndFile(CourseInfoDetail.Lesson lesson) {
        // lesson must be non-null; only an empty file path is guarded.
        if (TextUtils.isEmpty(lesson.file)) {
            return;
        }
        deleteCourseZip(lesson);
        deleteCourseFile(lesson);
    }

    /**
     * 删除文件路径：xxx\\course文件夹
     */
    public void deleteCourseFile(CourseInfoDetail.Lesson lesson) {
        if (TextUtils.isEmpty(lesson.file)) {
            return;
        }

        // Two folder names are removed: one named by lesson id and one named after the zip, the
        // second being the one upZipFile is given.
        String upZipPath = getUpZipNameByLid(lesson.lid);
        if (FilePathUtils.isFileExist(upZipPath)) {
            AppLog.d(TAG, "删除UpZip：" + upZipPath);
            FileUtils.delete(new File(upZipPath));
        }
        upZipPath = getUpZipNameByZipPath(lesson.file);
        if (FilePathUtils.isFileExist(getUpZipNameByZipPath(lesson.file))) {
            AppLog.d(TAG, "删除UpZip：" + upZipPath);
            FileUtils.delete(new File(upZipPath));
        }
    }

    /**
     * 删除文件路径：zip 压缩包
     */
    public void deleteCourseZip(CourseInfoDetail.Lesson lesson) {
        if (TextUtils.isEmpty(lesson.file)) {
            return;
        }
        String zip = getZipNameByUrl(lesson.file);
        if (FilePathUtils.isFileExist(zip)) {
            AppLog.d(TAG, "删除zip：" + zip);
            FileUtils.delete(new File(zip));
        }
    }

    /**
     * @param zipSrcFile 压缩包网络路径
     */
    public boolean isZipExsit(String zipSrcFile) {
        if (TextUtils.isEmpty(zipSrcFile)) {
            return false;
        }
        return FilePathUtils.isFileExist(getZipNameByUrl(zipSrcFile));
    }

    private String getZipNameByUrl(String zipSrcFile) {
        String zipFileName = zipSrcFile;
        if (zipSrcFile.lastIndexOf("/") != -1) {
            zipFileName = FilePathUtils.getFileName(zipSrcFile);
        }
        return mBaseZipLocalpath + "/" + zipFileName;
    }

    private String getUpZipNameByLid(int lid) {
        return mBaseCourseLocalpath + "/" + lid;
    }

    /**
     * Strips the last dot and what follows it from the file name: lesson1.zip gives <course
     * dir>/lesson1, and a name without a dot is used whole.
     */
    private String getUpZipNameByZipPath(String path) {
        String zipFileName = path;
        if (zipFileName.lastIndexOf("/") != -1) {
            zipFileName = FilePathUtils.getFileName(path);
        }
        int index = zipFileName.lastIndexOf('.');
        if (index > -1 && index < zipFileName.length()) {
            return mBaseCourseLocalpath + "/" + zipFileName.substring(0, index);
        }
        return mBaseCourseLocalpath + "/" + zipFileName;
    }

    @Override
    public void onLoading(String url, long total, long current, boolean isUploading) {
        String path = url.toString();
        // The ratio is double division, so a total of 0 logs Infinity or NaN instead of throwing.
        AppLog.d(TAG, "下载百分比 ..  url == " + path + ":" + (current * 1.0 / total) + ",isUploading:" + isUploading);
        for (IDownLoadListener listener : mDownLoadListeners) {
            listener.onLoading(url, total, current, isUploading);
        }
    }

    @Override
    public void onSuccess(String url, int lid, File file) {
        AppLog.d(TAG, "课程下载成功 .. file == " + file.toString());
        // Removing the entry first lets the same path be requested again once this download is
        // done.
        mDownLoadFiles.remove(url);
        for (IDownLoadListener listener : mDownLoadListeners) {
            listener.onSuccess(url, lid, file);
        }
        // Unpacking is requested only after every listener has handled onSuccess.
        ZipUtils.upZipFile(url, lid, file, getUpZipNameByZipPath(url), true, this);
    }

    @Override
    public void onFailure(String url, int lid, HttpException error, String errorDec) {
        AppLog.d(TAG, " zip 下载失败 errorDec == " + errorDec);
        // The local path recorded at the start lets the partly written zip be removed before
        // listeners hear of the failure.
        String localPath = mDownLoadFiles.get(url);
        if (!TextUtils.isEmpty(localPath)) {
            if (deleteFile(localPath)) {
                AppLog.d(TAG, "删除" + localPath + "成功");
            }
        }
        mDownLoadFiles.remove(url);
        for (IDownLoadListener listener : mDownLoadListeners) {
            listener.onFailure(url, lid, error, errorDec);
        }
    }

    public boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a folder or a missing path returns false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    @Override
    public void upZipSuccess(String url, int lid, String outputPath) {
        AppLog.d(TAG, "课程解压成功 ..outputPath:" + outputPath);
        for (IDownLoadListener listener : mDownLoadListeners) {
            listener.upZipSuccess(url, lid, outputPath);
        }
    }

    @Override
    public void upZipFialed(String url, int lid, File zipFile, String errorDesc) {
        AppLog.d(TAG, " zip 解压失败 errorDec == " + errorDesc);
        // The folder named after the zip, which the unpacking writes into, is deleted here.
        String courseDir = getUpZipNameByZipPath(url);
        FileUtils.delete(new File(courseDir));
        for (IDownLoadListener listener : mDownLoadListeners) {
            listener.upZipFialed(url, lid, zipFile, errorDesc);
        }
    }
}
