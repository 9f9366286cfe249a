/*
 * Downloads whole courses by queuing them and fetching their lessons one at a time through
 * DownLoadControl, with which it registers itself in its constructor. mDownLoadingCourses and
 * mDownLoadingCourseIds are appended together, and their first entries are the active course. Each
 * finished lesson is removed from that course's own lessons list, so the list passed in shrinks as
 * work proceeds. Lesson events are matched through mDownloadingLessonMap, keyed by file path, and
 * turned into per-course percentage, success and failure callbacks, and a failed lesson drops its
 * whole course before the next one starts.
 */
package com.elberel.teacher.funchat.course;

import android.text.TextUtils;
import android.widget.Toast;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.AppUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.course.detail.MicroCourseDetailActivity;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadCourseControl implements IDownLoadListener {
    public static final String TAG = "DownLoadCourseControl";
    /**
     * Unlike DownLoadControl, duplicates are not filtered, so a listener registered twice gets
     * each event twice.
     */
    private List<IDownLoadCourseListener> mDownLoadListeners = new ArrayList<IDownLoadCourseListener>();
    private List<CourseInfoDetail> mDownLoadingCourses = new ArrayList<CourseInfoDetail>();
    /**
     * Holds the lesson currently being fetched, keyed by its file path, which is the url
     * DownLoadControl reports back.
     */
    private HashMap<String, CourseInfoDetail.Lesson> mDownloadingLessonMap = new HashMap<String, CourseInfoDetail.Lesson>();
    private List<Integer> mDownLoadingCourseIds = new ArrayList<Integer>();

    private static DownLoadCourseControl mInstance;

    /**
     * Creating the instance also registers it with DownLoadControl, so no lesson events reach it
     * before the first call.
     */
    public static synchronized DownLoadCourseControl getInstance() {
        if (mInstance == null) {
            mInstance = new DownLoadCourseControl();
        }
        return mInstance;
    }

    private DownLoadCourseControl() {
        DownLoadControl.getInstance().registerDownLoadCallback(this);
    }

    public void registerDownLoadCallback(IDownLoadCourseListener listener) {
        if (listener != null) {
            this.mDownLoadListeners.add(listener);
        }
    }

    public void unRegisterDownLoadCallback(IDownLoadCourseListener listener) {
        if (listener != null) {
            this.mDownLoadListeners.remove(listener);
        }
    }

    public boolean isDownnLoadingNow(int courseId) {
        if (mDownLoadingCourseIds == null) {
            return false;
        }
        // contains uses equals, so the boxed id matches by value.
        return mDownLoadingCourseIds.contains(new Integer(courseId));
    }

    public void downLoadCourseFiles(CourseInfoDetail detail) {
        if (detail == null || detail.lessons == null || detail.lessons.size() == 0) {
            return;
        }
        // A course queued behind an active one only waits; when the queue was empty it also sets
        // the progress base and starts its first lesson.
        if (mDownLoadingCourses.size() > 0) {
            mDownLoadingCourses.add(detail);
            mDownLoadingCourseIds.add(new Integer(detail.course_id));
        } else {
            mDownLoadingCourses.add(detail);
            mDownLoadingCourseIds.add(new Integer(detail.course_id));
            curDownloadingLssonTotal = detail.lessons.size();
            doloadNextLesson(detail);
        }
    }

    /**
     * Lesson count of the active course when it started, used as the denominator for progress and
     * reset whenever another course becomes active.
     */
    private int curDownloadingLssonTotal;

    private void doloadNextLesson(CourseInfoDetail courseInfoDetail) {
        if (courseInfoDetail == null || courseInfoDetail.lessons == null || courseInfoDetail.lessons.size() == 0) {
            mDownLoadingCourses.remove(courseInfoDetail);
            // Passing an Integer selects List.remove(Object), so the id is removed by value rather
            // than by index.
            mDownLoadingCourseIds.remove(new Integer(courseInfoDetail.course_id));
            if (courseInfoDetail != null){
                // This path posts onSuccess to the application's handler, while the null-skipping
                // loop below calls listeners directly on the current thread.
                FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (IDownLoadCourseListener listener : mDownLoadListeners) {
                            listener.onSuccess(courseInfoDetail.course_id);
                        }
                    }
                });
            }
            return;
        }
        CourseInfoDetail.Lesson lesson = courseInfoDetail.lessons.get(0);
        // Leading null lessons are dropped from the list; if that empties it, the course completes
        // with no download.
        while (lesson == null) {
            courseInfoDetail.lessons.remove(0);
            if (courseInfoDetail.lessons.isEmpty()) {
                mDownLoadingCourses.remove(courseInfoDetail);
                mDownLoadingCourseIds.remove(new Integer(courseInfoDetail.course_id));
                for (IDownLoadCourseListener listener : mDownLoadListeners) {
                    listener.onSuccess(courseInfoDetail.course_id);
                }
                return;
            }
            lesson = courseInfoDetail.lessons.get(0);
        }
        // Registered before the download starts so callbacks for this path can be matched to the
        // lesson.
        mDownloadingLessonMap.put(lesson.file, lesson);
        final CourseInfoDetail.Lesson finalLesson = lesson;
        // The request runs on a new thread; when the zip is already on disk, the onSuccess that
        // follows runs on that thread and starts the next lesson from there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                DownLoadControl.getInstance().downLoadCourseFile(finalLesson);
            }
        };
        thread.start();
    }

    @Override
    public void onLoading(String url, long total, long current, boolean isUploading) {
        String path = url.toString();
        AppLog.d(TAG, "下载百分比 ..  url == " + path + ":" + (current * 1.0 / total) + ",isUploading:" + isUploading);
        if (mDownLoadingCourses == null || mDownLoadingCourses.size() == 0) {
            return;
        }
        if (mDownloadingLessonMap.size() == 0) {
            return;
        }
        CourseInfoDetail.Lesson lesson = mDownloadingLessonMap.get(url);
        if (lesson == null) {
            return;
        }
        CourseInfoDetail detail = mDownLoadingCourses.get(0);

        // Finished lessons plus the fraction of the current one, over the starting count: with 4
        // lessons, 3 left and half of the current done, progress is 1.5 and the percent 37 after
        // truncating 37.5.
        int cur = curDownloadingLssonTotal - detail.lessons.size();
        double progress = cur + current * 1.0 / total;
        int progressPercent = (int) (progress * 100 / curDownloadingLssonTotal);
        for (IDownLoadCourseListener listener : mDownLoadListeners) {
            listener.onLoading(detail.course_id, progressPercent, isUploading);
        }
    }

    @Override
    public void onSuccess(String url, int lid, File file) {
        AppLog.d(TAG, "课程下载成功 .. file == " + file.toString());
        if (mDownLoadingCourses == null || mDownLoadingCourses.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mDownloadingLessonMap.size() == 0) {
            return;
        }
        CourseInfoDetail.Lesson lesson = mDownloadingLessonMap.get(url);
        if (lesson == null) {
            return;
        }
        CourseInfoDetail detail = mDownLoadingCourses.get(0);

        // Removing the lesson from the course's own list is what advances it, since
        // doloadNextLesson always takes get(0).
        detail.lessons.remove(lesson);
        mDownloadingLessonMap.remove(url);

        if (detail.lessons.size() == 0) {
            mDownLoadingCourses.remove(detail);
            mDownLoadingCourseIds.remove(new Integer(detail.course_id));

            //prompt
            if (!AppUtils.isActivityForground(FunChatTeacherApplication.getInstance(), MicroCourseDetailActivity.class.getName())) {
                String title = detail.title;
                String promptTitle = "";
                if (detail.title.length() > 20) {
                    title = detail.title.substring(0, 20) + "...";
                }
                String prompt = FunChatTeacherApplication.getInstance().getResources().getString(R.string.course_download_finish);
                promptTitle = "\"" + title + "\" " + prompt;
                ToastUtils.show(FunChatTeacherApplication.getInstance(), promptTitle, Toast.LENGTH_LONG);
            }

            for (IDownLoadCourseListener listener : mDownLoadListeners) {
                listener.onSuccess(detail.course_id);
            }
            if (mDownLoadingCourses.size() != 0) {
                // the next queued course starts, so its own lesson count becomes the progress base
                curDownloadingLssonTotal = mDownLoadingCourses.get(0).lessons.size();
                doloadNextLesson(mDownLoadingCourses.get(0));
            }
        } else {
            // Progress counts whole lessons only here: 4 lessons with 2 left gives 2 * 100 / 4 =
            // 50.
            int cur = curDownloadingLssonTotal - detail.lessons.size();
            int progressPercent = cur * 100 / curDownloadingLssonTotal;
            for (IDownLoadCourseListener listener : mDownLoadListeners) {
                listener.onLoading(detail.course_id, progressPercent, false);
            }
            doloadNextLesson(mDownLoadingCourses.get(0));
        }
    }

    @Override
    public void onFailure(String url, int lid, HttpException error, String errorDec) {
        AppLog.d(TAG, " zip 下载失败 errorDec == " + errorDec);
        if (mDownLoadingCourses == null || mDownLoadingCourses.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mDownloadingLessonMap.size() == 0) {
            return;
        }
        CourseInfoDetail.Lesson lesson = mDownloadingLessonMap.get(url);
        if (lesson == null) {
            return;
        }
        CourseInfoDetail detail = mDownLoadingCourses.get(0);

        // Removing by index keeps both lists aligned, because they are appended together and index
        // 0 in each is the active course.
        mDownLoadingCourses.remove(0);
        mDownLoadingCourseIds.remove(0);
        mDownloadingLessonMap.remove(url);

        // The failed course's remaining lessons are not attempted and stay in its lessons list.
        for (IDownLoadCourseListener listener : mDownLoadListeners) {
            listener.onFailure(detail.course_id, error, errorDec);
        }
        if (mDownLoadingCourses.size() != 0) {
            curDownloadingLssonTotal = mDownLoadingCourses.get(0).lessons.size();
            doloadNextLesson(mDownLoadingCourses.get(0));
        }
    }

    /**
     * Unpacking results are not tracked; a course is reported finished once each lesson's zip is
     * downloaded.
     */
    @Override
    public void upZipSuccess(String url, int lid, String outputPath) {

    }

    @Override
    public void upZipFialed(String url, int lid, File zipFile, String errorDesc) {

    }
}
