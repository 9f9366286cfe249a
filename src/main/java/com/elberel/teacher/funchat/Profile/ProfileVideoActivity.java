/*
 * Records a short profile video with the device camera, lets the user replay it, and uploads it to
 * Qiniu storage before registering the stored key with the app server. An integer state drives
 * everything: 0 is live preview, 1 is recording, and 2 is a finished clip that can be played or
 * uploaded. Clicks, lifecycle and surface callbacks branch on that state, and changeViews redraws
 * the buttons from it. Recorder time and the upload timeout reach the UI through one Handler. The
 * Qiniu token requested in onCreate must arrive through onLoadingSuccess before an upload can use
 * it.
 */
package com.elberel.teacher.funchat.Profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.CacheUtils;
import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.ViewUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.log.task.LOG_OUTPUT_TYPE;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.movie.CameraHelper;
import com.elberel.teacher.funchat.movie.MoviePlayer;
import com.elberel.teacher.funchat.movie.MovieRecorder;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.entity.UploadVideoRet;
import com.elberel.teacher.funchat.net.task.GetQiniutokenTask;
import com.elberel.teacher.funchat.net.task.UploadVideoTask;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.views.MySinkingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
*相机录像
*/ 
@ContentView(R.layout.activity_profile_video)
public class ProfileVideoActivity extends BaseActivity implements View.OnClickListener,
	SurfaceHolder.Callback, MovieRecorder.OnRecordTimeChangedListener, ILoadingFinish,
	MoviePlayer.OnMediaPlayerPreparedListener,MoviePlayer.OnCompletePlayListener {
	private static final String TAG = "ProfileVideoActivity";
	/** 被老师审核视频 */
	private boolean isTeacherExamine = false;
	/** 录制时间达到上限时停止录制 */
	private static final int RECOED_MAX_TIME = 121;
	/**
	 * Minimum length, in the units of mVedioTime, that a clip must reach before upload; it is
	 * checked only when isTeacherExamine is true.
	 */
	private static final int RECOED_MIN_TIME =30;
	/** 录制时间更新 */
	private static final int MSG_WHAT_RECODE_TIME = 1;
	/** 上传超时 取消上传 */
	private static final int MSG_WHAT_UPLOAD_TIMEOUT = 2;
	/** 停止录制 */
	private static final int MSG_WHAT_STOP_RECORD = 3;
	/** 提交认证超时取消上传 */
	private static final int UPLOAD_TIMEOUT = 600;

	@ViewInject(R.id.surface)
	private SurfaceView mSurfaceView;
	@ViewInject(R.id.progressbar)
	private ProgressBar mProgressBar;
	/**
	 * Shown beside the progress bar only in examine mode; see setProgressBarVisible.
	 */
	@ViewInject(R.id.mark)
	private View mMark;
	@ViewInject(R.id.record)
	private ImageView mIvRecord;
	/** 再录一次按钮 */
	@ViewInject(R.id.record_again)
	private ImageView mIvRecordAgain;
	@ViewInject(R.id.switch_camera)
	private ImageView mIvSwitchCamera;
	@ViewInject(R.id.pause)
	private ImageView mIvPause;
	/** 录制时间 */
	@ViewInject(R.id.time)
	private TextView mTvTime;
	@ViewInject(R.id.rl_introduce)
	private RelativeLayout mRlIntroduce;
	@ViewInject(R.id.title_bar)
	private RelativeLayout mRlTitlebar;
	@ViewInject(R.id.rl_record)
	private RelativeLayout mRlRecord;

	private MySinkingView mSinkingView;
	private SurfaceHolder mSurfaceHolder;
	private MoviePlayer mMoviePlayer;
	private MovieRecorder mMovieRecorder;
	/** 录制的视频文件 */
	private String mFilePath = AppContants.APP_VIDEO_DIR()+"//profilevideo.mp4";

	/**
	 * Only onClick, stopRecording, recordAgain and onStop change this value, and changeViews has
	 * to run afterwards to bring the buttons in line.
	 */
	private int state = 0;/***0 :没有录制 1:正在录制  2:已完成录制 */
	private QiuniuToken mQiuniuToken;
	/**
	 * Playback position saved by onPause so that onMediaPlayerPrepared can seek back to it; zero
	 * means play from the start.
	 */
	private int mDuration;
	private Camera mCamera;
	/**
	 * Set when playback completes so that onPause does not save the end position; onResume clears
	 * it.
	 */
	private boolean mIsFinish = false;
	/** 前后置摄像头 */
	private boolean isFront = true;

	private RelativeLayout mMainView;
	private ImageView mUploadIcon;
	private View mTransView;
	private UploadTaskExecutor mUploadTask;

	/** 上传已用秒数 */
	private int mUploadTime = 0;
	/** 上传计时器 */
	private Timer mUpTimer;
	private TimerTask mUpTimerTask;
	/**
	 * Last recorded length, msg.arg1 / 100 from the Handler; checkVideoValid compares it with
	 * RECOED_MIN_TIME.
	 */
	private int mVedioTime = 0;
	private float percent = 0.f;

	private String videoKey;

	/**
	 * True from the upload's onStart until onSuccess or a failure; while it is set, onClick and
	 * onBackPressed ignore input.
	 */
	private boolean uploading;


    /**
     * The boolean travels as the ExamineVideo extra, which initIntentData reads back with false as
     * the default when it is absent.
     */
    public static Intent createIntent(Context context, boolean videoExamine) {
		Intent intent = new Intent(context,ProfileVideoActivity.class);
		intent.putExtra("ExamineVideo", videoExamine);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.d(TAG, "ProfileVideoActivityonCreate .. in .. ");
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The intent has to be read before initView, which hides the back button in examine mode.
		initIntentData();
		initView();
        init();
		// The Handler must exist before any recorder callback or upload timer posts to it.
		initHandler();
		// The token comes back through onLoadingSuccess; until then mQiuniuToken stays null.
		new GetQiniutokenTask(this).request();
	}

	private void initIntentData() {
		isTeacherExamine = getIntent().getBooleanExtra(
				"ExamineVideo", false);
	}

	private void initView() {
		mSinkingView = (MySinkingView) findViewById(R.id.sinking);
		mMainView = (RelativeLayout) findViewById(R.id.profile_video_main);
		mSinkingView.setShowText(false);
		if (isTeacherExamine) {
			findViewById(R.id.back).setVisibility(View.INVISIBLE);
		}
		// 进度条
		mProgressBar.setMax(RECOED_MAX_TIME);
	}

	private void init() {
		if (!new File(AppContants.APP_VIDEO_DIR()).exists()) {
			new File(AppContants.APP_VIDEO_DIR()).mkdirs();
		}
	    //是否第一次建档,显示录像提示
		if(CacheUtils.getIntFromSharePrefs(mActivity, "setting","first_record_profile", 0)==0){
			CacheUtils.saveIntToSharePrefs(mActivity, "setting", "first_record_profile", 1);
			mRlIntroduce.setVisibility(View.VISIBLE);
			mRlTitlebar.setVisibility(View.GONE);
		}
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mMoviePlayer = new MoviePlayer();
		mMoviePlayer.setOnMediaPlayerPreparedListener(this);
		mMoviePlayer.setOnCompletePlayListener(this);
		// Every take is written to the same mFilePath, so a new recording overwrites the previous
		// clip.
		mMovieRecorder = new MovieRecorder(mActivity, mFilePath,
				mSurfaceView, DisplayUtil.getScreenWidth(mActivity),
				DisplayUtil.getScreenHeight(mActivity));
		mMovieRecorder.setmOnRecordTimeChangedListener(this);
	}

	/**
	 * Any camera already held is released first. When opening fails, a toast is shown and mCamera
	 * stays null, which callers check before recording.
	 */
	private void getCamera() {
		AppLog.d(TAG, "getCamera .. in ..");
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		// 获取摄像头
		mCamera = isFront ? CameraHelper.getDefaultFrontFacingCameraInstance()
				: CameraHelper.getDefaultBackFacingCameraInstance();
		if (mCamera == null) {
			BugTagsLog.d(TAG, "打开camera失败");
			ToastUtils.show(mActivity,getString(R.string.camera_inuse));
			return;
		}
		initCamera();
		mMovieRecorder.setCamera(mCamera);
	}

	private void initCamera() {
		AppLog.d(TAG, "initCamera .. in ..");
		// The preview is rotated 90 degrees for portrait display, which is why screen height is
		// passed as the width and screen width as the height.
		mCamera.setDisplayOrientation(90);
		// 设置获取到的Camera的参数
		Camera.Parameters parameters = mCamera.getParameters();
		Size previewSize = CameraHelper.getOptimalPreviewSize(
			parameters.getSupportedPreviewSizes(),
			DisplayUtil.getScreenHeight(mActivity),
			DisplayUtil.getScreenWidth(mActivity));
		if (null != previewSize) {
			mCamera.getParameters().getSupportedVideoSizes();
				parameters.setPreviewSize(previewSize.width,
					previewSize.height);
		} else {
			/**没有合适的预览尺寸*/
			AppLog.e(this, TAG, "initCamera .. in .. 初始化相机 Camera.Size == null",LOG_OUTPUT_TYPE.FILE_LOGCAT);
			// With no matching size, the screen size itself is requested, again height first to
			// suit the rotated preview.
			parameters.setPreviewSize(DisplayUtil.getScreenHeight(mActivity),
					DisplayUtil.getScreenWidth(mActivity));
		}
		// 后置摄像头使用连续对焦
		if (!isFront) {
			// Continuous video focus is set only for the back camera.
			parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		mCamera.setParameters(parameters);
	}

	/**
	 * Picks a supported video size: exactly 480x320 if listed, else the largest with an area under
	 * 153600 (480 times 320), else the smallest above it. Example: among 640x480 (307200), 352x288
	 * (101376) and 176x144 (25344), there is no exact match, so 352x288 wins as the largest below
	 * the limit. Returns null before API 11, for a null camera, or when no sizes are reported.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private Size getCameraSize(Camera camera) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return null;
		}
		if (null == camera) {
			return null;
		}
		List<Size> videoSizes = camera.getParameters()
				.getSupportedVideoSizes();
		if (null == videoSizes || videoSizes.size() == 0) {
			return null;
		}
		Size size = null;
		for (int i = 0; i < videoSizes.size(); i++) {
			size = videoSizes.get(i);
			AppLog.d(TAG, "width == " + size.width + ", height == "
					+ size.height);
			if (size.height == 320 && size.width == 480) {
				return size;
			}
		}
		size = null;
		for (int i = 0; i < videoSizes.size(); i++) {
			Size tmp = videoSizes.get(i);
			if (tmp.height * tmp.width < 153600) {
				if (size == null
						|| tmp.height * tmp.width > size.height
								* size.width) {
					size = tmp;
				}
			}
		}
		if (size == null) {
			for (int i = 0; i < videoSizes.size(); i++) {
				Size tmp = videoSizes.get(i);
				if (tmp.height * tmp.width > 153600) {
					if (size == null
							|| tmp.height * tmp.width < size.height
									* size.width) {
						size = tmp;
					}
				}
			}
		}
		return size;
	}

	/**
	 * Returns the supported video size with the smallest area; the first entry seeds the search
	 * and ties keep the earlier entry. The null cases are the same as in getCameraSize.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private Size getMinCameraSize(Camera camera) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return null;
		}
		if (null == camera) {
			return null;
		}
		List<Size> videoSizes = camera.getParameters()
				.getSupportedVideoSizes();
		if (null == videoSizes || videoSizes.size() == 0) {
			return null;
		}
		Size mini = null;
		for (int i = 0; i < videoSizes.size(); i++) {
			Size size = videoSizes.get(i);
			if (mini == null) {
				mini = size;
			}
			if (size.width * size.height < mini.width
					* mini.height) {
				mini = size;
			}
		}
		return mini;
	}

	@Override
	public void onClick(View v) {
		// During an upload every click, back included, is dropped.
		if(uploading) return;
	    // Back is handled before the double-click filter so that it is not swallowed by it.
	    if(v.getId()==R.id.back){
	    	finish();
	    	return;
	    }

		if (ViewUtils.isFastDoubleClick())
			return;
		// While the introduction overlay is visible, the first tap on any view only dismisses it
		// and restores the title bar.
		if (mRlIntroduce.getVisibility() == View.VISIBLE) {
			mRlIntroduce.setVisibility(View.GONE);
			mRlTitlebar.setVisibility(View.VISIBLE);
			return;
		}
		
		switch (v.getId()) {
		case R.id.record:
			AppLog.d(TAG, "录制/播放  按钮被点击");
			// The camera may have been released by onStop or by playback. It is reopened on
			// demand, and the tap is dropped if that fails.
			if (mCamera == null) {
				getCamera();
				if (mCamera == null) {
					return;
				}
			}
			if (state == 0) {
				// Asks CameraHelper for a preview size close to 480 by 320.
				Size size = getVideoSupportSize(480,320);
				mMovieRecorder.startRecording(isFront,size); 
				 state = 1;
			} else if (state == 1) {
				stopRecording(false);
			} else {
				if (uploading) {
					ToastUtils.show(mActivity, R.string.uploading_video);
					return;
				}
				// In state 2 the same button uploads the recorded file.
				doUpload(Uri.fromFile(new File(mFilePath)));
			}
			break;
		case R.id.record_again:
			recordAgain();
			break;
		case R.id.switch_camera://前后置摄像头切换
			// Switching stops the recorder and turns a take in progress back into state 0, then
			// opens and previews the other camera; state 2 is kept as it is.
			isFront = !isFront;
			if (state == 0) {
				mMovieRecorder.stopRecording();
			} else if (state == 1) {
				mMovieRecorder.stopRecording();
				state = 0;
			}
			getCamera();
			previewCamera();
			break;
		case R.id.surface: //播放视频
			// In state 2 a tap on the surface releases the camera and toggles playback, showing
			// the pause icon while the clip is paused.
			if (state == 2) {
				releaseCamera();
				if (mMoviePlayer != null) {
					if (mMoviePlayer.isPlaying()) {
						mIvPause.setVisibility(View.VISIBLE);
						mMoviePlayer.pause();
					} else {
						mIvPause.setVisibility(View.GONE);
						mMoviePlayer.play(mFilePath, mSurfaceView);
					}
				}
			} else {
				switchTitlebar();
			}
			break;
		case R.id.title_bar:
			switchTitlebar();
			break;
		default:
			break;
		}
		// Clicks that reach the end of the switch refresh the buttons to match the possibly
		// changed state.
		changeViews();
	}

	/** 获取视频的适当尺寸*/
	private Size getVideoSupportSize(int w, int h) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		CameraHelper cameraHelper = new CameraHelper();
		return cameraHelper.getSize(sizes, w, h);
	}

	/** 停止录制*/ 
	private void stopRecording(boolean autoUpload) {
		if (autoUpload) {
			ToastUtils.show(this, getString(R.string.video_record_timeout));
		}
		mMovieRecorder.stopRecording();
		mCamera.stopPreview();
		mIvPause.setVisibility(View.VISIBLE);
		state = 2;
	}

	/** 再录一次*/
	private void recordAgain() {
		if (mMoviePlayer != null) {
			mMoviePlayer.release();
			mProgressBar.setProgress(0);
		}
		if (mCamera == null) {
			getCamera();
		}
		previewCamera();
		state = 0;
	}

	/**
	 * A failure to attach the surface is only printed, and preview starts anyway; with no camera,
	 * nothing happens.
	 */
	private void previewCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();

	}

	/** 设置标题栏*/
	private void switchTitlebar() {
		if (mRlTitlebar.getVisibility() == View.VISIBLE) {
			mRlTitlebar.setVisibility(View.GONE);
		} else {
			mRlTitlebar.setVisibility(View.VISIBLE);
		}
	}

	/** 更新UI*/ 
	private void changeViews() {
		if(state==0){
			setSurfaceViewLayout(null);
			mTvTime.setText("00:00");
			mIvPause.setVisibility(View.GONE);
			mIvSwitchCamera.setVisibility(View.VISIBLE);
			mIvRecordAgain.setVisibility(View.GONE);
			mIvRecord.setImageResource(R.drawable.selector_common_video_recording);
			setProgressBarVisible(true);
		}else if(state == 1){
			setSurfaceViewLayout(null);
			mIvPause.setVisibility(View.GONE);
			setProgressBarVisible(true);
			mIvSwitchCamera.setVisibility(View.VISIBLE);
			mIvRecordAgain.setVisibility(View.GONE);
			mIvRecord.setImageResource(R.drawable.selector_common_video_end);
		}else {
			mIvSwitchCamera.setVisibility(View.GONE);
			setProgressBarVisible(false);
			mIvRecordAgain.setVisibility(View.VISIBLE);
			mIvRecord.setImageResource(R.drawable.selector_common_video_upload);
		}
	}

	/** 设置进度条*/ 
	private void setProgressBarVisible(boolean visible) {
		// The mark view appears with the bar only in examine mode, and is always hidden when the
		// bar is hidden.
		if (visible) {
			mProgressBar.setVisibility(View.VISIBLE);
			if (isTeacherExamine) {
				mMark.setVisibility(View.VISIBLE);
			} else {
				mMark.setVisibility(View.GONE);
			}
		} else {
			mProgressBar.setVisibility(View.GONE);
			mMark.setVisibility(View.GONE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLog.d(TAG, "surfaceCreated");
		mSurfaceHolder = holder;
		// When the surface returns, states 0 and 1 restart the camera preview, while state 2
		// reattaches the player and replays the clip; onMediaPlayerPrepared then seeks to any
		// saved position.
		if(state<=1){
			previewCamera();
		}else if (state == 2) {
			mIvPause.setVisibility(View.GONE);
			mMoviePlayer.restart(mSurfaceHolder);
			mMoviePlayer.play(mFilePath, mSurfaceView);
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		AppLog.d(TAG, "surfaceChanged");
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLog.d(TAG, "surfaceDestroyed");
	}

	@Override
	public void onRecordTimeChanged(int value) {
		// value / 100 is the unit the Handler shows as time and progress. A value of 12100 or more
		// reaches RECOED_MAX_TIME (121) and stops recording, while 4550, for example, shows as 45.
		// Both cases are posted to the Handler, which does the view work.
		if (value / 100 >= RECOED_MAX_TIME) {
			mHandler.sendEmptyMessage(MSG_WHAT_STOP_RECORD);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_WHAT_RECODE_TIME;
			msg.arg1 = value;
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler;

	private void initHandler() {
		/** 更新录像时间和进度条，处理上传超时和停止录制*/ 
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_WHAT_RECODE_TIME:
					// The progress bar's maximum is RECOED_MAX_TIME, so the bar fills as the take
					// nears the limit.
					mVedioTime = msg.arg1 / 100;
					mTvTime.setText(TimeUtil.secToTime(mVedioTime));
					mProgressBar.setProgress(mVedioTime);
					break;
				case MSG_WHAT_UPLOAD_TIMEOUT:
					// end upload
					cancelUpTimer();
					if (mUploadTask != null) {
						mUploadTask.cancel();
					}
					break;
				case MSG_WHAT_STOP_RECORD:
					stopRecording(true);
					changeViews();
					break;
				}
			}
		};
	}

	@Override
	public void onLoadingSuccess(String tag, Object result) {
		// The token is stored without any UI change. The upload result carries an UploadVideoRet,
		// whose video field is returned to the caller along with fixed edit markers.
		if (GetQiniutokenTask.TAG.equals(tag)) {
			mQiuniuToken = (QiuniuToken) result;
		} else if (UploadVideoTask.TAG.equals(tag)) {
			// In examine mode the result carries no data.
			if(isTeacherExamine){
			    setResult(Activity.RESULT_OK, new Intent());
			    finish();
			}else{
				ToastUtils.show(mActivity, R.string.success);
				Intent it = new Intent() ;
				it.putExtra("newContent", getString(R.string.have_uploaded)) ;
				it.putExtra("editeType", "video") ;
				it.putExtra("video",((UploadVideoRet)result).video) ;
				setResult(Activity.RESULT_OK, it) ;
				finish();
			}
		}
	}

	@Override
	public void onLoadingFail(String tag, CError error) {
		// Every failure shows the same toast; only the upload task also restores the record
		// controls.
		if (UploadVideoTask.TAG.equals(tag)) {
			dismissProgressBar();
		}
		ToastUtils.show(this, R.string.userinfo_upload_fail);

	}

	@Override
	protected void onResume() {
		mIsFinish = false;
		changeViews();
		// The camera is reopened only while there is no finished clip; state 2 leaves it closed
		// for playback.
		if (state <= 1) {
			getCamera();
			previewCamera();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending Handler messages are dropped after the recorder, camera, player and timers are
		// freed.
		clearResource();
		cancelUpTimer();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	protected void onStop() {
		AppLog.d(TAG, "onStop");
		// A recording in progress is stopped and kept as a finished clip, and the camera is
		// released in every state.
		if (state == 1) {
			stopRecording(false);
			state = 2;
		}
		releaseCamera();
		super.onStop();
	}

	@Override
	protected void onPause() {
		AppLog.d(TAG, "onPause..");
		// In state 2 the playback position is saved unless playback had finished, and the player
		// is paused.
		if (state == 2) {
			mIvPause.setVisibility(View.VISIBLE);
			if (!mIsFinish) {
				mDuration = mMoviePlayer.getCurrentPosition();
			}
			if (mMoviePlayer.isPlaying()) {
				AppLog.d(TAG, "onPause  isPlaying：true");
				mMoviePlayer.pause();
			}
		}
		AppLog.d(TAG, "onPause..");
		if (state == 2) {
			mIvPause.setVisibility(View.VISIBLE);
			if (!mIsFinish) {
				mDuration = mMoviePlayer.getCurrentPosition();
			}
			if (mMoviePlayer.isPlaying()) {
				AppLog.d(TAG, "onPause  isPlaying：true");
				mMoviePlayer.pause();
			}
		}
		super.onPause();
	}

	/** 清除资源*/
	private void clearResource() {
		// Frees the recorder, the camera and the player in that order, then cancels the playback
		// timer.
		if (mMovieRecorder != null) {
			mMovieRecorder.releaseMediaRecorder();
		}
		releaseCamera();
		if (mMoviePlayer != null) {
			mMoviePlayer.release();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Locking reclaims the camera in case a recorder had unlocked it. It is then released
			// and the field cleared so that getCamera reopens it.
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onMediaPlayerPrepared(MediaPlayer player) {
		AppLog.d(TAG, "onMediaPlayerPrepared..");
		setSurfaceViewLayout(player);
		// A position saved in onPause is restored once and cleared; mLastPos starts from the same
		// point so the progress timers only move forward from it.
		if(mDuration!=0){
			mLastPos = mDuration;
			player.seekTo(mDuration);
			mDuration = 0;
		}else{
			mLastPos = 0;
		}
		
	}

	@Override
	public void onMediaPlayerPreparedFailed() {
        // If the clip cannot be prepared, the screen falls back to a fresh preview in state 0.
        recordAgain();
        changeViews();
	}

	private void setSurfaceViewLayout(MediaPlayer player) {
		ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
		if (player != null) {
			int videoWidth = player.getVideoWidth();
			int videoHeight = player.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0) {
				// Scales the surface to screen width at the video's aspect ratio. For example, a
				// screen width of 1080 with a 480 by 320 clip gives 1080 * 320 / 480 = 720. A zero
				// dimension leaves the height unchanged, and a null player restores full height.
				layoutParams.height = DisplayUtil.getScreenWidth(mActivity)
						* videoHeight / videoWidth;
			}
		} else {
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		mSurfaceView.setLayoutParams(layoutParams);
	}

	private Timer mTimer;
	private TimerTask mTimerTask;
	private int mLastPos;

    /**播放进度timer*/
	private void createTimer() {
		// Only one timer lives in mTimer at a time. It ticks every 10 ms and, on the UI thread,
		// moves the bar to the player's position while the bar is visible and the player is not
		// released; positions not beyond mLastPos are ignored, so the bar never moves back.
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
					@Override
                    public void run() {
                    	if(mProgressBar.getVisibility() != View.VISIBLE||mMoviePlayer == null||mMoviePlayer.isReleased()){
                    		return;
                    	}
        				int currentPosition = mMoviePlayer.getCurrentPosition();
        				if(currentPosition<=mLastPos){
        					return;
        				}
        				mProgressBar.setProgress(currentPosition);
        				mLastPos = currentPosition;
                    }
                });
			}
		};
		mTimer.schedule(mTimerTask, 0, 10);
	}
	
	/** 录制timer*/
	private void createRecordTimer() {
		// Shares mTimer with createTimer, so whichever starts first blocks the other; each tick
		// does the same playback-position update.
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
					@Override
                    public void run() {
                    	if(mProgressBar.getVisibility() != View.VISIBLE||mMoviePlayer == null||mMoviePlayer.isReleased()){
                    		return;
                    	}
        				int currentPosition = mMoviePlayer.getCurrentPosition();
        				if(currentPosition<=mLastPos){
        					return;
        				}
        				mProgressBar.setProgress(currentPosition);
        				mLastPos = currentPosition;
                    }
                });
			}
		};
		mTimer.schedule(mTimerTask, 0, 10);
	}

	@Override
	public void onCompletePlay() {
		AppLog.d(TAG, "onCompletePlay");
		// mIsFinish stops onPause from saving the end position; the bar is filled to its maximum
		// before the progress timer stops.
		mIsFinish = true;
		mDuration = 0;
		mIvPause.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(mProgressBar.getMax());
		cancelProgressTimer();
	}

	/** 上传视频*/
	private void doUpload(final Uri uri) {
		// Length is checked before anything starts; in examine mode, a clip shorter than
		// RECOED_MIN_TIME is refused with a toast.
		if(!checkVideoValid()){
			ToastUtils.show(mActivity, R.string.video_is_too_short);
			return;
		}
		// The timeout counter starts before the upload is created, so it covers the whole
		// transfer.
		startUpTimer();
		mUploadTask = 
		new QiniuUploadUtils().uploadVideo(mActivity, mQiuniuToken, uri,
				new CallBack() {
					@Override
					public void onStart() {
						AppLog.d(mActivity, TAG,
								"start upload, url:" + String.valueOf(uri),
								LOG_OUTPUT_TYPE.FILE_LOGCAT);
						showProgressBar();
						uploading = true;
					}

					@Override
					public void onProcess(long current, long total) {
						AppLog.d(TAG, "onProcess .. in .. total == " +
										total + ", current == " + current);
						// Whole percent, e.g. 512 of 2048 bytes gives 25, shown as 0.25 on the
						// sinking view; the view update is posted to the UI thread.
						final int percent = (int) (current * 100 / total);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AppLog.d(mActivity, TAG,
										"upload progress:," + percent,
										LOG_OUTPUT_TYPE.FILE_LOGCAT);
								mSinkingView.setPercent(percent / 100.f);
							}
						});
					}

					@Override
					public void onSuccess(UploadCallRet ret) {
						cancelUpTimer();
						AppLog.d(mActivity, TAG,
								"upload success, UploadCallRet:" + ret.getKey()
										+ ":" + ret.getHash(),
								LOG_OUTPUT_TYPE.FILE_LOGCAT);
						uploading = false;
						videoKey = ret.getKey();
						// The stored file's key is kept and handed to UploadVideoTask.
						onSuccessUpload();
					}

					@Override
					public void onFailure(CallRet ret) {
						// A null result is treated as a timeout; otherwise its text is logged and
						// a network toast is shown.
						if (ret == null) {
							doOnUploadFailure("上传超时", getString(R.string.video_upload_timeout));
						} else {
							doOnUploadFailure(ret.toString(), getString(R.string.network_not_ok));
						}
					}
				});
	}
	
	/**检查录制视频是否有效*/ 
	private boolean checkVideoValid(){
		// Ordinary uploads always pass; only examine mode demands RECOED_MIN_TIME.
		return !isTeacherExamine||mVedioTime >= RECOED_MIN_TIME;
	}
	/** 上传过程中的界面*/ 
	private void showProgressBar() {
		// During an upload, record-again is disabled, the main button is hidden, and the sinking
		// progress view appears with an overlay and an icon.
		mIvRecordAgain.setEnabled(false);
		mSinkingView.setVisibility(View.VISIBLE);
		mIvRecord.setVisibility(View.GONE);
		addUploadIcon();
	}

	private void dismissProgressBar() {
		mIvRecordAgain.setEnabled(true);
		mSinkingView.setVisibility(View.GONE);
		mIvRecord.setVisibility(View.VISIBLE);
		removeUploadIcon();
	}

	/**
	 * The icon and overlay are built once and reused, but each call adds them again.
	 * removeUploadIcon must therefore run before the next add, because a view cannot have two
	 * parents.
	 */
	private void addUploadIcon() {
		// mUploadIcon
		if (null == mUploadIcon) {
			mUploadIcon = new ImageView(this);
			mUploadIcon.setBackgroundResource(R.drawable.common_video_upload_in);
			int size = getResources().getDimensionPixelOffset(
					R.dimen.mine_userinfo_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.rl_record);
			mUploadIcon.setLayoutParams(params);
		}
		// mTransView
		if (null == mTransView) {
			mTransView = new View(this);
			mTransView.setBackgroundColor(getResources().getColor(
					R.color.transparent_half));
			RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The half-transparent overlay covers the area above the record bar.
			parames.addRule(RelativeLayout.ABOVE, R.id.rl_record);
			mTransView.setLayoutParams(parames);
		}
		mMainView.addView(mTransView);
		mRlRecord.addView(mUploadIcon);
	}

	private void removeUploadIcon() {
		if (mUploadIcon != null) {
			mRlRecord.removeView(mUploadIcon);
		}
		if (mTransView != null) {
			mMainView.removeView(mTransView);
		}
	}

	private void doOnUploadFailure(String ret, String tips) {
		cancelUpTimer();
		AppLog.d(mActivity, TAG, "upload fail, CallRet:" + ret,
				LOG_OUTPUT_TYPE.FILE_LOGCAT);
		uploading = false;
		dismissProgressBar();
		ToastUtils.show(mActivity, tips);
	}

	private void onSuccessUpload() {
		// Upload type is 2 in examine mode and 1 otherwise; the result arrives in onLoadingSuccess
		// or onLoadingFail.
		new UploadVideoTask(this, isTeacherExamine?2:1, videoKey, this)
				.request();
	}

	/**
	 * Counts seconds on the UI thread starting from zero. At UPLOAD_TIMEOUT (600 ticks of 1000 ms,
	 * ten minutes) it posts the timeout message, and repeats it on every later tick until
	 * cancelled.
	 */
	private void startUpTimer() {
		mUploadTime = 0;
		if (mUpTimer == null) {
			mUpTimer = new Timer();
		}
		if (mUpTimerTask == null) {
			mUpTimerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUploadTime++;
							AppLog.d(TAG, "mUploadTime == " + mUploadTime);
							if (mUploadTime >= UPLOAD_TIMEOUT) {
								mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD_TIMEOUT);
							}
						}
					});

				}
			};
		}
		mUpTimer.schedule(mUpTimerTask, 0, 1000);
	}

	/**
	 * Both references are cleared because a cancelled java.util.Timer cannot schedule again;
	 * startUpTimer then builds new ones.
	 */
	private void cancelUpTimer() {
		if (null != mUpTimerTask) {
			mUpTimerTask.cancel();
			mUpTimerTask = null;
		}
		if (null != mUpTimer) {
			mUpTimer.cancel();
			mUpTimer = null;
		}
	}

	/**
	 * Clearing mTimer also reopens the guard in createTimer and createRecordTimer.
	 */
	private void cancelProgressTimer() {
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored in examine mode and during uploads; in examine mode the on-screen back
		// button is hidden as well.
		if(isTeacherExamine||uploading) return;
		finish();
	}

}
