/*
 * Records camera video and microphone audio into an MPEG-4 file, with a live preview on a
 * SurfaceView. It also counts 10 ms ticks so the caller can show elapsed time. setCamera and
 * setmOnRecordTimeChangedListener must be called before startRecording: the setup unlocks and
 * attaches that camera, and the timer calls that listener. startRecording configures, prepares and
 * starts the recorder, then starts the tick timer. stopRecording resets the recorder but keeps it
 * for reuse, while releaseMediaRecorder frees it; both stop the timer and clear the count.
 */
package com.elberel.teacher.funchat.movie;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceView;

import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.log.task.LOG_OUTPUT_TYPE;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制类
 */
public class MovieRecorder implements Camera.AutoFocusCallback {

    private static final String TAG = "MovieRecorder";

    private Camera mCamera;
    private MediaRecorder mMediarecorder; // 录制视频的类
    private SurfaceView mSurfaceView; // 显示视频的控件
    private String mFilePath; // 文件保存的路径地址

    private Context mContext;

    /**
     * Set to 1 on the first tick at start and raised every 10 ms after that, so about 100 per
     * second of recording.
     */
    private int timeSize = 0;
    private Timer timer;
    private OnRecordTimeChangedListener mOnRecordTimeChangedListener;

    private boolean isRecording;

    /**
     * Fallback frame size, used only when startRecording receives a null size.
     */
    private int displayHeight = 640;
    private int displayWidth = 480;

    private static final String MI_3 = "MI 3";

    public MovieRecorder(Context mContext, String filePath, SurfaceView muSurfaceView) {
        this.mContext = mContext;
        this.mFilePath = filePath;
        this.mSurfaceView = muSurfaceView;
    }

    /**
     * Replaces the default 480 by 640 fallback size with the given values.
     */
    public MovieRecorder(Context mContext, String filePath, SurfaceView muSurfaceView, int width, int height) {
        this.mContext = mContext;
        this.mFilePath = filePath;
        this.mSurfaceView = muSurfaceView;
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public void startRecording(boolean isTeacher, Camera.Size size) {
        AppLog.d(TAG, "startRecording .. in .. ");
        this.resetMediaRecorder(isTeacher, size);

        try {
            mMediarecorder.prepare();
            mMediarecorder.start();
            setTimer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
        }
        // Every failure in the try releases and nulls the recorder, so this is false after a
        // failed start and true after a successful one.
        isRecording = mMediarecorder != null;
    }

    /**
     * 重置MediaRecorder
     */
    private void resetMediaRecorder(boolean isTeacher, Camera.Size size) {
        AppLog.d(TAG, "resetMediaRecorder .. in .. ");
        // A recorder reset by stopRecording is already idle, so it is reset again only while a
        // recording is marked as running. After a failed start the field is null, so a new
        // recorder is built.
        if (mMediarecorder == null) {
            mMediarecorder = new MediaRecorder();
        } else if (isRecording) {
            mMediarecorder.reset();
        }
        // Unlocking hands the camera to MediaRecorder; mCamera must already be set. The calls
        // below follow MediaRecorder's required order: sources, then output format, then encoders
        // and size, then output file.
        mCamera.unlock();

        // 设置摄像头
        mMediarecorder.setCamera(mCamera);

        // 设置音频来源(这里使用麦克风)
        mMediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // 设置视频来源(这里使用摄像头)
        mMediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // 设置视频输出格式
        mMediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // 音频编码方式
        mMediarecorder
                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频编码方式
        mMediarecorder
                .setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // 视频帧的高度和宽度
        if (size != null) {
            // Uses the camera size the caller chose; on the device model in MI_3 it is then
            // overwritten with the frame size of the CIF camcorder profile.
            mMediarecorder.setVideoSize(size.width, size.height);
            if(MI_3.equals(Build.MODEL)){//小米3比较特殊，下面是其特殊的处理方式
            	CamcorderProfile mCorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
            	mMediarecorder.setVideoSize(mCorderProfile.videoFrameWidth, mCorderProfile.videoFrameHeight);
            }
            AppLog.d(TAG, "size.height == " + size.height + ", size.width == " + size.width);
        } else {
            // 当获取不到手机支持的分辨率就直接使用这个写死的分辨率
            mMediarecorder.setVideoSize(displayHeight, displayWidth);
            // Passes displayHeight as the width argument, so the defaults record at 640 wide by
            // 480 high.
            AppLog.d(mContext, TAG, "该手机不能获取到摄像头支持的分辨率", LOG_OUTPUT_TYPE.FILE_LOGCAT);
        }

        // 视频预览页
        mMediarecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        // 该地方是针对横竖屏而做的一个设置，如果我们在程序中设置为横屏模式
        // 我们需要做个数据的转向，这里的参数只支持90,180,270等90的倍数
        // 设置顺时针旋转90度    
        if (isTeacher) {
            // Teachers get a 270 degree hint and everyone else 90; the hint is written into the
            // file for players to apply, and the frames themselves are not rotated.
            mMediarecorder.setOrientationHint(270);
        } else {
            mMediarecorder.setOrientationHint(90);
        }
        // 文件的输出路径
        mMediarecorder.setOutputFile(mFilePath);
    }

    /**
     * 设置按钮的时间显示
     */
    private void setTimer() {
        AppLog.d(TAG, "setTimer");

        // Clearing the count and cancelling any earlier timer keeps a restarted recording from
        // running two tickers at once.
        timeSize = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Delay 0 and period 10 ms: the first tick fires immediately, then one tick every 10 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timeSize++;
                // Runs on the Timer's own background thread, not the UI thread, so the listener
                // must handle that.
                mOnRecordTimeChangedListener.onRecordTimeChanged(timeSize);
            }
        }, 0, 10);
    }

    /**
     * 暂停录制，退出
     */
    public void stopRecording() {
        // reset returns the recorder to idle without freeing it; clearing the flag stops the next
        // resetMediaRecorder from resetting it a second time.
        isRecording = false;
        if (mMediarecorder != null) {
            // 暂停录制
            mMediarecorder.reset();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timeSize = 0;
    }

    /**
     * 停止录制（停止并且退出）
     */
    public void releaseMediaRecorder() {
        // Nulling the field makes the next startRecording build a new MediaRecorder.
        if (mMediarecorder != null) {
            mMediarecorder.reset();
            mMediarecorder.release();
            mMediarecorder = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timeSize = 0;
    }


    public static interface OnRecordTimeChangedListener {
        void onRecordTimeChanged(int time);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    public boolean isRecording() {
        return isRecording;
    }

    public int getTimeSize() {
        // Counted in 10 ms ticks, not seconds.
        return timeSize;
    }

    public void setCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

    public void setmOnRecordTimeChangedListener(OnRecordTimeChangedListener mOnRecordTimeChangedListener) {
        this.mOnRecordTimeChangedListener = mOnRecordTimeChangedListener;
    }

}
