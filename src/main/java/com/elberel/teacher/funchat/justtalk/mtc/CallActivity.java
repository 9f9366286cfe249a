package com.elberel.teacher.funchat.justtalk.mtc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.ViewUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.CallLog;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.chat.intf.IChatMsgReceiveListener;
import com.elberel.teacher.funchat.chatmini.MiniChatActivity;
import com.elberel.teacher.funchat.course.DownLoadControl;
import com.elberel.teacher.funchat.course.IDownLoadListener;
import com.elberel.teacher.funchat.dao.OnCallLayoutChanged;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.guide.GuideDialog;
import com.elberel.teacher.funchat.help.ReportActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.justtalk.jusdoodle.DoodleDelegate;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.PointerActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;
import com.elberel.teacher.funchat.net.task.ConnectcallTask;
import com.elberel.teacher.funchat.service.UploadLogService;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the call engine, headset and Bluetooth routes, orientation, the incoming slide view,
 * the magnifier, chat messages, course downloads and the per-second call timer. onCreate and
 * handleIntent register it with these sources, and onDestroy and finish remove the registrations
 * again.
 */
public class CallActivity extends BaseActivity implements MtcCallDelegate.Callback, MtcHeadsetPlugReceiver.Callback,
		MtcBluetoothHelper.Callback, MtcOrientationListener.Callback, ZmfObserver, CallIncomingSlideView.Callback,
		MagnifierListener.Callback, IChatMsgReceiveListener, OnCallLayoutChanged,IDownLoadListener,CallControl.ICallTimerPerSecond {
	/**
	 * Log tag, equal to the simple class name "CallActivity".
	 */
	private static final String TAG = CallActivity.class.getSimpleName();
	/**
	 * Boolean extra put on the notification's PendingIntent; handleIntent and onNewIntent return
	 * early when it is set, so tapping the notification only brings the running call back to the
	 * front.
	 */
	private static final String EXTRA_NOTIFY_CALL = "com.cyvabex.cloud.CallActivity.notify_call";
	/**
	 * Boolean extra marking a relaunch from the floating window; handleIntent then rebuilds the
	 * call screen from the extras named Float*, SpeakerOn, mBtnSwitch and mBtnCameraOff instead of
	 * starting a new call.
	 */
	public static final String EXTRA_FLOAT_WINDOW_CALL = "com.cyvabex.cloud.CallActivity.float_window_call";
	/**
	 * Boolean extra that makes handleIntent and onNewIntent leave the current call state
	 * unchanged.
	 */
	public static final String EXTRA_SHOW_PERMISSION_DIALOG = "com.cyvabex.cloud.CallActivity.show_permission_dialog";
	/**
	 * Audio route codes. Their values index AUDIO_STRINGS and AUDIO_DRAWABLES, so receiver 0,
	 * headset 1 and speaker 2 match the string order. Bluetooth 3 has a drawable but no string,
	 * and CallAudioAdapter shows the device name for it.
	 */
	private static final int AUDIO_HEADSET = 1;
	private static final int AUDIO_SPEAKER = 2;
	private static final int AUDIO_BLUETOOTH = 3;
	private static final int AUDIO_RECEIVER = 0;
	/**
	 * Video mode codes stored in mVideo. They index VIDEO_STRINGS and VIDEO_DRAWABLES, and isVideo
	 * counts every value below VIDEO_VOICE_ONLY as video, so camera-off is still a video call.
	 * VIDEO_CURRENT (-1) tells answer to keep the mode already set.
	 */
	private static final int VIDEO_CURRENT = -1;
	private static final int VIDEO_CAMERA_FRONT = 0;
	private static final int VIDEO_CAMERA_REAR = 1;
	private static final int VIDEO_CAMERA_OFF = 2;
	private static final int VIDEO_VOICE_ONLY = 3;
	/**
	 * Layout states passed to setLayoutState, which shows or hides the bottom buttons. They are a
	 * separate numbering from the integer mSessState.
	 */
	private static final int STATE_VIDEO = 1;
	private static final int STATE_AUDIO = 2;
	private static final int STATE_NO_ANSWER = 3;
	private static final int STATE_NETWORK_UNAVAILABLE = 4;
	private static final int STATE_OFFLINE = 5;
	private static final int STATE_TEMPORARILY_UNAVAILABLE = 6;
	private static final int STATE_BUSY = 7;
	private static final int STATE_DISCONNECTED = 8;
	/**
	 * Labels and icons for the video modes, indexed by VIDEO_CAMERA_FRONT through VIDEO_VOICE_ONLY
	 * (0 to 3).
	 */
	private static final int[] VIDEO_STRINGS = { R.string.Front_camera, R.string.Rear_camera, R.string.Camera_off, R.string.Voice_only };
	private static final int[] VIDEO_DRAWABLES = { R.drawable.call_video_camera_front, R.drawable.call_video_camera_rear,
		R.drawable.call_video_camera_off, R.drawable.call_video_voice_only };
	/**
	 * Only three labels; CallAudioAdapter never indexes this with AUDIO_BLUETOOTH because it shows
	 * the Bluetooth device name instead.
	 */
	private static final int[] AUDIO_STRINGS = { R.string.Receiver, R.string.Headset, R.string.Speaker };
	private static final int[] AUDIO_DRAWABLES = { R.drawable.call_audio_receiver, R.drawable.call_audio_headset,
		R.drawable.call_audio_speaker, R.drawable.call_audio_bluetooth };
	/**
	 * Six signal icons indexed by wStaType + 3 in mtcCallDelegateNetStaChanged, so a wStaType of
	 * -3 shows call_signal_0 and 2 shows call_signal_5.
	 */
	private static final int[] SIGNAL_DRAWABLES = { R.drawable.call_signal_0, R.drawable.call_signal_1,
		R.drawable.call_signal_2, R.drawable.call_signal_3, R.drawable.call_signal_4, R.drawable.call_signal_5 };
	/**
	 * "what" codes handled by sHandler.handleMessage. Each message is a request that one of the
	 * switch cases acts on later on the handler's thread.
	 */
	private static final int MSG_SESS_CALL = 0;
	private static final int MSG_SESS_TERM = 1;
	private static final int MSG_ANSWER = 11;
	private static final int MSG_STATISTICS_CLICKED_TIME_OUT = 5;
	private static final int MSG_CALL_DISCONNECTED = 7;
	private static final int MSG_SHOW_FLOAT_WINDOW = 6;
	private static final int MSG_ALERT_PERMISSION = 9;
	private static final int MSG_DID_RESUME = 8;
	private static final int MSG_TIMEOUT = 12;
	/**
	 * Not a message code but the 3000 ms delay before MSG_SET_MSGGONE hides the incoming chat
	 * bubble.
	 */
	private static final int MSG_SHOW_TIME = 3000;
	/**
	 * Volume given to every ToneGenerator created here, on ToneGenerator's 0 to 100 scale, on the
	 * stream from getStreamType.
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	/**
	 * Request codes for startActivityForResult; finish and onDestroy close the REQUEST_MAIN,
	 * REQUEST_SNS_MESSAGE and REQUEST_DOODLE_ACTIVITY children with finishActivity.
	 */
	private static final int REQUEST_MAIN = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_SNS_MESSAGE = 3;
	/**
	 * Posted 2000 ms after talking starts so the controls over the video hide on their own;
	 * showAudioFrameLayout and main-view taps remove it first.
	 */
	private static final int MSG_OPERA_FLAYOUT_GONE = 17;
	private static final int MSG_SET_MSGGONE = 16;
	/**
	 * Result code for the mini chat; onActivityResult uses it to refresh the unread count and
	 * bring the controls back.
	 */
	private static final int REQUEST_MINI_CHATACTIVITY = 101;
	private static final int REQUEST_DOODLE_ACTIVITY = 102;
	/**
	 * Engine session id of the current call, or INVALIDID when there is none. call,
	 * mtcCallDelegateIncoming and mtcCallDelegateReferIn set it, and term resets it.
	 */
	private int mSessId = MtcConstants.INVALIDID;
	/**
	 * Call progress as set in this class: 0 none, 1 incoming ringing, 2 answering, 3 dialing, 4
	 * outgoing, 5 peer ringing, 6 connecting, 7 talking, 10 disconnected, 12 ending, 13 declined
	 * here. isCalling covers 1 to 9 and isTalking covers 6 to 9.
	 */
	private int mSessState = 0;
	private int mVideo = VIDEO_VOICE_ONLY;
	private int mAudio;
	/**
	 * Peer video receive status, compared with fixed codes. mtcCallDelegateInfo sets 1668245094 on
	 * "Video Off", 1885434724 on "Video Pause" and 1852992876 on "Video Resume" or "Video On".
	 * mtcCallDelegateVideoReceiveStaChanged copies the engine's value.
	 */
	private int mVideoReceiveStatus;
	/**
	 * True once setCallMode has set up in-call audio. It stops setCallMode from running twice, and
	 * clearCallMode resets it.
	 */
	private boolean mCallMode;
	/**
	 * Set by clearCallMode after it stops the headset and Bluetooth listeners, so setCallMode
	 * knows to start them again.
	 */
	private boolean mAudioRoutesStopped;
	/**
	 * These three flags feed setErrorText, which shows "Reconnecting", "interrupted by regular
	 * call" or "paused" in that order of priority. Talking and a returned phone call reset them.
	 */
	private boolean mReconnecting;
	private boolean mPaused;
	private boolean mPausedByCS;
	private AudioManager mAudioManager;
	/**
	 * One third of the music stream's maximum, for example 5 when the maximum is 15.
	 * checkMusicVolume and the volume-down key keep the music stream from going below it.
	 */
	private int mMinMusicVolume;
	private MtcHeadsetPlugReceiver mHeadsetPlugReceiver;
	private MtcBluetoothHelper mBluetoothHelper;
	private MtcOrientationListener mOrientationListener;
	private MagnifierListener mMagnifierListener;
	private AlertDialog mAlertDialog;
	private Statistics mStatistics;
	/**
	 * Surfaces for video. Which one shows the local camera depends on
	 * mLocalViewInSmallSurfaceView. The two mRemoved fields keep surfaces that
	 * mtcCallDelegateStopVideo shrank to 0 by 0 until removeVideoViewsIfNeeded takes them out of
	 * mViewMain.
	 */
	private SurfaceView mSmallSurfaceView;
	private SurfaceView mLargeSurfaceView;
	private SurfaceView mRemovedSmallSurfaceView;
	private SurfaceView mRemovedLargeSurfaceView;
	/**
	 * mRing plays the incoming ring or vibration. mTermRing plays a raw end sound. mToneGenerator
	 * plays ringback, alert and end tones.
	 */
	private MtcRing mRing;
	private MtcTermRing mTermRing;
	private ToneGenerator mToneGenerator;
	private ViewGroup mViewMain;
	private RotateLayout mTxtErrorContainer;
	private View bgFLayout;
	
	/** 与对方通话中的View **/
	private LinearLayout audioFLayout;
	
	private CallTopLayControl mCallTopLayControl;
	
	/** 通话中的底部按钮 **/
	private RelativeLayout subFLayout;
	
	
	private ProgressBar mVideoPro;
	private CircleButton mViewEnd;
	private CircleButton mBtnChat;
	private CircleButton mBtnCameraOff;
	private CircleButton mBtnCameraOn;
	private View mViewCameraOff;
	private View mViewCameraOn;
	private View mMsgChatLay;
	private TextView tvSpkMsg;
	private TextView tvMsgCount;
	private TextView mAudioState;
	private ImageView mAudioSignal;
	private CallIncomingSlideView mViewIncoming;
	/**
	 * Whether speaker output is wanted when setAudio runs without Bluetooth. Headset plugging sets
	 * it to the opposite of the plug state.
	 */
	private boolean mSpeakeron = true;
	/**
	 * True once talking has started. It allows the PointerActivity after finish and the automatic
	 * opening of the course doodle, and lets updateSurfaceView tell an unanswered call from a
	 * connected one.
	 */
	private boolean mIsRtpConnected = false;
	/**
	 * Set from the floating-window extras; onCreate then refreshes the unread message badge.
	 */
	private boolean mBackFromService = false;
	/**
	 * Set when the user confirms the report dialog, so finish skips the PointerActivity and clears
	 * CallControl straight away.
	 */
	private boolean mIsReport;
	/**
	 * Set from the floating-window extra "callEnd"; handleIntent then ends the call instead of
	 * restoring it.
	 */
	private boolean mCallEnd = false;
	/**
	 * Set while the camera-error dialog is open. Talking then re-sends the camera-off video
	 * status, and choosing "Open Camera" clears it.
	 */
	private boolean isCameraError;
	private boolean mIsCameraOff = false;
	/**
	 * Computed when the instance is constructed, from whether a front camera capture id exists;
	 * setCameraState and the floating-window extras change it later.
	 */
	private boolean mIsFrontCamera = getDefaultVideo() == VIDEO_CAMERA_FRONT;
	private boolean mShowNotification = false;
	/**
	 * True while the mini chat is on top. The layout methods then keep the bottom bar, top bar and
	 * chat bubble hidden until onActivityResult resets it.
	 */
	private boolean MiniChatActivityIsCOver = false;
	/**
	 * True when the local camera renders into mSmallSurfaceView and the remote video into
	 * mLargeSurfaceView; switchSurfaceView flips it, and getLocalView and getRemoteView read it.
	 */
	private boolean mLocalViewInSmallSurfaceView = true;
	/**
	 * Read by switchSurfaceView to decide whether the remote render is frozen and given effect 1
	 * after a swap.
	 */
	private boolean mRemoteViewFreezed = false;
	/**
	 * Wall-clock start used as the notification "when" while talking, so its chronometer counts
	 * from when talking began.
	 */
	private long mNotificationBase;
	/**
	 * Rotation last applied to the remote render by mtcOrientationChanged, applied again after
	 * switchSurfaceView moves the remote video to the other surface.
	 */
	private int mRemoteRotationDegree = 0;
	private AlertDialog mAnswerAlertDialog;
	private AlertDialog mCameraErrorDialog;
	private AlertDialog mSnsMessageDialog;
	private AlertDialog mEndAndCallDialog;
	private CancelableTextView mTxtError;
	/**
	 * Number of quick taps on the statistics button; it resets after 500 ms without a tap or when
	 * the third tap opens the panel.
	 */
	private int mViewStatisticClicked;
	private Timer mTimer;
	/**
	 * Set once shrinkPreview has resized the local preview into the small window;
	 * updateSurfaceView shows the background only while it is false.
	 */
	private boolean mLocalViewShrinked = false;
	/**
	 * Number of audio errors already handled by restarting audio; audioErrorOccurred ends the call
	 * on the next one.
	 */
	private int mCallAudioErrorTime = 0;
	
	/**
	 * 是否已切换到悬浮窗
	 */
	private boolean isFloat = false;
	/**
	 * Set when the course archive for the current lesson is unzipped; autoStartDoodleActivity
	 * clears it when it opens the doodle.
	 */
	private boolean mCoursePPTExits = false;
	
	/**
	 * Created on the thread that builds the activity and bound to that thread's looper. Each case
	 * looks up MtcCallDelegate's active callback again rather than using this instance, so a
	 * message that arrives after the activity was replaced acts on the current call screen, or
	 * does nothing when there is none.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			CallLog.d(TAG, "handleMessage what:"+msg.what);
			switch (msg.what) {
			// Sent by mtcCallDelegateCall 200 ms after setup; arg2 is 1 for a video call, and the
			// course id and title come from CallControl.
			case MSG_SESS_CALL: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null) {
					CallCourse course = CallControl.getInstance().mCallCourse;
					callback.call(CallControl.getInstance().mPeerCyvabexId, CallControl.getInstance().mName, CallControl.getInstance().mPeerName,
							course != null ? course.mLid : 0, course != null ? course.mCourseTitle : null, msg.arg2 == 1);
				}
				break;
			}
			// Sent with the end-screen delay from mtcCallDelegateTermed; it closes the screen.
			case MSG_SESS_TERM: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null)
					callback.finish();
				break;
			}
			// arg2 carries the video mode that answer applies.
			case MSG_ANSWER: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null)
					callback.answer(msg.arg2);
				break;
			}
			// Sent by the startTimer countdown when it reaches zero; the incoming call is then
			// declined as if the user had refused it, and the countdown stops.
			case MSG_TIMEOUT:
				CallActivity callback1 = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback1 != null){
					callback1.callHandleViewDecline(null);
					callback1.stopTimer();
				}
				break;
			case MSG_STATISTICS_CLICKED_TIME_OUT: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null)
					callback.statisticClickedTimeOut();
				break;
			}
			// Posted by setErrorText 30 seconds after the network is found missing; unless talking
			// or a better audio signal removes it first, it ends the call as disconnected.
			case MSG_CALL_DISCONNECTED: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null)
					callback.callDisconnected();
				break;
			}
			// Posted 100 ms after onStop while a call runs. It shows the floating window and, if
			// this activity is not the top task, asks for the permission check. onShrink(false)
			// then passes the call state to the window without finishing.
			case MSG_SHOW_FLOAT_WINDOW: {
                CallLog.d(TAG, "MSG_SHOW_FLOAT_WINDOW .. in .. ");
			    CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null) {
					FloatWindowService.show(callback);
					if (!isOnTop()) 
					    sHandler.sendEmptyMessage(MSG_ALERT_PERMISSION);
				}
				onShrink(false);
				break;
			}
			// Opens PermisionActivity only when the floating window could not be shown.
			case MSG_ALERT_PERMISSION:
				if (!FloatWindowService.sIsShow)
					startActivity(new Intent(getApplicationContext(), PermisionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			// Sent 500 ms after onResume and removed by onPause, so didResume runs only when the
			// screen stays resumed that long.
			case MSG_DID_RESUME: {
				CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
				if (callback != null)
					callback.didResume();
				break;
			}
			case MSG_OPERA_FLAYOUT_GONE:
				showVideoFrameLayout(false);
				break;
			// Hides the chat bubble that showSpkMsg displayed.
			case MSG_SET_MSGGONE:{
				tvSpkMsg.setVisibility(View.GONE);
				break;
			}
			default :
				break;
			}
		}
	};
	/**
	 * True between didResume and onPause; mtcCallDelegateIncoming starts the preview at once only
	 * while this is set.
	 */
	private boolean mResumed;
	
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The flags are set before super.onCreate and setContentView so an incoming call turns the
		// screen on, shows above the lock screen, draws under the system bars and keeps the screen
		// awake.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window.setAttributes(lp);
		showSystemUI();
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A launch from the recent-apps list carries no call. It opens the main screen instead and
		// finishes. isFloat is set first so finish leaves the floating window and the CallControl
		// data of a running call alone.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
			try {
				Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.you_can_jump_to_with_intent_action, Toast.LENGTH_SHORT).show();
			}
			// A call running in the floating window must be kept.
			isFloat = true;
			finish();
			return;
		}
		
		// The application context's audio service is used so the AudioManager does not hold on to
		// this activity.
		mAudioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
		mMinMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
		mHeadsetPlugReceiver = new MtcHeadsetPlugReceiver();
		mHeadsetPlugReceiver.setCallback(this);
		mBluetoothHelper = new MtcBluetoothHelper(getApplicationContext());
		mBluetoothHelper.setCallback(this);
		// The route listeners start before handleIntent so getDefaultAudio already knows about a
		// plugged headset or a linked Bluetooth device.
		mHeadsetPlugReceiver.start(getApplicationContext());
		mBluetoothHelper.start();
		
		setContentView(R.layout.call);
		// Turns off capture rotation for the session; orientation is handled by
		// mtcOrientationChanged through render rotation instead.
		ZmfVideo.captureEnableRotation(false, 0);
		initViews();
		checkCustomView();
		SystemUtils.acquireWakeLock(this);
		// An incoming call id whose engine state is no longer 2, and that is not a refer-in, has
		// already ended or been taken, so capture stops and the screen closes before any listener
		// is registered.
		int callId = intent.getIntExtra("call_id", MtcConstants.INVALIDID);
		boolean referIn = intent.getBooleanExtra("is_call_referin", false);
		// 来电已不在来电状态时直接退出
		if (callId != MtcConstants.INVALIDID && MtcCall.Mtc_CallGetState(callId) != 2 && !referIn) {
			ZmfVideo.captureStopAll();
			finish();
			return;
		}
		// From here on the activity is registered with the app flag, Zmf, the download control,
		// chat and the call timer; onDestroy and finish undo these.
		FunChatTeacherApplication.callActRunning = true;
		Zmf.addObserver(this);
		DownLoadControl.getInstance().registerDownLoadCallback(this);
		handleIntent(intent);
		// Only a return from the floating window can have unread messages already waiting, so the
		// badge is refreshed here.
		if (mBackFromService) {
			showUnReadCount();
		}

		ChatControl.getInstance().registerChatMsgReceiveLinstener(this);
		
		// 注册通话中的观察者
		CallControl.getInstance().regisiterICallTimerPerSecond(this);
		
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initViews() {
		// The main view gets the tap handler that toggles the on-call controls; the video surfaces
		// and statistics panel are added into it later.
		mViewMain = (ViewGroup) findViewById(R.id.call_main);
		mViewMain.setOnClickListener(new ViewMainOnClickListener());
		mTxtErrorContainer = (RotateLayout) findViewById(R.id.call_error_container);
		mTxtError = (CancelableTextView) findViewById(R.id.call_error);
		// Tapping the banner's right-hand drawable hides the banner until setErrorText shows it
		// again.
		mTxtError.setDrawableRightListener(new CancelableTextView.DrawableRightListener() {
			@Override
			public void onDrawableRightClick(View view) {
				mTxtErrorContainer.setVisibility(View.GONE);
			}
		});
		
		setupStatusBarColor();
		
		// 初始化顶部面板
		mCallTopLayControl = new CallTopLayControl(this);
		mCallTopLayControl.initTopLay();
		setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
		
		mVideoPro = (ProgressBar)findViewById(R.id.progress_info_course);
		
		// 视频面板
		audioFLayout = (LinearLayout) findViewById(R.id.audio_lay);
		bgFLayout = findViewById(R.id.audio_bg);
		// Looked up as a Chronometer but kept as a TextView, because setStateText and
		// OnCallTimeTextHelper only write text into it.
		mAudioState = (Chronometer) findViewById(R.id.call_audio_state);
		mAudioSignal = (ImageView) findViewById(R.id.call_audio_signal);
		
		// 来电面板
		inComingFLayout = (RelativeLayout) findViewById(R.id.incoming_lay);
		// The slide view that answers or declines; setIncomingView attaches this activity as its
		// callback.
		mViewIncoming = (CallIncomingSlideView) findViewById(R.id.call_incoming_import);
		
		subFLayout = (RelativeLayout) findViewById(R.id.bottom_lay);
		mViewEnd = (CircleButton) findViewById(R.id.call_menu_end);
		ViewHelper.colorEndCircleButton(mViewEnd, R.drawable.call_end_state);
		mMsgChatLay = findViewById(R.id.call_audio);
		mBtnChat = (CircleButton) findViewById(R.id.call_menu_msg);
		
		//小气泡描边
		ViewHelper.colorNormalCircleButton(mBtnChat, R.drawable.call_speaker_state);
		tvSpkMsg = (TextView) findViewById(R.id.speaker_msg);
		tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
		// Both camera buttons stay disabled until captureDidStart reports that capture runs.
		mBtnCameraOff = (CircleButton) findViewById(R.id.call_menu_camera_off);
		mBtnCameraOn = (CircleButton) findViewById(R.id.call_menu_camera_on);
		mViewCameraOn = findViewById(R.id.call_camera_on);
		mViewCameraOff = findViewById(R.id.call_camera_off);
		ViewHelper.colorCameraOffCircleButton(mBtnCameraOff, R.drawable.call_camera_off_state);
		ViewHelper.colorNormalCircleButton(mBtnCameraOn, R.drawable.call_camera_on_state);
		setViewEnabled(mBtnCameraOff, false);
		setViewEnabled(mBtnCameraOn, false);
		
		// 按钮布局的位置
		setCallMenuLocation();
		
		// Each tap goes to onStatistic, which opens the statistics panel only on the third tap
		// within 500 ms of the one before.
		findViewById(R.id.btn_statistic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onStatistic(null);
				
			}
		});
	}

	private void handleIntent(Intent intent) {
		
		// A relaunch from the notification or for the permission dialog brings the running call
		// forward without changing it.
		boolean showPermissionDialog = intent.getBooleanExtra(EXTRA_SHOW_PERMISSION_DIALOG, false);
		if (intent.getBooleanExtra(EXTRA_NOTIFY_CALL, false) || showPermissionDialog)
			return;
		// MtcVideo needs the screen size before calcSmallViewRect sizes the preview.
		MtcVideo.setScreenWidth(DisplayUtil.getScreenWidth(this));
		MtcVideo.setScreenHeight(DisplayUtil.getScreenHeight(this));
		boolean flags = intent.getBooleanExtra(EXTRA_FLOAT_WINDOW_CALL, false);
		/**如果是从悬浮窗进入到此界面*/
		if (flags) {
			CallLog.d(TAG, "handleIntent,从悬浮窗进入");
			mSessId = intent.getIntExtra("FloatCallId", MtcConstants.INVALIDID);
			// A refer-in coming back through the floating window is handled as a new refer-in, and
			// the rest of the restore is skipped.
			if (intent.getBooleanExtra("is_call_referin", false)) {
				boolean video = intent.getBooleanExtra("video", false);
				mtcCallDelegateReferIn(mSessId, video);
				return;
			}
			mSessState = intent.getIntExtra("FloatState",0);
			// States 7 and above mean talking had started, so the flag that allows the
			// PointerActivity and the doodle is restored.
			if(mSessState >= 7)
				mIsRtpConnected = true;
			mVideo = intent.getIntExtra("FloatVideo", VIDEO_VOICE_ONLY);
			setVideo(mVideo);
			mSpeakeron = intent.getBooleanExtra("SpeakerOn",false);
			// setCallMode runs before setAudio so the restored speaker or Bluetooth route applies
			// to in-call audio.
			mAudio = intent.getIntExtra("FloatAudio", VIDEO_CURRENT);
			setCallMode(false);
			setAudio(mAudio);
			CallControl.getInstance().mPeerCyvabexId = intent.getStringExtra("FloatNumber");
			CallControl.getInstance().mName = intent.getStringExtra("FloatName");
			CallControl.getInstance().mPeerName = intent.getStringExtra("FloatDisplayName");
			CallControl.getInstance().baseTime = intent.getLongExtra("FloatBasetime",0);
			mBackFromService = intent.getBooleanExtra("BackFromService", false);
			mCallEnd = intent.getBooleanExtra("callEnd", false);		
			CallControl.getInstance().cyvabexCallId = intent.getStringExtra("JustTalkId");					
			isFloat = false;
			mCallTopLayControl.mOnCallVideoSignalIv.setVisibility(View.VISIBLE);
			// Defaults to the status that "Video Resume" sets, which setErrorText treats as no
			// peer-video message.
			mVideoReceiveStatus = intent.getIntExtra("CameraState", 1852992876);
			mCallMode = intent.getBooleanExtra("mCallMode", false);
			speaker(mSpeakeron);
			mIsFrontCamera = intent.getBooleanExtra("mBtnSwitch", false);
			// The same mBtnSwitch extra picks both the front-camera flag and the capture id added
			// to the local view.
			String camera = intent.getBooleanExtra("mBtnSwitch", false) ? ZmfVideo.CaptureFront()
					: ZmfVideo.CaptureBack();
			mIsCameraOff = intent.getBooleanExtra("mBtnCameraOff", false);
			boolean video = intent.getBooleanExtra("FloatIsVideo", false);
			// For a video call the surfaces are rebuilt, the local camera is added, the remote
			// video restarts, and the preview shrinks, in that order, because shrinkPreview sizes
			// getLocalView and updateSurfaceView needs both surfaces.
			if (video) {
				createVideoViews();
				ZmfVideo.renderAdd(getLocalView(), camera, 0, 0);
				mtcCallDelegateStartVideo(mSessId);
				shrinkPreview();
				captureDidStart();
				updateSurfaceView();
			}	
			initNecessaryView();
			// The call ended while in the floating window: it is terminated with code 1000 and the
			// end screen runs with the stored reason, or with an empty one.
			if (mCallEnd) {
				MtcCall.Mtc_CallTerm(mSessId, 1000,
						MtcCallDelegate.TEARM_REASON_KEY.PEER_END_CALL
								.toString());
				String term_reason = intent.getStringExtra("term_reason");
				if (TextUtils.isEmpty(term_reason)) {
					mtcCallDelegateTermed(mSessId, 1000, "");
				} else {
					mtcCallDelegateTermed(mSessId, 1000, term_reason);
				}
			} else {
				
				// 显示课程指引页
				showGuideDialog();
				
				setErrorText();
				// Both cameras off shows the call time in the audio layout; otherwise it goes in
				// the video top bar.
				if (mIsCameraOff && mVideoReceiveStatus == 1668245094) {
					OnCallTimeTextHelper.showOnCallTime(mAudioState);
				} else {
					OnCallTimeTextHelper.showOnCallTime(mCallTopLayControl.mOnCallVideoTimeTv);
				}
			}
		} else {
			
			CallLog.d(TAG, "handleIntent,正常进入");
			// Normal start: a course in the extras switches CallControl into course mode before
			// either the outgoing or the incoming path reads it.
			int call_id = intent.getIntExtra("call_id", MtcConstants.INVALIDID);
			// 解析参数,如果是从课程页或者聊天室进入
			CallControl.getInstance().mCallCourse = (CallCourse) intent.getSerializableExtra("course");
			if (CallControl.getInstance().mCallCourse != null) {
				CallControl.getInstance().callMode = CallMode.COURSE;
			}
			/**作为被叫请求referin*/
			if (intent.getBooleanExtra("is_call_referin", false)) {
				boolean video = intent.getBooleanExtra("video", false);
				mtcCallDelegateReferIn(call_id, video);
				return;
			}
			
			// Remaining time and alert time from the caller, later handed on by the incoming path;
			// both default to 0.
			CallControl.getInstance().totalTime = intent.getIntExtra("remain_time", 0);
			CallControl.getInstance().limitTime = intent.getIntExtra("alertTime", 0);
			CallControl.getInstance().mPeerAvatar = intent.getStringExtra("peer_avatar");
			/**作为主叫发送invite*/
			if (call_id == MtcConstants.INVALIDID) {
				boolean video = intent.getBooleanExtra("video", false);
				mtcCallDelegateCall(intent.getStringExtra("number"), intent.getStringExtra("name"),
						intent.getStringExtra("peer_name"), video);
			/**作为被叫收到incoming*/
			} else {
				mtcCallDelegateIncoming(call_id, CallControl.getInstance().mCallCourse, CallControl.getInstance().mPeerAvatar, (int) CallControl
						.getInstance().totalTime, CallControl.getInstance().limitTime);
			}
		}
		// Registered last, after the session is set up, so MtcCallDelegate routes later events and
		// the sHandler lookups to this instance.
		MtcCallDelegate.setCallback(this, CallControl.getInstance().mCallCourse);
		
	}

	/**
	 * Starts once per incoming ring, since a running timer is kept. The count starts at 61 and
	 * drops by one each second from the first tick at 0 ms, so it reaches 0 on the tick at about
	 * 60 s, and MSG_TIMEOUT declines the call.
	 */
	private void startTimer() {
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			int count = 61;
			@Override
			public void run() {
				// Runs on the Timer thread; without the title view there is nothing to count down
				// on, so the timer cancels itself.
				if (mCallTopLayControl.mInComingTitleTimeTv == null) {
					stopTimer();
					return;
				}
				// Text changes are posted to the view because the Timer thread cannot touch views;
				// the label reads count when the post runs.
				mCallTopLayControl.mInComingTitleTimeTv.post(new Runnable() {
					
					@Override
					public void run() {
						String incoming = getString(R.string.incoming_call);
						mCallTopLayControl.mInComingTitleTimeTv.setText(incoming + "(" + count + "s)");
						
					}
				});
				count--;
				// The test is on equality, so the timeout message is sent once even if a later
				// tick still runs.
				if (count == 0) {
					sHandler.sendEmptyMessage(MSG_TIMEOUT);
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * Safe to call when no timer runs. Answering, talking, finish and the timeout all call it.
	 */
	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void didResume() {
		CallLog.d(TAG, "didResume .. in ");
		mResumed = true;
		isFloat = false;
		// An incoming video call that is still ringing gets its local preview once the screen is
		// really visible.
		if (mSessState == 1 && isVideo() && !previewStarted())
			mtcCallDelegateStartPreview();
		// While talking, audio focus is asked for again for the voice call stream after a resume.
		if (isTalking())
			mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
	}

	private void statisticClickedTimeOut() {
		mViewStatisticClicked = 0;
	}

	/**
	 * Sent after 30 seconds without a network. The engine call ends with -3, and state 10 is set
	 * before mtcCallDelegateTermed so it picks the "call disconnected" end screen.
	 */
	private void callDisconnected() {
		MtcCall.Mtc_CallTerm(mSessId, -3, MtcCallDelegate.TEARM_REASON_KEY.PEER_CALL_DISCONNECTED.toString());
		mSessState = 10;
		mtcCallDelegateTermed(mSessId, -3, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_CALL_DISCONNECTED.toString()));
	}
	
	
	/** 音视频面板界面是否是显示的 **/
	private boolean operaFLayoutVisivile(){
		// The bottom button bar stands in for the whole on-call control set, and the main-view tap
		// toggles against it.
		return subFLayout.getVisibility() == View.VISIBLE;
		
	}
	
	
		
	public void onMsg(View view) {
			// Double taps are ignored so only one mini chat opens.
			if(!ViewUtils.isFastDoubleClick()){
				FunChatTeacherApplication.getInstance().umengEvent("9");
				// Set before the chat opens so the layout calls just below keep the controls
				// hidden behind it.
				MiniChatActivityIsCOver = true;
				
				startActivityForResult(MiniChatActivity.createIntent(this, CallControl.getInstance().mPeerId, CallControl.getInstance().mPeerCyvabexId,
						CallControl.getInstance().mPeerName, CallControl.getInstance().mPeerAvatar), REQUEST_MINI_CHATACTIVITY);
				
				// Both cameras off keeps the audio layout; otherwise the video layout, each with
				// controls hidden.
				if (mIsCameraOff && (mVideoReceiveStatus == 1668245094)) {
					showAudioFrameLayout(false,false);
				} else {
					showVideoFrameLayout(false);
				}
			}
		
	}

public void onReport(View view) {
		// Counts the report tap, then asks for confirmation before the call ends.
		FunChatTeacherApplication.getInstance().umengEvent("11");
			showIsReportDialog();
}

public void onDoodle(View view) {
	// The doodle needs a course whose archive was unzipped into mFileUrl; upZipSuccess sets that
	// path and upZipFialed clears it.
	if(CallControl.getInstance().mCallCourse != null && !TextUtils.isEmpty(CallControl.getInstance().mCallCourse.mFileUrl)){
		FunChatTeacherApplication.getInstance().umengEvent("10");
		File fileDir = new File(CallControl.getInstance().mCallCourse.mFileUrl);
		
		// 检查该文件是否是一个目录且存在
		if (!fileDir.exists() || !fileDir.isDirectory()) {
			CallLog.d(TAG, "onDoodle,no dir:"+CallControl.getInstance().mCallCourse.mFileUrl);
			return;
		}
			
		// The page count is the number of entries in the directory. After the doodle starts, the
		// call shrinks to the floating window and this screen finishes.
		if(fileDir.list() != null && fileDir.list().length != 0){
			DoodleDelegate.startDoodle(fileDir.listFiles().length, getLessonImages(),REQUEST_DOODLE_ACTIVITY);
			onShrink(true);
		}else{
			ToastUtils.show(this, getString(R.string.call_no_file_to_doodle));
		}
	}
	
}
	
	/**
	 * Returns the absolute paths of every entry in the course directory, with directories first,
	 * then shorter paths before longer ones, and same-length paths by name. For example "2.jpg"
	 * sorts before "10.jpg", which a plain name sort would reverse.
	 */
	public String[] getLessonImages(){
		// 获取该目录下的所有图片文件
		
		List<File> fileList = Arrays.asList(new File(CallControl.getInstance().mCallCourse.mFileUrl).listFiles());
		
		
		// 根据文件的名字排序
		Collections.sort(fileList, new Comparator<File>(){

			@Override
			public int compare(File lhs, File rhs) {
				
				// 文件夹排在文件前面
				if(lhs.isDirectory() && rhs.isFile())
					return -1;
				if(lhs.isFile() && rhs.isDirectory())
					return 1;
				
				// 长度
				int lLength = lhs.toString().length();
				int rLength = rhs.toString().length();
				if(lLength == rLength){
					// 长度相等，则比较名字的大小
					return lhs.getName().compareTo(rhs.getName());
				} else {
					if(lLength < rLength)
						return -1;
					 else
						return 1;
				}
			}
		});
		
		// Arrays.asList wraps the array from listFiles, so the sort above reorders that array in
		// place.
		String[] imagesArr = new String[fileList.size()];
		for(int i = 0; i < fileList.size(); i++){
			imagesArr[i] = (fileList.get(i)).getAbsolutePath();
			
		}
		return imagesArr;
	}
	

	
	/** 初始化界面中必要的数据 **/
	@Override
	public void initNecessaryView(){
		
		// 初始化对方昵称
		String peerNickName = CallControl.getInstance().mPeerName;
		// Fills the peer's name and avatar into both the on-call and incoming layouts; empty
		// values leave the layout text and images as they were.
		String peerAvatar = CallControl.getInstance().mPeerAvatar;
		
		if(!TextUtils.isEmpty(peerNickName)){
			mCallTopLayControl.mOnCallVideoPeerNickNameTv.setText(peerNickName);
			((TextView)findViewById(R.id.call_audio_name)).setText(peerNickName);
			mCallTopLayControl.mOnCallVideoPeerNickNameTv.setText(peerNickName);
			((TextView)findViewById(R.id.call_incoming_name)).setText(peerNickName);
		}
		if(!TextUtils.isEmpty(peerAvatar)){
			
			ImageView audioCallAvatarImg = ((ImageView)findViewById(R.id.call_audio_avar));
			ImageView incomingCallAvatarImg = (ImageView)findViewById(R.id.call_incoming_avar);
			
			DisplayImageOptions options = FunChatTeacherApplication.getInstance().getQavTeacherHeadImageOptions();
			
			// Loads the same avatar into the audio and incoming views with the teacher head-image
			// options.
			ImageLoader.getInstance().displayImage(peerAvatar, audioCallAvatarImg, options);
			ImageLoader.getInstance().displayImage(peerAvatar, incomingCallAvatarImg, options);
			
		}
		
	}

	private void setIncomingView(boolean show) {
		if (show) {
			// The first call only looks the view up; later calls reset the slide view before
			// showing it again.
			if (mViewIncoming == null) {		
				mViewIncoming = (CallIncomingSlideView) findViewById(R.id.call_incoming_import);
			} else {
				mViewIncoming.reset();
				mViewIncoming.setVisibility(View.VISIBLE);
			}
			mViewIncoming.setCallback(this);
			mViewIncoming.setVideo(isVideo());
			// While the slide view is shown, the end button and bottom bar are hidden so the only
			// actions are answer or decline.
			mViewEnd.setVisibility(View.INVISIBLE);
			subFLayout.setVisibility(View.INVISIBLE);
		} else {
			if (mViewIncoming != null) {
				// destroy runs before the callback is cleared, so a slide still in progress cannot
				// answer after hiding.
				mViewIncoming.destroy();
				mViewIncoming.setVisibility(View.GONE);
				mViewIncoming.setCallback(null);
			}
			mViewEnd.setVisibility(View.VISIBLE);
			subFLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**来电布局*/
	private RelativeLayout inComingFLayout;
	

	
	/**还未接听电话的布局*/
	@Override
	public void showInComingFrameLayout() {
		
		// Shows the incoming layout, with the top bar in incoming-audio mode, and starts the
		// 60-second answer countdown.
		CallLog.d(TAG, "showIncomingFragment .. in .. ");
		mCallTopLayControl.reSetTopLay(CallTopLayControl.MODE.INCOMING_AUDIO);
		initNecessaryView();
		
		setIncomingView(true);
		inComingFLayout.setVisibility(View.VISIBLE);
		subFLayout.setVisibility(View.GONE);
		subFLayout.setBackgroundColor(Color.TRANSPARENT);
		setViewEnabled(mViewEnd, true);
		startTimer();
		// For a course call, the course and lesson titles appear on a half-transparent background,
		// and the lesson file starts downloading on a new thread; onLoading and upZipSuccess
		// report back.
		if (CallControl.getInstance().mCallCourse != null) {
			final CourseInfoDetail.Lesson lesson = new CourseInfoDetail.Lesson();
			
			inComingFLayout.setBackgroundColor(getResources().getColor(R.color.transparent_half));
			findViewById(R.id.call_incoming_course).setVisibility(View.VISIBLE);
			TextView lessonTitle = (TextView) findViewById(R.id.call_incoming_course_title);
			TextView chapterTitle = (TextView) findViewById(R.id.call_incoming_lesson_title);
			lessonTitle.setVisibility(View.VISIBLE);
			chapterTitle.setVisibility(View.VISIBLE);
			lessonTitle.setText(CallControl.getInstance().mCallCourse.mCourseTitle);
			chapterTitle.setText(CallControl.getInstance().mCallCourse.mLessonTitle);
			
			lesson.lid = CallControl.getInstance().mCallCourse.mLid;
			lesson.file = CallControl.getInstance().mCallCourse.mDownloadUrl;
			
			// A lid of 0 or an empty download URL means there is nothing to download.
			if(lesson.lid != 0 && !TextUtils.isEmpty(CallControl.getInstance().mCallCourse.mDownloadUrl))
				new Thread(){
					@Override
					public void run() {
						super.run();
						 DownLoadControl.getInstance().downLoadCourseFile(lesson);								
					}
				}.start();
		}
	}
	
	/**
	 * Read by tapGesture, mtcOrientationChanged and setErrorText(String) to choose full screen.
	 */
	private boolean mOperationShown = true;


	/**显示视频类型的布局*/
	@Override
	public void showVideoFrameLayout(boolean visibility) {
		
		// Switches to the video layout. The visibility argument decides whether the top and bottom
		// controls show; when they hide, the system bars hide too unless the audio layout is
		// visible.
		CallLog.d(TAG, "showVideoFrameLayout..");
		
		audioFLayout.setVisibility(View.GONE);
		inComingFLayout.setVisibility(View.GONE);
		showBgFrameLayout(false);
		mCallTopLayControl.reSetTopLay(CallTopLayControl.MODE.ON_CALL_VIDEO);
		
		CallLog.d(TAG, "showVideoFrameLayout,mSessState:"+mSessState);
		// Only the talking state 7 shows the running time; any other state shows "Connecting..."
		// in the top bar.
		if (mSessState == 7) {
			OnCallTimeTextHelper.showOnCallTime(mCallTopLayControl.mOnCallVideoTimeTv);
		} else {
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Connecting), true, false);
		}
		
		subFLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_translate_to_half));
		// Controls come back only when asked and the mini chat is not on top.
		if (visibility && !MiniChatActivityIsCOver) {
			showSystemUI();
			subFLayout.setVisibility(View.VISIBLE);
			mCallTopLayControl.mTopLay.setVisibility(View.VISIBLE);
		} else {
			subFLayout.setVisibility(View.GONE);
			mCallTopLayControl.mTopLay.setVisibility(View.GONE);
			// With the audio layout visible the system bars stay shown, and the course button and
			// full-screen flag below are left unchanged.
			if(audioFLayout.getVisibility() == View.VISIBLE)
				return;

			hideSystemUI();
		}
		
		// The course button shows only for a course call with a lesson title.
		if (CallControl.getInstance().mCallCourse == null) {
			mCallTopLayControl.mCourseBtn.setVisibility(View.GONE);
		} else {
			String lessonTitle = CallControl.getInstance().mCallCourse.mLessonTitle;
			if(!TextUtils.isEmpty(lessonTitle)){
				mCallTopLayControl.mCourseBtn.setVisibility(View.VISIBLE);
				mCallTopLayControl.mOnCallVideoCourseTitleTv.setText(lessonTitle);
			}
		}
		tvSpkMsg.setVisibility(View.GONE);
		
		// The window goes full screen when the controls hide or the error banner is up, which
		// keeps the banner at the top edge.
		if (!visibility || mTxtErrorContainer.getVisibility() == View.VISIBLE)
			setActivityFullScreen(true);
		else
            setActivityFullScreen(false);
	}
	

	/**显示音频类型的布局*/
	@Override
	public void showAudioFrameLayout(boolean videoFLayoutVisivility,boolean mainVisibility) {
		
		// Shows the audio layout; the two flags control the bottom bar and the peer info with the
		// top bar, both held back while the mini chat is on top.
		CallLog.d(TAG, "showAudioFrameLayout .. in ..");
		audioFLayout.setVisibility(View.VISIBLE);
		inComingFLayout.setVisibility(View.GONE);
		subFLayout.setBackgroundColor(Color.TRANSPARENT);
		
		mCallTopLayControl.reSetTopLay(CallTopLayControl.MODE.ON_CALL_AUDIO);
		
		// A pending auto-hide is dropped so the audio controls do not vanish 2 seconds after
		// talking starts.
		if(sHandler.hasMessages(MSG_OPERA_FLAYOUT_GONE))
			sHandler.removeMessages(MSG_OPERA_FLAYOUT_GONE);
		
		// Only the talking state 7 shows the running time, as in showVideoFrameLayout.
		if (mSessState == 7) {
			OnCallTimeTextHelper.showOnCallTime(mAudioState);
		} else {
			setStateText(mAudioState, getString(R.string.Connecting), true, false);
		}
			
		if (CallControl.getInstance().mCallCourse != null) {
			TextView cTitle = (TextView) findViewById(R.id.call_audio_lesson_title);
			cTitle.setVisibility(View.VISIBLE);
			mCallTopLayControl.mCourseBtn.setVisibility(View.VISIBLE);
			String lessonTitle = CallControl.getInstance().mCallCourse.mLessonTitle;
			if(!TextUtils.isEmpty(lessonTitle)){
				cTitle.setText(lessonTitle);
			}
		}
		
		if(videoFLayoutVisivility && !MiniChatActivityIsCOver){
			subFLayout.setVisibility(View.VISIBLE);
		} else {
			subFLayout.setVisibility(View.GONE);
		}
		View audio_info = findViewById(R.id.call_audio_info);
		View mainLay = mCallTopLayControl.mTopLay;
		
		if(mainVisibility && !MiniChatActivityIsCOver){
			audio_info.setVisibility(View.VISIBLE);
			mainLay.setVisibility(View.VISIBLE);
		} else {
			audio_info.setVisibility(View.GONE);
			mainLay.setVisibility(View.GONE);
		}
		
		// The audio layout never runs full screen, and any error banner is cleared.
		setActivityFullScreen(false);
		setErrorText(null);
		
		
		
	}




	/**显示已经挂断的电话的布局*/
	@Override
	public void showEndFrameLayout(String peerEndCall) {
		
		// Switches to the end screen in ENDING mode. A non-empty text replaces the end title, and
		// the call timer text is hidden.
		CallLog.d(TAG, "showEndFrameLayout .. in ..");
		
		mCallTopLayControl.reSetTopLay(CallTopLayControl.MODE.ENDING);
		

		
		bgFLayout.setVisibility(View.VISIBLE);
		
		inComingFLayout.setVisibility(View.GONE);
		audioFLayout.setVisibility(View.VISIBLE);
		subFLayout.setBackgroundColor(Color.TRANSPARENT);
		mAudioState.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(peerEndCall)) {
			mCallTopLayControl.mEndCallTitleTv.setText(peerEndCall);
		}
		
	}

	@Override
	public void showBgFrameLayout(boolean visible){
		// Shows or hides the plain background behind the video surfaces; updateSurfaceView and
		// renderDidStart decide when.
		CallLog.d(TAG,"showBgFrameLayout,show:"+visible);
		if(visible){
			bgFLayout.setVisibility(View.VISIBLE);
		} else {
			bgFLayout.setVisibility(View.GONE);
		}
		
		
	}
	

	
	/**更新消息未接收数量*/
	private void showUnReadCount() {
		
		// mPeerId 0 means the peer has no known user id, so no unread count is looked up.
		int friendId = CallControl.getInstance().mPeerId;
		
		if(friendId == 0)
			return;
		
		// Counts unread messages from this peer for the logged-in user, by the peer's app type and
		// user id.
		int count = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUnreadUserMsgCount(
				Prefs.getInstance().getLoginUID(), CyvabexDataHelper.getPeerAppType(CallControl.getInstance().mPeerCyvabexId),
				friendId);
		
		if(count > 0){
			tvMsgCount.setVisibility(View.VISIBLE);
			// Above 99 the badge stays visible with empty text instead of a number.
			if(count > 99){
				tvMsgCount.setText("");
			} else {
				tvMsgCount.setText(""+count);
			}
		}else
			tvMsgCount.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows an incoming chat message next to the chat button and hides it after MSG_SHOW_TIME.
	 * Nothing shows for empty text or while the mini chat is open.
	 */
	private void showSpkMsg(String msg) {
		if (!TextUtils.isEmpty(msg) && !MiniChatActivityIsCOver) {
			tvSpkMsg.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int[] location = new int[2];	
			// The chat button's window x-position is used as both left and right margin, so the
			// bubble lines up with the button.
			mBtnChat.getLocationInWindow(location);
			// With the bottom bar visible the bubble sits just above it; otherwise it anchors to
			// the parent bottom with the larger margin.
			if (subFLayout.getVisibility() == View.VISIBLE) {
				
				int spkMsgMarginBottom = getResources().getDimensionPixelOffset(R.dimen.call_speaker_msg_margin_bottom_l);
				r.addRule(RelativeLayout.ABOVE,R.id.bottom_lay);
				r.addRule(RelativeLayout.ALIGN_LEFT,R.id.bottom_lay);
				r.setMargins(location[0], 0, location[0], spkMsgMarginBottom);
				tvSpkMsg.setLayoutParams(r);
			} else {
				int spkMsgMarginBottom = getResources().getDimensionPixelOffset(R.dimen.call_speaker_msg_margin_bottom_h);
				r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				r.addRule(RelativeLayout.ALIGN_LEFT,R.id.bottom_lay);
				r.setMargins(location[0], 0, location[0], spkMsgMarginBottom);
				tvSpkMsg.setLayoutParams(r);
			}

			tvSpkMsg.setText(msg);
			// Each message posts another hide, so the first pending hide can clear a newer bubble
			// early.
			sHandler.sendEmptyMessageDelayed(MSG_SET_MSGGONE, MSG_SHOW_TIME);
		}
	}

	private void setCallMenuLocation() {

		// Spreads three large buttons over the width with div = (width - 3 * size) / 5. For
		// example a width of 1080 and size 180 gives div 108, so the chat button sits 162 px from
		// the right edge and the camera buttons 162 px from the left.
		int size = getResources().getDimensionPixelOffset(R.dimen.call_large_circle_button_size);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 底部功能按钮
		double div = (dm.widthPixels - size * 3) / 5.0;

		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size, size);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.setMargins(0, 0, (int) (div * 1.5), 0);
		mBtnChat.setLayoutParams(rlp);
		
		rlp = new RelativeLayout.LayoutParams(size, size);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.setMargins((int) (div * 1.5), 0, 0, 0);
		
		// Both camera buttons share one params object because only one of them shows at a time.
		mBtnCameraOn.setLayoutParams(rlp);
		mBtnCameraOff.setLayoutParams(rlp);
		
	}
	

	/**
	 * Milliseconds since CallControl.baseTime, or 0 when no base time was set, which
	 * insertCallRecord reads as a call that never connected.
	 */
	private int getCallDuration() {
		if (CallControl.getInstance().baseTime <= 0)
			return 0;
		return (int) (SystemClock.elapsedRealtime() - CallControl.getInstance().baseTime);
	}

	@SuppressWarnings("deprecation")
	private void speaker(boolean speakeron) {
		CallLog.d(TAG, "speaker,speakerOn:"+speakeron);
		boolean speakerOn = speakeron;
		if (speakerOn) {
			if (inCallMode()) {
				if (!mAudioManager.isSpeakerphoneOn()) {
					mAudioManager.setSpeakerphoneOn(true);
				}
			}
			mAudio = AUDIO_SPEAKER;
		} else {
			if (mAudioManager.isSpeakerphoneOn()) {
				mAudioManager.setSpeakerphoneOn(false);
			}
			mAudio = mHeadsetPlugReceiver.mPlugged ? AUDIO_HEADSET : AUDIO_RECEIVER;
		}
	}
	
	private void showIsReportDialog() {
		// Confirming opens the report screen for the server call id and ends the call with the
		// report reason.
		SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {

			@Override
			public void onPosBtnClick() {
				// Set before the call ends so finish takes the report path without the
				// PointerActivity.
				mIsReport = true;
				startActivity(ReportActivity.createIntent(CallActivity.this,
						CallControl.getInstance().cyvabexCallId));
				handleCallEnd(MtcCallDelegate.TEARM_REASON_KEY.PEER_REPORT.toString(), "CALL ENDING");
			}

			@Override
			public void onNegBtnClick() {
				// 不需要进行操作
			}
		}, getString(R.string.report_tips), getString(R.string.report_text), getString(R.string.cancel));
		dialog.show();
	}

	/** 如果已经下载解压完成，需要自动进入课件 **/
	private void autoStartDoodleActivity() {
		// Runs from both talking and upZipSuccess, and opens the doodle only once both the
		// unzipped course and a connected call are present, whichever comes last.
		if (mCoursePPTExits && mIsRtpConnected) { 
			mCoursePPTExits = false;
			onDoodle(null);
		}
	}
	
	
	/** 显示课程指引 */
	private void showGuideDialog(){
		
		// Only course calls get the guide.
		if(CallControl.getInstance().mCallCourse == null)
			return;
		
		// Posted so the course button is laid out and has a screen position and size when the
		// guide is placed.
		mCallTopLayControl.mCourseBtn.post(new Runnable() {
			
			@Override
			public void run() {
				
				GuideDialog guide = new GuideDialog(CallActivity.this, R.style.FullScreenDialog);
				guide.setGuideKey("KEY_GUIDE_COURSE");
				
				int[] location = new int[2];
				mCallTopLayControl.mCourseBtn.getLocationOnScreen(location);
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				// Radius is half of 48 dp. The margins center the circle on the button: right
				// margin = screen width - (button x + width / 2 + radius). For example a screen
				// 1080 wide, button x 960, width 96 and radius 72 gives 1080 - 1080 = 0.
				int radius = getResources().getDimensionPixelOffset(R.dimen.dimen_forty_eight_dp) / 2;
				
				int width = mCallTopLayControl.mCourseBtn.getWidth();
				int height = mCallTopLayControl.mCourseBtn.getHeight();
				rlp.setMargins(0,
						location[1] + height/2 - radius,
						DisplayUtil.getScreenWidth(CallActivity.this) - (location[0] + width/2 + radius), 				
						0);
				guide.setCircleLocation(mCallTopLayControl.mCourseBtn, radius, 0);
				guide.addImageView(R.drawable.guide_cards, rlp);
				guide.showDialog();
			}
		});
		
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// Being visible again means the call is no longer only in the floating window.
		isFloat = false;
	}

	@Override
	protected void onDestroy() {
		// Stops ringing and tones, removes the notification and the pending permission check,
		// closes child activities, and drops every listener this activity registered.
		ringStop();
		if (mShowNotification)
			removeNotification();
		sHandler.removeMessages(MSG_ALERT_PERMISSION);
		FunChatTeacherApplication.callActRunning = false;
		finishActivity(REQUEST_MAIN);
		finishActivity(REQUEST_SNS_MESSAGE);
		finishActivity(REQUEST_DOODLE_ACTIVITY);
		
		if (mTermRing != null) {
			mTermRing.release();
			mTermRing = null;
		}
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
		Zmf.removeObserver(this);
		removeCustomView();
		if (mHeadsetPlugReceiver != null)
			mHeadsetPlugReceiver.setCallback(null);
		if (mBluetoothHelper != null)
			mBluetoothHelper.setCallback(null);
		if (mMagnifierListener != null)  {
			mMagnifierListener.setCallback(null);
			mMagnifierListener.unregisterReceiver();
			mMagnifierListener = null;
		}
		ChatControl.getInstance().unRegisterChatMsgReceiveLinstener(this);
		DownLoadControl.getInstance().unRegisterDownLoadCallback(this);
		super.onDestroy();
		
		// The callback is cleared only if it still points here, so a newer call screen keeps its
		// registration.
		if (MtcCallDelegate.getCallback() == this) {
			MtcCallDelegate.setCallback(null, null);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		CallLog.d(TAG, "onActivityResult..requestCode:"+requestCode+",resultCode:"+resultCode);
		
		switch (requestCode) {
		// After the camera app returns from a camera error, capture restarts for the front or rear
		// mode; camera-off and voice-only return early. captureStart picks its own size, so the
		// 640 by 360 passed here is not used.
		case REQUEST_CAMERA:
			if (!isCalling()) 
				return;
			String camera = null;
			switch (mVideo) {
			case VIDEO_CAMERA_REAR:
				camera = ZmfVideo.CaptureBack();
				break;
			case VIDEO_CAMERA_FRONT:
				camera = ZmfVideo.CaptureFront();
				break;
			default :
				return;
			}
			captureStart(camera, 640, 360, 30);
			break;
			
		// 从聊天室回到界面
		case REQUEST_MINI_CHATACTIVITY:
			// 通话已结束则不再刷新界面
			if(mSessId == MtcConstants.INVALIDID)
				return;
			showUnReadCount();
			// Cleared before the layout calls so the controls come back.
			MiniChatActivityIsCOver = false;
			if (mIsCameraOff && (mVideoReceiveStatus == 1668245094)) {
				showAudioFrameLayout(true,true);
			} else {
				showVideoFrameLayout(true);
			}					
			break;
		default :
			break;
		}
	}
	
	/**
	 * Writes a call notice to the chat for the peer when the screen closes. A call moving to the
	 * floating window and a peer id of 0 write nothing.
	 */
	private void insertCallRecord(){

		if(isFloat) {
			CallLog.d(TAG, "insertCallRecord it is float.");
			return ;
		}
		
		// 计算通话时间
		// 0 则意味着未接通
		long chatSecond = getCallDuration() / 1000;
		CallLog.d(TAG,"insertCallRecord chatSecond:"+chatSecond);
		if(CallControl.getInstance().mPeerId == 0) 
			return;
		int noticeType = chatSecond > 0 ? 9 : 10;
		// 课程
		boolean hasCourse = CallControl.getInstance().mCallCourse != null;
		String courseTitle = (CallControl.getInstance().mCallCourse != null ? CallControl.getInstance().mCallCourse.mCourseTitle : "");
		String lessonTitle = (CallControl.getInstance().mCallCourse != null ? CallControl.getInstance().mCallCourse.mLessonTitle : "");
		
		CallLog.d(TAG,"insertCallRecord noticeVideoCall:"+chatSecond);
		
		ChatControl.getInstance().noticeVideoCall(CallControl.getInstance().mPeerId, CallControl.getInstance().mPeerCyvabexId, 
				CallControl.getInstance().mPeerName, CallControl.getInstance().mPeerAvatar,noticeType, chatSecond, hasCourse, courseTitle, lessonTitle);
		
		
	}
	
	
	
	@Override
	public void finish() {
		
		CallLog.d(TAG,"finish...");
		finishActivity(REQUEST_MAIN);
		finishActivity(REQUEST_SNS_MESSAGE);
		
        // The per-second timer listener is removed first so no tick redraws views during teardown.
        CallControl.getInstance().unregisiterICallTimerPerSecond(this);
		insertCallRecord();
	
		if (mTermRing != null) {
			mTermRing.release();
			mTermRing = null;
		}
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}

		// A call moving into the floating window keeps its audio mode and window.
		if (!isFloat) {
			FloatWindowService.destroy(this);
			clearCallMode();
		}
		Zmf.removeObserver(this);
		if (mHeadsetPlugReceiver != null)
			mHeadsetPlugReceiver.setCallback(null);
		if (mBluetoothHelper != null)
			mBluetoothHelper.setCallback(null);
		stopTimer();
		if (mMagnifierListener != null)  {
			mMagnifierListener.setCallback(null);
			mMagnifierListener.unregisterReceiver();
			mMagnifierListener = null;
		}
		// Both surfaces stop rendering and are dropped here, since the screen is going away.
		if (mSmallSurfaceView != null) {
			ZmfVideo.renderRemoveAll(mSmallSurfaceView);
			ZmfVideo.renderStop(mSmallSurfaceView);
			mSmallSurfaceView = null;
		}
		if (mLargeSurfaceView != null) {
			ZmfVideo.renderRemoveAll(mLargeSurfaceView);
			ZmfVideo.renderStop(mLargeSurfaceView);
			mLargeSurfaceView = null;
		}
		// After a report only CallControl is cleared; the PointerActivity and the callback reset
		// are skipped.
		if (mIsReport) {
			if (!isFloat) {
				CallLog.d(TAG,  "onDestory .. 清除CallControl数据 .. " );
				CallControl.getInstance().stopRemainTimer();
				CallControl.getInstance().clearData();
			}
			super.finish();
			return;
		}
		// The PointerActivity opens only for a call that connected, has a server call id and is
		// not floating.
		if (mIsRtpConnected && !TextUtils.isEmpty(CallControl.getInstance().cyvabexCallId) && !isFloat) {
			startActivity(PointerActivity.createIntent(this, CallControl.getInstance().cyvabexCallId));
		}
		if (MtcCallDelegate.getCallback() == this) {
			MtcCallDelegate.setCallback(null, null);
		}
		// CallControl stops its remaining-time timer and is cleared last, after insertCallRecord
		// and the PointerActivity have read it.
		if (!isFloat) {
			CallLog.d(TAG,  "onDestory .. 清除CallControl数据 .. " );
			CallControl.getInstance().stopRemainTimer();
			CallControl.getInstance().clearData();
		}
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back within 100 ms of onStop cancels the pending float window, and any floating
		// window shown is dismissed.
		if (sHandler.hasMessages(MSG_SHOW_FLOAT_WINDOW)) {
			sHandler.removeMessages(MSG_SHOW_FLOAT_WINDOW);
		}
		FloatWindowService.dismiss(this, false);
		sHandler.removeMessages(MSG_ALERT_PERMISSION);
	}

	@Override
	protected void onStop() {
		// The floating window shows only for a call still in progress, after a 100 ms delay that
		// onStart can cancel.
		if (isCalling()) {
			sHandler.sendEmptyMessageDelayed(MSG_SHOW_FLOAT_WINDOW, 100);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification is only needed while this screen is hidden.
		if (mShowNotification)
			removeNotification();
		checkMusicVolume(false);
		
		// The doodle screen is not showing once this screen resumes.
		CallControl.getInstance().isDoodleActivityShowing = false;
		
		sHandler.sendEmptyMessageDelayed(MSG_DID_RESUME, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sHandler.removeMessages(MSG_DID_RESUME);
		mResumed = false;
		// While a call runs the notification is posted or refreshed; otherwise any leftover one is
		// removed.
		if (isCalling())
			postNotification();
		else if (mShowNotification)
			removeNotification();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CallLog.d(TAG, TAG+"onNewIntent .. in ..");
		// A "termed" intent carries the call id, status code and reason of a call that ended
		// elsewhere, and runs the normal end handling.
		if (intent.getBooleanExtra("termed", false)) {
			CallLog.d(TAG, TAG+"onNewIntent..call end");
			mtcCallDelegateTermed(intent.getIntExtra("call_id", MtcConstants.INVALIDID), intent.getIntExtra("stat_code",
					0), intent.getStringExtra("term_reason"));
		} else {
			// Relaunches from the floating window, notification or permission dialog do not start
			// a new call.
			if (intent.getBooleanExtra(EXTRA_FLOAT_WINDOW_CALL, false) || intent.getBooleanExtra(EXTRA_NOTIFY_CALL, false)
					|| intent.getBooleanExtra(EXTRA_SHOW_PERMISSION_DIALOG, false))
				return;
			handleIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus dismisses the floating window in case onStart ran before it appeared.
		if (hasFocus) 
			FloatWindowService.dismiss(this, false);
	}

	@Override
	public void onBackPressed() {
		// Back closes the statistics panel first; otherwise the task moves to the background and
		// the call keeps running.
		if (mStatistics != null && mStatistics.isShow())
			mStatistics.hideStat();
		else
			moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP: {
			// 来电响铃时音量键用于静音
			if (mSessState == 1) {
				ringStop();
				return true;
			}
			int mode = mAudioManager.getMode();
			int stream = getStreamType();
			// In a system call mode on the voice call stream the platform handles the key.
			if (mode == AudioManager.MODE_IN_CALL && stream == AudioManager.STREAM_VOICE_CALL) {
				ret = super.onKeyDown(keyCode, event);
				break;
			}
			int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
					? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
			// Pressing volume-down at or below the floor resets the music stream to the floor with
			// the volume UI; for example with a floor of 5 and volume 5 the volume stays 5.
			if (stream == AudioManager.STREAM_MUSIC && direction == AudioManager.ADJUST_LOWER 
					&& mMinMusicVolume >= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
				checkMusicVolume(true);
			else 
				mAudioManager.adjustStreamVolume(stream, direction, AudioManager.FLAG_SHOW_UI);
			break;
		}
		default: {
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return ret;
	}

	/**
	 * Applies only when the engine's voice call stream maps to the music stream, and raises it to
	 * mMinMusicVolume when it is at or below that floor.
	 */
	private void checkMusicVolume(boolean uiShown) {
		int curStreamType = getStreamType();
		if (curStreamType != AudioManager.STREAM_MUSIC)
			return;
		int curStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mMinMusicVolume >= curStreamVolume) {
			mAudioManager.setStreamVolume(curStreamType, mMinMusicVolume, uiShown ? AudioManager.FLAG_SHOW_UI : 0);
		}
	}

	/**
	 * Called by setCallMode so a call played on the music stream starts at full volume.
	 */
	private void adjustMusicVolumeToMax() {
		int curStreamType = getStreamType();
		if (curStreamType != AudioManager.STREAM_MUSIC)
			return;
		mAudioManager.setStreamVolume(curStreamType, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change redraws the banner without the alert tone, then restores the
		// state text that the new layout lost.
		setErrorText(false);
		switch (mSessState) {
		case 3:
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Calling), true, false);
			break;
		case 2:
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Answering), true, false);
			break;
		case 5:
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Ringing), true, false);
			break;
		case 6:
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Connecting), true, false);
			break;
		case 10:
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Call_disconnected), false, false);
			break;
		default:
			// getNet returns -2 when no network is connected.
			if (getNet() == -2)
				setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Please_check_the_network_connection), false, false);
			break;
		}
	}

	/**
	 * States 1 to 9 count as an active call; 0, 10, 12 and 13 do not.
	 */
	public boolean isCalling() {
		return mSessState > 0 && mSessState <= 9;
	}

	/**
	 * States 6 to 9 count as talking, from connecting on.
	 */
	public boolean isTalking() {
		return mSessState >= 6 && mSessState <= 9;
	}
	


	@Override
	public void mtcCallDelegateIncoming(int dwSessId, CallCourse callCourse, String avatar, int tatalTime, int limitTime) {
		// A repeated event for the session already shown is ignored.
		if(mSessId == dwSessId) {
			return;
		}
		
		// While another call is active: an incoming call from the same peer ends the old session
		// with 1002 and continues below as the new call; a call from anyone else gets a
		// missed-call notice and is rejected with 1001.
		if (mSessId != MtcConstants.INVALIDID) {
			String peerCyvabexId = MtcCall.Mtc_CallGetPeerName(dwSessId);
			if (TextUtils.equals(CallControl.getInstance().mPeerCyvabexId, peerCyvabexId)) {
				MtcCall.Mtc_CallTerm(mSessId, 1002, MtcCallDelegate.TEARM_REASON_KEY.PEER_CALL_BUSY.toString());
			}
			else {
				// The notice is written on a worker thread for the rejected caller. Type 10 is the
				// value insertCallRecord uses for a call without talk time.
				final String rejectedCyvabexId = peerCyvabexId;
				final int rejectedPeerId = CyvabexDataHelper.getPeerUid(peerCyvabexId);
				final String rejectedName = MtcCall.Mtc_CallGetPeerDisplayName(dwSessId);
				final String rejectedAvatar = avatar;
				final CallCourse rejectedCourse = callCourse;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						CallLog.d(TAG, "mtcCallDelegateIncoming,peerId:"+rejectedPeerId+",mPeerName:"+rejectedName);
						// A peer with user id 0 gets no notice.
						if(rejectedPeerId == 0)
							return;
						// 课程
						boolean hasCourse = rejectedCourse != null;
						
						String courseTitle =  (rejectedCourse != null ? rejectedCourse.mCourseTitle
								: "");
						String lid = (rejectedCourse != null ? rejectedCourse.mLid + "" : "");
						String lessonTitle = (rejectedCourse != null ? rejectedCourse.mLessonTitle : "");
						
						ChatControl.getInstance().noticeVideoCall(rejectedPeerId, rejectedCyvabexId, 
								rejectedName,rejectedAvatar,10, 0, hasCourse, courseTitle, lessonTitle);
					}
				}).start();
				
				MtcCall.Mtc_CallTerm(dwSessId, 1001, null);
				return;
			}
		}
		// The incoming call's data goes into CallControl before showInComingFrameLayout reads it.
		CallControl.getInstance().mCallCourse = callCourse;
		if (CallControl.getInstance().mCallCourse != null) {
			CallControl.getInstance().callMode = CallMode.COURSE;
		}
		CallControl.getInstance().mPeerAvatar = avatar;
		CallControl.getInstance().mPeerName = MtcCall.Mtc_CallGetPeerDisplayName(dwSessId);
		CallControl.getInstance().mPeerCyvabexId = MtcCall.Mtc_CallGetPeerName(dwSessId);
		CallControl.getInstance().mPeerId = CyvabexDataHelper.getPeerUid(CallControl.getInstance().mPeerCyvabexId);
		CallControl.getInstance().totalTime = tatalTime;
		CallControl.getInstance().limitTime = limitTime;
		CallLog.d(TAG, "mtcCallDelegateIncoming,limitTime:" + limitTime);
		CallLog.d(TAG, "mtcCallDelegateIncoming,totalTime:" + tatalTime);
		showInComingFrameLayout();

		// Pending end or dial messages from an earlier call must not act on this new session.
		if (sHandler.hasMessages(MSG_SESS_TERM))
			sHandler.removeMessages(MSG_SESS_TERM);
		if (sHandler.hasMessages(MSG_SESS_CALL))
			sHandler.removeMessages(MSG_SESS_CALL);
		mSessId = dwSessId;
		mSessState = 1;
		mIsRtpConnected = false;
		CallControl.getInstance().mName = MtcUeDb.Mtc_UeDbGetUserName();
		
		boolean hasVideo = MtcCall.Mtc_CallPeerOfferVideo(mSessId);
		// The call starts in video with the default camera only if the peer offered video.
		setVideo(hasVideo ? getDefaultVideo() : VIDEO_VOICE_ONLY);
		FloatWindowService.setSessId(mSessId);
		FloatWindowService.setState(1,isVideo());
		if (mShowNotification)
			postNotification();
		mReconnecting = false;
		mPaused = false;
		mPausedByCS = false;
		// Reset to the status that setErrorText shows no peer-video message for.
		mVideoReceiveStatus = 1852992876;
		setErrorText();
		// The preview starts now only if the screen already resumed; otherwise only the surfaces
		// are made, and didResume starts the preview.
		if (hasVideo) {
			if (mResumed)
				mtcCallDelegateStartPreview();
			else
				createVideoViews();
		}
		ringTermStop();
		// Rings unless the channel metadata equals the one value tested here while a regular phone
		// call is active.
		if (!"samsung".equals(getMeta(this, "UMENG_CHANNEL")) || !MtcCallDelegate.isInPhoneCall()) {
			ring(false);
		}
		

		/** 回调通知 */
		MtcCall.Mtc_CallAlert(mSessId, 0, 2001, false);
		CallControl.getInstance().cyvabexCallId = MtcCallExt.Mtc_CallGetServerCallId(mSessId);
		
		// With auto-answer on, a video offer is answered with the front camera or with the camera
		// off, depending on config; a voice call is answered voice-only.
		if (JusCallConfig.getIsAutoAnswerEnable()) {
            if (hasVideo) {
                if (JusCallConfig.getIsAutoAnswerWithVideo()) 
                    answer(VIDEO_CAMERA_FRONT);
				else {
					mtcCallDelegateStartPreview();
					answer(VIDEO_CAMERA_OFF);
				}
            }
            else 
                answer(VIDEO_VOICE_ONLY);
		}
		
		// Reports the server call id with ConnectcallTask; its result is only logged.
		ConnectcallTask task = new ConnectcallTask(new ILoadingFinish() {
			
			@Override
			public void onLoadingSuccess(String requestId, Object model) {
				MtcUtil.Mtc_AnyLogInfoStr(TAG, "ConnectcallTask .. onLoadingSuccess .. in .. .");
			}
			
			@Override
			public void onLoadingFail(String requestId, CError e) {
				CallLog.d(TAG, "ConnectcallTask .. onLoadingFail .. in .. ");
			}
		}, null, CallControl.getInstance().cyvabexCallId);
		
		task.request();
	}
	
	
	@Override
	public void mtcCallDelegateReferIn(int dwSessId, boolean hasVideo) {
		// A refer-in is taken only when no session is active, and only with a peer name.
		if (mSessId != MtcConstants.INVALIDID)
			return;
		String peerCyvabexId =MtcCall.Mtc_CallGetPeerName(dwSessId);
		if(TextUtils.isEmpty(peerCyvabexId)) {
			return;
		}
		
		ringTermStop();
		if (sHandler.hasMessages(MSG_SESS_TERM))
			sHandler.removeMessages(MSG_SESS_TERM);
		mSessId = dwSessId;
		// State 3 is also what call() requires, and this path places the call itself with
		// Mtc_CallOut.
		mSessState = 3;
		setVideo(hasVideo ? getDefaultVideo() : VIDEO_VOICE_ONLY);
		CallControl.getInstance().mPeerCyvabexId = peerCyvabexId;
		CallControl.getInstance().mName = "";
		CallControl.getInstance().mPeerName = MtcCall.Mtc_CallGetPeerDisplayName(dwSessId);
		mCallTopLayControl.mOnCallVideoPeerNickNameTv.setText(CallControl.getInstance().mPeerName);
		setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Calling), true, false);
		FloatWindowService.setState(3,isVideo());
		if (mShowNotification)
			postNotification();
		setViewEnabled(mViewEnd, true);
		setIncomingView(false);
		mReconnecting = false;
		mPaused = false;
		mPausedByCS = false;
		mVideoReceiveStatus = 1852992876;
		if (hasVideo)
			createVideoViews();
		setCallMode(false);
		setAudio(getDefaultAudio());
		// If the engine cannot place the call, the end screen runs with status -1 and an empty
		// reason.
		if (MtcCall.Mtc_CallOut(dwSessId, 0) == MtcConstants.ZFAILED)
			mtcCallDelegateTermed(mSessId, -1, "");
	}

	@Override
	public void mtcCallDelegateCall(String peerId, String name, String peerName, boolean hasVideo) {
		
		CallLog.d(TAG, "mtcCallDelegateCall .. in .. " );
		CallLog.d(TAG, "呼出电话 .. peerId == " + peerId);
		// An empty peer id starts nothing.
		if(TextUtils.isEmpty(peerId)) 
			return;
		CallControl.getInstance().mPeerCyvabexId = peerId;
		CallControl.getInstance().mPeerId = CyvabexDataHelper.getPeerUid(peerId);
		CallControl.getInstance().mName = name;
		CallControl.getInstance().mPeerName = peerName;

		ringTermStop();
		if (sHandler.hasMessages(MSG_SESS_TERM))
			sHandler.removeMessages(MSG_SESS_TERM);
		// State 3 with mSessId still INVALIDID is what call() checks for when MSG_SESS_CALL
		// arrives 200 ms later.
		mSessState = 3;
		setVideo(hasVideo ? getDefaultVideo() : VIDEO_VOICE_ONLY);
		FloatWindowService.setState(3,isVideo());
		if (mShowNotification)
			postNotification();
		mReconnecting = false;
		mPaused = false;
		mPausedByCS = false;
		mVideoReceiveStatus = 1852992876;
		if (hasVideo)
			createVideoViews();
		setCallMode(false);
		setAudio(getDefaultAudio());
		// 延迟发起呼叫
		Message msg = sHandler.obtainMessage(MSG_SESS_CALL, 0, hasVideo ? 1 : 0);
		sHandler.sendMessageDelayed(msg, 200);
	}


	@Override
	public void mtcCallDelegateOutgoing(int dwSessId) {
		// The engine is placing the call: the ringback tone starts, and a video call starts its
		// local preview.
		if (dwSessId != mSessId)
			return;
		ringBack();
		mSessState = 4;
		if (isVideo())
			mtcCallDelegateStartPreview();
	}

	@Override
	public void mtcCallDelegateAlerted(int dwSessId, int statCode) {
		
		if (dwSessId != mSessId)
			return;
		
		// Statuses 2001 and 2002 mean ringing, and only move state 4 to 5; repeated alerts leave
		// later states unchanged.
		if (statCode == 2001 || statCode == 2002) {
			if (mSessState == 4) {
				mSessState = 5;

				setStateText(mCallTopLayControl.mInComingTitleTimeTv, getString(R.string.Ringing), true, false);
	
				FloatWindowService.setState(5,isVideo());
				if (mShowNotification)
					postNotification();
			}
		}
	}

	@Override
	public void mtcCallDelegateConnecting(int dwSessId) {
		if (dwSessId != mSessId)
			return;
		// The caller's ringback stops. The vibration marks the connect only for states above 2, so
		// an answering callee (state 2) does not vibrate.
		ringBackStop();
		if (mSessState > 2)
			vibrate();
		mSessState = 6;
		setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Connecting), true, false);

		FloatWindowService.setState(6,isVideo());
		if (mShowNotification)
			postNotification();
		// Remote video starts if the engine has video; camera-off mode sends its paused status
		// right away, and a local video mode without engine video falls back to voice.
		if (MtcCall.Mtc_CallHasVideo(dwSessId)) {
			mtcCallDelegateStartVideo(dwSessId);
			if (mVideo == VIDEO_CAMERA_OFF)
				sendVideoPausedForCameraOff();
		} else if (isVideo())
			mtcCallDelegateStopVideo(dwSessId);
	}

	@Override
	public void mtcCallDelegateTalking(int dwSessId) {
		
		CallLog.d(TAG,"开始通话 ... ");
		
		// The log report is sent even for another session, before the session check.
		MtcCallDelegate.reportCallLog(dwSessId, 3);
		if(dwSessId != mSessId) {
			return;
		}
		
		// Talking means the connection is back, so the pending disconnect is cancelled.
		if (sHandler.hasMessages(MSG_CALL_DISCONNECTED)) {
			sHandler.removeMessages(MSG_CALL_DISCONNECTED);
		}
		mIsRtpConnected = true;
		// Talking can arrive without a connecting event, so connecting runs first to start video
		// and reach state 6.
		if (mSessState < 6) {
			mtcCallDelegateConnecting(dwSessId);
		}
		
		if(CallControl.getInstance().mCallCourse != null )
			DoodleDelegate.init(this, mSessId);		
		
		stopTimer();
		mReconnecting = false;
		mPaused = false;
		mPausedByCS = false;
		// Only the first talking event from state 6 sets the base time and starts timers. Later
		// events, such as after a reconnect, keep the original base time.
		if (mSessState == 6) {

			// The video controls hide after 2 seconds unless tapped first.
			sHandler.sendEmptyMessageDelayed(MSG_OPERA_FLAYOUT_GONE, 2000);
			
			mSessState = 7;
			CallControl.getInstance().baseTime = SystemClock.elapsedRealtime();
			OnCallTimeTextHelper.showOnCallTime(mCallTopLayControl.mOnCallVideoTimeTv);
			
			showVideoFrameLayout(true);
			
			CallControl.getInstance().startRemainTimer();
			FloatWindowService.setBaseTime(CallControl.getInstance().baseTime);
			FloatWindowService.setState(7,isVideo());
			// 显示接通信号
			mCallTopLayControl.mOnCallVideoSignalIv.setVisibility(View.VISIBLE);
			
			mNotificationBase = System.currentTimeMillis();
			if (mShowNotification)
				postNotification();
		}
		autoStartDoodleActivity();
		setErrorText();
		// A camera error during setup is reported to the peer as camera off once talking starts.
		if(isCameraError){
			sendVideoPausedForCameraOff();
		}
	}

	@Override
	public void mtcCallDelegateTermed(int dwSessId, int statCode, String reason) {
		
		CallLog.d(TAG, "mtcCallDelegateTermed.. ");
		CallLog.d(TAG, "mtcCallDelegateTermed..dwSessId:"+dwSessId);
		CallLog.d(TAG, "mtcCallDelegateTermed..dwStatCode:"+statCode);
		CallLog.d(TAG, "mtcCallDelegateTermed..pcReason:"+reason);
		CallLog.d(TAG, "mtcCallDelegateTermed..getCallDuration:"+getCallDuration());
		CallLog.d(TAG, "mtcCallDelegateTermed..mSessState:"+mSessState);
		
		// The floating window and mini chat close even when the event is for another session.
		FloatWindowService.destroy(this);
		// 聊天页面销毁
		finishActivity(REQUEST_MINI_CHATACTIVITY);
		
		if (mSessId != dwSessId)
			return;
		
		tvMsgCount.setVisibility(View.GONE);
		
		if (sHandler.hasMessages(MSG_OPERA_FLAYOUT_GONE)) {
			sHandler.removeMessages(MSG_OPERA_FLAYOUT_GONE);
		}
		
		
		
		// The state is kept before term resets it to 0, because the end text and delay below
		// depend on it.
		final int state = mSessState;
		
		term();
		
		DoodleDelegate.destroy();
		
		// 来电状态下结束直接退出
		if (state == 1) {
			finish();
			return;
		}
		// 结束界面的显示时长，0 直接退出，小于 0 不自动退出
		int delay = 5000;
		String endText;
		if (getNet() == -2) {
			setLayoutState(STATE_NETWORK_UNAVAILABLE);
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Please_check_the_network_connection), false, false);
			
			ringTerm();
			FloatWindowService.setState(11,isVideo());
			endText = getString(R.string.state_disconnecteed);
			CallLog.d(TAG, "mtcCallDelegateTermed.. MtcCliConstants.MTC_ANET_UNAVAILABLE");
			
		} else if (state == 10) {
			setLayoutState(STATE_DISCONNECTED);
			setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Call_disconnected), false, false);
			
			ringTerm();
			FloatWindowService.setState(11,isVideo());
			endText = getString(R.string.state_disconnecteed);
		} else {
			
			// Negative local codes, such as -2, -3 and -5 from answer failure, disconnect and
			// audio errors, are handled as a normal end with 1000.
			if (statCode < 0)
				statCode = 1000;
			switch (statCode) {
			case 1000:
			case 1107: {
				// State 12 means this side hung up, so the "ending" screen lasts only 1000 ms; a
				// peer hangup shows "ended" for 3000 ms with the end tone.
				if (state == 12) {
					endText = getString(R.string.Call_ending);
					delay = 1000;
				} else {
					endText = getString(R.string.Call_ended);
					ringTerm();
					delay = 3000;
				}
				break;
			}
			case 1002: {
				/**本地拒接，不显示任何终止消息*/
				if (state == 13) {
					endText = null;
					delay = 0;
					break;
				}
			}
			/**对方忙*/
			case 1001: {
				// The peer's reason text replaces "Busy" when given, and the busy screen stays
				// until closed.
				endText = TextUtils.isEmpty(reason) ? getString(R.string.Busy) : reason;
				setLayoutState(STATE_BUSY);
				delay = -1;
				break;
			}
			/**无人接听*/
			case 1100: {
				// No answer while dialing or ringing (states 3 to 5) keeps the end screen open; at
				// any other state it counts as temporarily unavailable and closes after 5000 ms.
				if (state >= 3 && state < 6) {
					endText = getString(R.string.No_answer);
					setLayoutState(STATE_NO_ANSWER);
					delay = -1;
				} else {
					endText = getString(R.string.Temporarily_unavailable);
					ringTerm();
					setLayoutState(STATE_TEMPORARILY_UNAVAILABLE);
				}
				break;
			}
			/**离线*/
			case 1101: {
				endText = getString(R.string.Offline);
				setLayoutState(STATE_OFFLINE);
				delay = -1;
				break;
			}
			/**程序未安装*/
			case 1102: {
				endText = getString(R.string.app_label_hasnot_been_installed) + getString(R.string.app_name);
				ringTerm();
				setLayoutState(STATE_TEMPORARILY_UNAVAILABLE);
				break;
			}
			/**网络不通*/
			case 1210: {
				// While dialing or ringing this reads as no internet, otherwise as temporarily
				// unavailable.
				endText = state >= 3 && state < 6 ? getString(R.string.No_internet_connection)
						: getString(R.string.Temporarily_unavailable);
				ringTerm();
				setLayoutState(STATE_NETWORK_UNAVAILABLE);
				break;
			}
			default: {
				
				if (state >= 3 && state < 6) {
					// While dialing or ringing, an unknown code plays the "cannot be connected"
					// sound twice and leaves the screen open until that sound ends.
					ringTerm(R.raw.can_not_be_connected, 2, true);
					delay = -1;
				} else {
					ringTerm();
					delay = 5000;
				}
				endText = getString(R.string.Temporarily_unavailable);
				setLayoutState(STATE_TEMPORARILY_UNAVAILABLE);
				break;
			}			
			}
		}
		// Any reason given overrides the text chosen above.
		if(!TextUtils.isEmpty(reason)) {
			endText = reason;
		}
		
		if (delay == 0) {
			finish();
		} else {
			showEndFrameLayout(endText);
			if (delay > 0) {
				
				// An end screen that closes on a timer disables its buttons so nothing acts on the
				// ended session.
				setViewEnabled(mMsgChatLay, false);
				setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
				setViewEnabled(mViewCameraOff, false);
				setViewEnabled(mViewCameraOn, false);
				setViewEnabled(mViewEnd, false);
				sHandler.sendEmptyMessageDelayed(MSG_SESS_TERM, delay);
			}
		}
		
		Toast.makeText(getApplicationContext(), R.string.Call_ended, Toast.LENGTH_LONG).show();
		
		// 开启服务上传本地日志
		startService(UploadLogService.createIntent(mActivity, false));
	}

	@Override
	public void mtcCallDelegateTermAll() {
		CallLog.d(TAG, "mtcCallDelegateTermAll .. in .. ");
		if (mSessState == 1) {
			declineWithText("");
			return;
		}
		if (mSessState == 0) {
			finish();
			return;
		}
		mSessState = 12;
		ringBackStop();
		MtcCall.Mtc_CallTerm(mSessId, 1000, "");
		term();
		finish();
	}

	@Override
	public void mtcCallDelegateLogouted() {
		CallLog.d(TAG, "mtcCallDelegateLogouted .. in ..");
		// After logout any call in progress is torn down and the screen closes.
		if (mSessState >= 1) {
			term();
			finish();
		}
	}

	@Override
	public void mtcCallDelegateStartPreview() {
		// Starts local capture and attaches the camera to the session. Camera-off attaches the
		// camera from mIsFrontCamera, but videoCaptureStart starts no capture in that mode, and
		// voice-only returns before both.
		if (mStatistics != null)
			mStatistics.hideStat();
		String camera = null;
		switch (mVideo) {
		case VIDEO_CAMERA_REAR:
			camera = ZmfVideo.CaptureBack();
			break;
		case VIDEO_CAMERA_FRONT:
			camera = ZmfVideo.CaptureFront();
			break;
		case VIDEO_CAMERA_OFF:
			camera = mIsFrontCamera ? ZmfVideo.CaptureFront() : ZmfVideo.CaptureBack();
			break;
		default:
			return;
		}
		videoCaptureStart();
		MtcCall.Mtc_CallCameraAttach(mSessId, camera);
	}

	@Override
	public void mtcCallDelegateStartVideo(int dwSessId) {
		if (mSessId != dwSessId)
			return;
		if (mStatistics != null)
			mStatistics.hideStat();
		// The orientation listener is made once and kept, and is turned on only when config
		// enables it.
		if (mOrientationListener == null) {
			mOrientationListener = new MtcOrientationListener(getApplicationContext(), sHandler);
			mOrientationListener.setCallback(this);
		}
		if (JusCallConfig.getCapacityEnabled("orientation_enabled_key"))
			mOrientationListener.enable();
		else
			mOrientationListener.disable();
		// Adds the remote stream, named by Mtc_CallGetName, to the current remote surface.
		ZmfVideo.renderAdd(getRemoteView(), MtcCall.Mtc_CallGetName(dwSessId), 0, -1);
		// With the magnifier enabled, the large surface takes touches and long presses for it; a
		// listener is made each time video starts.
		if (JusCallConfig.getCapacityEnabled("magnifier_enabled_key")) {
			mMagnifierListener = new MagnifierListener(this, mSessId, mLargeSurfaceView);
			mMagnifierListener.setCallback(this);
			mLargeSurfaceView.setOnTouchListener(mMagnifierListener);
			mLargeSurfaceView.setLongClickable(true);
		}
	}

	@Override
	public void mtcCallDelegateStopVideo(int dwSessId) {
		
		CallLog.d(TAG, "mtcCallDelegateStopVideo dwSessId == "+dwSessId);
		if (mSessId != dwSessId)
			return;
		// During talking, losing video on a video call shows "switched to voice". Before talking,
		// without call mode, it shows "call canceled".
		if (isTalking()) {
			if (isVideo())
				Toast.makeText(getApplicationContext(), R.string.Switched_to_voice_call, Toast.LENGTH_LONG).show();
		} else if (!mCallMode) {
			Toast.makeText(getApplicationContext(), R.string.call_canceled, Toast.LENGTH_LONG).show();
		}
		if (isCalling())
			setVideo(VIDEO_VOICE_ONLY);
		if (mOrientationListener != null)
			mOrientationListener.disable();
		// The camera is detached and all capture stops before the surfaces are shrunk.
		MtcCall.Mtc_CallCameraDetach(dwSessId);
		ZmfVideo.captureStopAll();
		// The surfaces get zero size rather than removal; they are kept in the mRemoved fields and
		// taken out by removeVideoViewsIfNeeded on the next createVideoViews.
		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
		if (mSmallSurfaceView != null) {
			ZmfVideo.renderRemoveAll(mSmallSurfaceView);
			ZmfVideo.renderStop(mSmallSurfaceView);
			mSmallSurfaceView.setLayoutParams(lp);
			mRemovedSmallSurfaceView = mSmallSurfaceView;
			mSmallSurfaceView = null;
		}
		if (mLargeSurfaceView != null) {
			ZmfVideo.renderRemoveAll(mLargeSurfaceView);
			ZmfVideo.renderStop(mLargeSurfaceView);
			mLargeSurfaceView.setLayoutParams(lp);
			mRemovedLargeSurfaceView = mLargeSurfaceView;
			mLargeSurfaceView = null;
		}
		if (mSessState == 0)
			setErrorText();
	}

	@Override
	public void mtcCallDelegateInfo(int dwSessId, String info) {
		if (mSessId != dwSessId) 
			return;
		// The peer's text info drives the pause flags and the peer video status. Each video branch
		// updates only on a real change, so repeated messages do not redraw the surfaces again.
		if(info.equals("Call Pause")) {
			mPaused = true;
			setErrorText();
		} else if (info.equals("Call Interrupt")) {
			mPausedByCS = true;
			setErrorText();
		} else if (info.equals("Call Resume")) {
			if (mPaused || mPausedByCS) {
				mPaused = false;
				mPausedByCS = false;
				setErrorText();
			}
		} else if (info.equals("Video Pause")) {
			if (mVideoReceiveStatus != 1885434724) {
				mVideoReceiveStatus = 1885434724;
				setErrorText();
				shrinkPreview();
				updateSurfaceView();
			}
		} else if (info.equals("Video Resume")) {
			if (mVideoReceiveStatus != 1852992876) {
				mVideoReceiveStatus = 1852992876;
				setErrorText();
				updateSurfaceView();
			}
		} else if (info.equals("Video Off")) {
			if (mVideoReceiveStatus != 1668245094) {
				mVideoReceiveStatus = 1668245094;
				setErrorText();
				shrinkPreview();
				updateSurfaceView();
				// When both sides have their camera off, the layout is redrawn so
				// updateSurfaceView's audio layout does not stay hidden.
				if (mIsCameraOff) {
					showVideoFrameLayout(true);
				}
			}
		} else if (info.equals("Video On")) {
			if (mVideoReceiveStatus != 1852992876) {
				mVideoReceiveStatus = 1852992876;
				setErrorText();
				updateSurfaceView();
			}
		}
	}

	@Override
	public void mtcCallDelegateNetStaChanged(int dwSessId, boolean bVideo, boolean bSending, int wStaType) {
		// Only receive-side statistics are used.
		if (bSending)
			return;
		if(mSessId != dwSessId)
			return;
		if (!bVideo) {
			setErrorText();
			// An audio signal above -3 means audio is flowing again, so the pending 30-second
			// disconnect is cancelled.
			if (wStaType > -3)
				sHandler.removeMessages(MSG_CALL_DISCONNECTED);
		}
		// On a video call only the stream that carries the call updates the icon: audio when the
		// peer video is off or paused, video otherwise.
		if (isVideo()
				&& (mVideoReceiveStatus == 1668245094 || mVideoReceiveStatus == 1885434724 ? bVideo
						: !bVideo))
			return;

		// wStaType + 3 maps the range -3 to 2 onto the six signal drawables.
		mCallTopLayControl.mOnCallVideoSignalIv.setImageResource(SIGNAL_DRAWABLES[wStaType + 3]);
		mAudioSignal.setImageResource(SIGNAL_DRAWABLES[wStaType + 3]);
	}

	@Override
	public void mtcCallDelegatePhoneCallBegan() {
		CallLog.d(TAG, "mtcCallDelegatePhoneCallBegan..");
		// A regular phone call before talking (below state 7) ends this call; after that, audio is
		// released and the peer is told of the interruption.
		if (mSessState < 7) {
			CallLog.d(TAG, "mtcCallDelegatePhoneCallBegan，视频未建立");
			handleCallEnd(MtcCallDelegate.TEARM_REASON_KEY.PEER_PHONE_CALL.toString(), getString(R.string.phone_raing_callend));
		} else {
			CallLog.d(TAG, "mtcCallDelegatePhoneCallBegan，视频已建立");
			clearCallMode();
			MtcCall.Mtc_CallInfo(mSessId, "Call Interrupt");
			if (mSessState == 7)
				setErrorText();
		}
	}

	@Override
	public void mtcCallDelegatePhoneCallEnded() {

		
		// Call mode and the route are restored one second after the phone call ends, giving the
		// system time to leave its call mode first.
		sHandler.postDelayed(new Runnable() {
			public void run() {	
			setCallMode(false);
			setAudio(mAudio);
			}
		}, 1000);     
		
		// Only a call that was talking tells the peer it resumed, and only a connected call
		// returns to state 7.
		if (mSessState > 6)
			MtcCall.Mtc_CallInfo(mSessId, "Call Resume");
		if (mIsRtpConnected) {
			mSessState = 7;
			mReconnecting = false;
			setErrorText();
		} else {
			setErrorText();
		}
	}
	
	@Override
	public boolean mtcCallDelegateIsCalling() {
		return isCalling();
	}
	
	@Override
	public boolean mtcCallDelegateIsExisting(String peerId) {
		return TextUtils.equals(CallControl.getInstance().mPeerCyvabexId, peerId);
	}
	
	@Override
	public int mtcCallDelegateGetCallId() {
	    return mSessId;
	}

	@Override
	public void mtcHeadsetStateChanged(boolean isPlugged) {
		// A plugged headset always takes the audio. Unplugging only changes the route if the
		// headset was the active one, falling back to the default route.
		mSpeakeron = !isPlugged;
		int audio = AUDIO_HEADSET;
		if (!isPlugged) {
			if (mAudio != AUDIO_HEADSET)
				return;
			audio = getDefaultAudio();
		}
		setAudio(audio);
	}	

	@Override
	public void mtcBluetoothChanged() {
		int audio;
		// Losing every Bluetooth device while it was active falls back to the default; any other
		// Bluetooth change switches to Bluetooth.
		if (mBluetoothHelper.getCount() == 0 && mAudio == AUDIO_BLUETOOTH)
			audio = getDefaultAudio();
		else
			audio = AUDIO_BLUETOOTH;
		setAudio(audio);
	}

	@Override
	public void mtcOrientationChanged(int degreeOrientation, int degreeDisplayRotation) {
		if (getRemoteView() != null) {
			// degreeOrientation counts quarter turns; the remote render turns the other way, for
			// example 1 gives 360 - 90 = 270 degrees.
			mRemoteRotationDegree = 360 - degreeOrientation * 90;
			ZmfVideo.renderRotate(getRemoteView(), mRemoteRotationDegree);
		}
		// Upside-down (2 quarter turns) only rotates the remote render, with no banner or button
		// change.
		if (degreeOrientation * 90 == 180)
			return;
		updateErrorTextView(degreeOrientation);
		updateButtons(degreeOrientation);
		// Only upright may leave full screen, and then only when the controls are shown and no
		// banner is up.
		if (degreeOrientation == 0) 
			setActivityFullScreen(!mOperationShown || mTxtErrorContainer.getVisibility() == View.VISIBLE);
		else
			setActivityFullScreen(true);
	}

	@Override
	public void mtcCallDelegateVideoReceiveStaChanged(int dwSessId, int staType) {
		if (mSessId != dwSessId)
			return;
		if (mVideoReceiveStatus != staType) {
			mVideoReceiveStatus = staType;
			// Any non-normal status shrinks the preview before the surfaces update, so the local
			// view is sized before updateSurfaceView changes visibility.
			if (mVideoReceiveStatus == 1668245094 || 
					mVideoReceiveStatus == 1885434724 ||
					mVideoReceiveStatus == 1886482291) {
				shrinkPreview();
				updateSurfaceView();
			} else if (mVideoReceiveStatus == 1852992876) {
				updateSurfaceView();
			}
			setErrorText();
			// The floating window is told of the new peer camera status too.
			FloatWindowService.setPeerCameraStatus(staType);
		}
	}

	@Override
	public void mtcCallDelegateVideoSendAdviceChanged(int dwSessId, boolean adviceSend) {
		if (dwSessId != mSessId)
			return;
		// Follows the engine's advice: sending turns the 1886482291 send status into 1852992876,
		// and no-send does the reverse. Other send statuses, such as camera-off, stay as they are.
		if (adviceSend) {
			if (MtcCall.Mtc_CallVideoGetSend(mSessId) == 1886482291)
				MtcCall.Mtc_CallVideoSetSend(mSessId, 1852992876);
		} else {
			if (MtcCall.Mtc_CallVideoGetSend(mSessId) == 1852992876)
				MtcCall.Mtc_CallVideoSetSend(mSessId, 1886482291);
		}
	}
	
	@Override
	public void tapGesture() {
		// Toggles the video controls based on the mOperationShown field rather than the bar's real
		// visibility.
		showVideoFrameLayout(!mOperationShown);
	}

	
	class ViewMainOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// A tap cancels the pending auto-hide so it cannot undo the toggle.
			if(sHandler.hasMessages(MSG_OPERA_FLAYOUT_GONE)) {
				sHandler.removeMessages(MSG_OPERA_FLAYOUT_GONE);
			}
			
			// 对方摄像头关闭且自己也关闭摄像头时，点击不做任何操作
			if (mVideoReceiveStatus == 1668245094
					&& mIsCameraOff)
				return;
			
			// 如果是视屏电话的话
			if (isVideo() && isTalking()) {
				AppLog.d(TAG, "ViewMainOnClickListener,onClick,showVideoFrameLayout..");
				showVideoFrameLayout(!operaFLayoutVisivile());
			}
			
			
		}} 
	
	/**
	 * 挂断电话.
	 *
	 * @param view the view
	 */
	public void onEnd(View view) {
		CallLog.d(TAG, "onEnd .. in .. " );
		// A tap on the button (non-null view) sends the peer-end and my-end reasons; a call with a
		// null view ends with empty reasons.
		String toPeerReasonKey = "";
		String myTermReason ="";
		if (view != null) {
			toPeerReasonKey = MtcCallDelegate.TEARM_REASON_KEY.PEER_END_CALL.toString();
			myTermReason = MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_END_CALL.toString());
			FunChatTeacherApplication.getInstance().umengEvent("6");
		}
		
		// Taps after three minutes (180000 ms) with a working audio signal are only logged.
		if (view != null && getCallDuration() >= 180000 && isAudioNetStateOk()) {
			CallLog.d(TAG, "onEnd,isAudioNetStateOk: true");
		}
		handleCallEnd(toPeerReasonKey, myTermReason);
	}
	

	public void handleCallEnd(final String toPeerReasonKey, final String myTermReason) {
		// Ends the call from this side with status 1000, sends toPeerReasonKey to the peer and
		// shows myTermReason locally.
		CallLog.d(TAG, "handleCallEnd,toPeerReasonKey: "+toPeerReasonKey+",myTermReason:"+myTermReason);
	
		// With no session the screen just closes.
		if(mSessState == 0) {
			CallLog.d(TAG, "handleCallEnd,mSessState == CALL_STATE_NONE just finish.");
			// 直接结束
			finish();
			return;
		}
		
		DoodleDelegate.destroy();
		
		// State 12 makes mtcCallDelegateTermed show the short "ending" screen for 1000 ms.
		mSessState = 12;
		MtcCall.Mtc_CallTerm(mSessId, 1000, toPeerReasonKey);
		mtcCallDelegateTermed(mSessId, 1000, myTermReason);
	}

	public void onStatistic(View view) {
		CallLog.d(TAG, "onStatistic");
		// Needs three taps with less than 500 ms between each; a slower tap lets the timeout reset
		// the count.
		sHandler.removeMessages(MSG_STATISTICS_CLICKED_TIME_OUT);
		if (++mViewStatisticClicked < 3) {
			sHandler.sendEmptyMessageDelayed(MSG_STATISTICS_CLICKED_TIME_OUT, 500);
			return;
		}
		mViewStatisticClicked = 0;
		if (mStatistics == null) {
			// The panel is made once and added over the main view; later opens only point it at
			// the current session.
			mStatistics = new Statistics(getApplicationContext(), mSessId);
			mViewMain.addView(mStatistics, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else
			Statistics.sSessionId = mSessId;
		if (mStatistics.isShow())
			mStatistics.hideStat();
		else
			mStatistics.showStat(isVideo());
	}

	public void onShrink(boolean isFinish) {
		// Hands the call to the floating window: state, peer data, video and audio modes, camera
		// flags and peer camera status are pushed first, then the window is shown. isFloat keeps
		// finish from tearing the call down.
		if (isFloat)
			return;
		CallActivity callback = (CallActivity) MtcCallDelegate.getActiveCallback();
		FloatWindowService.setState(mSessState,isVideo());
		FloatWindowService.setCallStatus(CallControl.getInstance().mPeerCyvabexId, CallControl.getInstance().mName, CallControl.getInstance().mPeerName, mVideo, mAudio);
		FloatWindowService.setButtonStatus("mBtnSwitch", mIsFrontCamera);
		FloatWindowService.setButtonStatus("mBtnCameraOff", mIsCameraOff);
		FloatWindowService.setButtonStatus("mCallMode", mCallMode);
		FloatWindowService.setCameraState(mVideoReceiveStatus);
		FloatWindowService.setJustTalkId(CallControl.getInstance().cyvabexCallId);	
		FloatWindowService.setPeerAvar(CallControl.getInstance().mPeerAvatar);
		if (callback != null)
			FloatWindowService.show(callback);
		isFloat = true;
		// Only the doodle path asks to finish; MSG_SHOW_FLOAT_WINDOW keeps this screen.
		if (isFinish)
			finish();
	}

	public void showAnswerAlertDialog() {
		// Only one warning dialog shows; dismissing it clears the reference.
		if (mAnswerAlertDialog != null && mAnswerAlertDialog.isShowing())
			return;
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAnswerAlertDialog = null;
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(getString(R.string.Please_hang_up_the_regular_call_before_you_answer, getApplicationContext().getString(R.string.app_name)));
		b.setPositiveButton(R.string.ok, l);
		b.setCancelable(false);
		mAnswerAlertDialog = b.create();
		mAnswerAlertDialog.show();
	}

	private void setStateText(TextView tvState, CharSequence pcText, boolean animation, boolean poorQuailty) {
		CallLog.d(TAG, "setStateText .. in .. ");
		// With empty text only the color resets. Otherwise "..." is added for in-progress states
		// and poor quality uses the warning color; -1 is opaque white.
		int colorText = -1;
		if (!TextUtils.isEmpty(pcText)) {
			if (animation)
				pcText = pcText.toString().concat("...");
			if (poorQuailty)
				colorText = getResources().getColor(R.color.call_poor_network_bg);
			tvState.setText(pcText);
		}
		tvState.setTextColor(colorText);
	}

	private void postNotification() {
		// Shows an ongoing high-priority notification for the current state. Tapping it reopens
		// this activity with EXTRA_NOTIFY_CALL, so nothing else changes.
		String peerId = CallControl.getInstance().mPeerCyvabexId;
		String peerName = Prefs.getInstance().getNickname();		
		
		// The title is the nickname stored in Prefs, or the peer's CyvaBex id when that is empty.
		String name = !TextUtils.isEmpty(peerName) ? peerName : peerId;

		
		String text = MtcCallDelegate.getStateString(this, mSessState, isVideo(), false);
		Context context = getApplicationContext();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_launcher)
		.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_HIGH)
		.setOngoing(true).setTicker(text).setContentTitle(name).setContentText(text);
		// While talking, the notification's chronometer counts from mNotificationBase.
		if (isTalking()) {
			builder.setWhen(mNotificationBase);
			builder.setUsesChronometer(true);
		}
		Intent intent = new Intent(context, CallActivity.class);
		intent.putExtra(EXTRA_NOTIFY_CALL, true);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager nm = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O on, a "call" channel is needed. The built notification is rebuilt with
		// that channel id, because the compat builder here is made without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("call", "呼叫通知", NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(notificationChannel);
		}
		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("call").build();
		// The same notify_call id is used each time, so a repost replaces the earlier one.
		nm.notify(getResources().getInteger(R.integer.notify_call), notification);
		mShowNotification = true;
	}

	private void removeNotification() {
		NotificationManager nm = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(getResources().getInteger(R.integer.notify_call));
		mShowNotification = false;
	}

	/**
	 * One short 123 ms pulse, used to mark the connect.
	 */
	private void vibrate() {
		Vibrator v = (android.os.Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(123);
	}

	/**
	 * MtcRing is made on first use and reused for later rings.
	 */
	private void ring(boolean onlyVibrate) {
		if (mRing == null) {
			mRing = new MtcRing();
		}
		if (onlyVibrate)
			mRing.vibrate(getApplicationContext());
		else
			mRing.ring(getApplicationContext());
	}

	private void ringStop() {
		if (mRing != null) {
			mRing.stop();
		}
	}
	
	public void ringBack() {
		if (mToneGenerator == null) {
			// Tone generators share one instance made on first use; a newer tone replaces the one
			// playing.
			mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
		}
		mToneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public void ringBackStop() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}

	public void ringAlert() {
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
		}
		mToneGenerator.startTone(ToneGenerator.TONE_SUP_CONFIRM);
	}

	public void ringTerm() {
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
		}
		mToneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
	}

	/**
	 * Plays a raw end sound `loop` times. If finish is set and the call is fully reset when
	 * playback ends, the screen closes; this is how a -1 delay end screen still closes.
	 */
	private void ringTerm(final int rawSound, int loop, final boolean finish) {
		if (mTermRing == null)
			mTermRing = new MtcTermRing();
		else
			mTermRing.stop();
		mTermRing.start(getApplicationContext(), rawSound, loop, 0, new Runnable() {
			public void run() {
				if (mSessId == MtcConstants.INVALIDID && mSessState == 0) {
					if (finish)
						finish();
				}
			}
		});
	}

	private void ringTermStop() {
		if (mTermRing != null)
			mTermRing.stop();
	}

	private int getStreamType() {
		// Asks the audio engine which Android stream carries voice call output; ToneGenerator and
		// the volume code follow it.
		return ZmfAudio.outputGetStreamType("STREAM_VOICE_CALL");
	}

	@Override
	public void handleNotification(int what, JSONObject info) {
		// Zmf notification codes routed here: 27 carries the rendering SurfaceView under "Window",
		// 22 reports capture started, 30 asks for a capture change, 3 puts the audio manager into
		// call mode, 7 and 31 carry audio and video error text.
		switch (what) {
		case 27:
			renderDidStart((SurfaceView) info.opt("Window"));
			break;
		case 22:
			captureDidStart();
			break;
		case 30:
			captureRequestChange(info.optString("Capture"), info.optInt("Width"), info.optInt("Height"), 
					info.optInt("FrameRate"));
			break;
		case 3: {
			if (AudioManager.MODE_IN_CALL != mAudioManager.getMode()) {
				int newMode = AudioManager.MODE_IN_CALL;
				mAudioManager.setMode(newMode);
			}
			break;
		}
		case 7:
			audioErrorOccurred(info.optString("AudioError"));
			break;
		case 31:
			videoErrorOccurred(info.optString("VideoError"));
			CallLog.d(TAG, "handleNotification videoErrorOccurred");
			break;
		}
	}

	public void captureRequestChange(String capture, int width, int height, int framerate) {
		// All capture stops before restarting, so a camera is never opened twice.
		ZmfVideo.captureStopAll();
		captureStart(capture, width, height, framerate);
	}


	public void captureDidStart() {
		CallLog.d(TAG, "captureDidStart,mBtnSwitchCalling enable.");
		
		// Capture works, so the camera buttons may be used.
		setViewEnabled(mViewCameraOff, true);
		setViewEnabled(mViewCameraOn, true);		
		
		// Before talking, the incoming layout switches to its video mode over the half-transparent
		// background.
		if (!isTalking()) {
			inComingFLayout.setBackgroundColor(getResources().getColor(R.color.transparent_half));
			mCallTopLayControl.reSetTopLay(CallTopLayControl.MODE.INCOMING_VIDEO);
		}
			
	}

	public void renderDidStart(SurfaceView sv) {
		
		CallLog.d(TAG, "renderDidStart");
		
		// Once the local preview renders, the background and audio layout give way to it; the
		// first remote frame shrinks the preview.
		if (sv == getLocalView()) {
			showBgFrameLayout(false);
			
			if(audioFLayout.getVisibility() == View.VISIBLE) {
				audioFLayout.setVisibility(View.GONE);
			}
				
		} else if (sv == getRemoteView()) {
			shrinkPreview();
		}
	}

	public void videoErrorOccurred(String videoError) {
		ZmfVideo.captureStopAll();
		// A camera error only matters in an active video call, where it marks the camera off and
		// shows the error dialog.
		if (isCalling() && isVideo()) {
			mIsCameraOff = true;
			showVideoErrorDialog();

		}
	}

	private void showVideoErrorDialog() {
		isCameraError = true;
		// The dialog is built once; while it shows, a second error changes nothing.
		if (mCameraErrorDialog != null) {
			if (mCameraErrorDialog.isShowing())
				return;
		}
		else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.Camera_device_error);
			b.setMessage(R.string.Open_Camera_app_to_fix_device_error);
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					mCameraErrorDialog = null;
					openCameraApp();
					isCameraError = false;
				}
			};
			b.setPositiveButton(R.string.Open_Camera, onClickListener);
			b.setNegativeButton(R.string.Cancel, null);
			mCameraErrorDialog = b.create();
			mCameraErrorDialog.setCanceledOnTouchOutside(true);
		}
		mCameraErrorDialog.show();
	}

	public void audioErrorOccurred(String audioError) {
		
		CallLog.d(TAG,"audioErrorOccurred,arg0:"+audioError);
		// Audio errors during a regular phone call are ignored. The first other error restarts
		// in-call audio on the same route, and the second ends the call with -5.
		if (!MtcCallDelegate.isInPhoneCall() && isCalling()) {
			// 第一次异常时重启音频，再次异常则结束通话
			if (mCallAudioErrorTime < 1) {
				mCallAudioErrorTime++;
				clearCallMode();
				setCallMode(false);
				setAudio(mAudio);
			} else {
				Toast.makeText(this, R.string.Audio_device_error, Toast.LENGTH_LONG).show();
				mSessState = 12;
				MtcCall.Mtc_CallTerm(mSessId, -5, MtcCallDelegate.TEARM_REASON_KEY.PEER_AUDIO_EXCEPTION.toString());
				mtcCallDelegateTermed(mSessId, -5, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_AUDIO_EXCEPTION.toString()));
			}
		}
	}

	private void openCameraApp() {
		Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		// The camera app opens for a result so REQUEST_CAMERA can restart capture afterwards.
		startActivityForResult(i, REQUEST_CAMERA);
	}

	private void videoCaptureStart() {

		CallLog.d(TAG, "videoCaptureStart .. in .. " );
		String camera = null;
		// Only the front and rear modes capture; camera-off and voice-only return before creating
		// views.
		switch (mVideo) {
		case VIDEO_CAMERA_REAR:
			camera = ZmfVideo.CaptureBack();
			break;
		case VIDEO_CAMERA_FRONT:
			camera = ZmfVideo.CaptureFront();
			break;
		default:
			return;
		}
		captureStart(camera, 640, 360, 30);
		
		// The surfaces are made after capture starts, then the local one is shown and fed by the
		// camera.
		createVideoViews();
		getLocalView().setVisibility(View.VISIBLE);
		ZmfVideo.renderAdd(getLocalView(), camera, 0, 0);
	}

	private void captureStart(String camera, int w, int h, int framerate) {
		int ret;
		// The non-short-circuit OR reads both config keys. Either one picks 1280 by 720 capture;
		// otherwise 640 by 480. The width and height arguments are not used.
		if (JusCallConfig.getCapacityEnabled("magnifier_enabled_key")
				| JusCallConfig.getCapacityEnabled("capture_720p_key"))
			ret = ZmfVideo.captureStart(camera, 1280, 720, framerate);
		else
			ret = ZmfVideo.captureStart(camera, 640, 480, framerate);
		
		// A failed start during an active video call marks the camera off and shows the error
		// dialog.
		if (ret != 0 && isCalling() && isVideo()) {
			CallLog.d(TAG, "captureStart..showVideoErrorDialog..");
			mIsCameraOff = true;
			showVideoErrorDialog();
		}
	}

	private void createVideoViews() {
		// Leftover shrunk surfaces are removed first. An existing large surface means the views
		// already exist, and nothing new is made.
		removeVideoViewsIfNeeded();
		if (mLargeSurfaceView != null)
			return;
		Context context = getApplicationContext();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLargeSurfaceView = ZmfVideo.renderNew(context);
		mLargeSurfaceView.setSoundEffectsEnabled(false);
		mLargeSurfaceView.setLayoutParams(lp);
		// The large surface sits at index 0 behind everything, the small one at index 1 as a media
		// overlay above it, hidden until needed.
		mViewMain.addView(mLargeSurfaceView, 0);
		ZmfVideo.renderStart(mLargeSurfaceView);
		mSmallSurfaceView = ZmfVideo.renderNew(context);
		mSmallSurfaceView.setLayoutParams(lp);
		mSmallSurfaceView.setZOrderMediaOverlay(true);
		mSmallSurfaceView.setSoundEffectsEnabled(false);
		mViewMain.addView(mSmallSurfaceView, 1);
		ZmfVideo.renderStart(mSmallSurfaceView);
		mSmallSurfaceView.setVisibility(View.GONE);
		// New surfaces start with the local view in the small window.
		mLocalViewInSmallSurfaceView = true;
	}

	private void shrinkPreview() {
		
		CallLog.d(TAG, "shrinkPreview .. in .. ");
		
		// Only the small local preview is shrunk; after a swap the local view is full size and
		// this does nothing.
		if (!mLocalViewInSmallSurfaceView)
			return;
		
		final MtcNumber w = new MtcNumber();
		final MtcNumber h = new MtcNumber();
		// The out-params are filled as height then width, and passed in that order.
		MtcCallExt.Mtc_CallGetVideoLocalSize(mSessId, h, w);
		SurfaceView sv = getLocalView();
		
		View beyondTitle = mCallTopLayControl.mOnCallVideoCourseTitleTv;
		// The preview starts 20 px below the course title in the top bar.
		int topMargin = (int) beyondTitle.getY() + beyondTitle.getHeight() + 20;
		
		ST_MTC_RECT r = MtcVideo.calcSmallViewRect(w.getValue(), h.getValue(), mViewMain
				.getWidth(), topMargin);
		// A preview already at the computed size keeps its listeners, so they are not added again.
		if (sv.getWidth() == r.getIWidth() && sv.getHeight() == r.getIHeight())
			return;
		MtcVideo.setViewRect(sv, r);
		// The preview can be dragged, and a tap swaps the local and remote surfaces.
		sv.setOnTouchListener(new MtcVideo.OnTouchMoveListener());
		sv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchSurfaceView();
			}
		});
		
		// 自己关闭摄像头，且对方的视频已经关闭
		if(mIsCameraOff && (mVideoReceiveStatus == 1668245094)) {
			showAudioFrameLayout(true,true);
		}
        
        mLocalViewShrinked = true;
        
	}

	private void setVideo(int video) {
		// Besides storing the mode, this updates the camera flags and the bottom buttons;
		// setCameraState must run before setLayoutState, which reads mIsCameraOff.
		mVideo = video;
		if (isVideo()) {
			setCameraState(mVideo);
			setLayoutState(STATE_VIDEO);
		} else {
			setCameraState(mVideo);
			setLayoutState(STATE_AUDIO);
		}
	}

	private boolean isVideo() {
		return mVideo < VIDEO_VOICE_ONLY;
	}

	private int getDefaultVideo() {
		// Front camera when one exists, otherwise rear.
		return ZmfVideo.CaptureFront() != null ? VIDEO_CAMERA_FRONT : VIDEO_CAMERA_REAR;
	}

	private void cameraFront() {
		// Switches to the front camera. From rear, the old render and capture are dropped. From
		// camera-off, the hidden preview shows again and the peer is told the video resumed.
		// Capture restarts unless the camera was only off and the preview still exists.
		boolean visibleWas = false;
		switch (mVideo) {
		case VIDEO_CAMERA_FRONT:
			break;
		case VIDEO_CAMERA_REAR:
			ZmfVideo.renderRemoveAll(this.getLocalView());
			ZmfVideo.captureStopAll();
			break;
		case VIDEO_CAMERA_OFF:
			visibleWas = true;
			SurfaceView svPreview = getLocalView();
			if (svPreview != null)
				svPreview.setVisibility(View.VISIBLE);
			if (isTalking())
				sendVideoResumeForCameraOn();
			break;
		default:
			break;
		}
		setVideo(VIDEO_CAMERA_FRONT);
		if (!visibleWas || getLocalView() == null) //start preview?
			videoCaptureStart();
		// The front camera is attached to the session in every case.
		MtcCall.Mtc_CallCameraAttach(mSessId, ZmfVideo.CaptureFront());
	}

	private void cameraRear() {
		// Mirrors cameraFront for the rear camera.
		boolean visibleWas = false;
		switch (mVideo) {
		case VIDEO_CAMERA_FRONT:
			ZmfVideo.renderRemoveAll(this.getLocalView());
			ZmfVideo.captureStopAll();
			break;
		case VIDEO_CAMERA_REAR:
			break;
		case VIDEO_CAMERA_OFF:
			visibleWas = true;
			SurfaceView svPreview = getLocalView();
			if (svPreview != null)
				svPreview.setVisibility(View.VISIBLE);
			if (isTalking())
				sendVideoResumeForCameraOn();
			break;
		default:
			break;
		}
		setVideo(VIDEO_CAMERA_REAR);
		if (!visibleWas || getLocalView() == null) //start preview?
			videoCaptureStart();
		MtcCall.Mtc_CallCameraAttach(mSessId, ZmfVideo.CaptureBack());
	}

	private void cameraOff() {
		CallLog.d(TAG, "cameraOff..mVideo:"+mVideo);
		// Only a running camera (front or rear) can be turned off. The preview hides and, while
		// talking, the camera is detached and the peer told the video paused.
		if (mVideo < VIDEO_CAMERA_OFF) {
			SurfaceView sv = getLocalView();
			if (sv != null)
				sv.setVisibility(View.GONE);
			if (isTalking()) {
				MtcCall.Mtc_CallCameraDetach(mSessId);
				sendVideoPausedForCameraOff();
			}
			setVideo(VIDEO_CAMERA_OFF);
		}
	}

	private void voiceOnly() {
		CallLog.d(TAG, "voiceOnly .. in .. " );
		// The mode changes before mtcCallDelegateStopVideo, which then skips the "switched to
		// voice" message.
		setVideo(VIDEO_VOICE_ONLY);
		mtcCallDelegateStopVideo(mSessId);
		setErrorText();
	}

	private void answer(int video) {
		
		CallLog.d(TAG, "answer .. in .. " );
		
		FunChatTeacherApplication.getInstance().umengEvent("5");
		
		// An answer during a regular phone call only shows a warning and leaves the call ringing.
		if (MtcCallDelegate.isInPhoneCall()) {
			showAnswerAlertDialog();
			return;
		}
		ringStop();
		setIncomingView(false);
		
		// The base time is kept if talking already set it.
		if (CallControl.getInstance().baseTime == 0)//Talking maybe start first
			CallControl.getInstance().baseTime = SystemClock.elapsedRealtime();
		showVideoFrameLayout(true);
		
		showUnReadCount();
		
		SystemUtils.disableKeyguard(this);
		stopTimer();
		sHandler.removeMessages(MSG_SESS_TERM);
		mSessState = 2;
		// The chosen mode is applied before the engine answers, so isVideo tells Mtc_CallAnswer
		// whether to answer with video.
		switch (video) {
		case VIDEO_CURRENT:
			break;
		case VIDEO_CAMERA_FRONT:
			cameraFront();
			break;
		case VIDEO_CAMERA_REAR:
			cameraRear();
			break;
		case VIDEO_CAMERA_OFF:
			cameraOff();
			break;
		case VIDEO_VOICE_ONLY:
			voiceOnly();
			break;
		default:
			break;
		}
		setStateText(mCallTopLayControl.mOnCallVideoTimeTv, getString(R.string.Answering), true, false);
		FloatWindowService.setState(2,isVideo());
		if (mShowNotification)
			postNotification();
		// Answering sets up call audio with the speaker flag on, then picks the default route.
		setCallMode(true);
		setAudio(getDefaultAudio());
		// If the engine cannot answer, the call ends with -2 and the answer-failed reason.
		if (MtcConstants.ZOK != MtcCall.Mtc_CallAnswer(mSessId, 0, true, isVideo())) {
			MtcCall.Mtc_CallTerm(mSessId, -2, MtcCallDelegate.TEARM_REASON_KEY.PEER_ANSWAR_FAIL.toString());
			mtcCallDelegateTermed(mSessId, -2, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_ANSEAR_FAIL.toString()));
			}
	}

	private void call(String peerId,String name, String peerName, int lid, String courseTitle, boolean video) {
		
		CallLog.d(TAG, "call .. in .. " );
		// Runs only for a pending dial set up by mtcCallDelegateCall: no session yet and state 3.
		if (mSessId != MtcConstants.INVALIDID || mSessState != 3)
			return;
		// Builds the engine URI for the peer id with URI type 3.
		String called = MtcUser.Mtc_UserFormUri(3, peerId);
		
		JSONObject param = new JSONObject();
		try {
			// Video, the caller's name and the peer's name go to the engine as JSON call info.
			param.put("MtcCallInfoHasVideoKey", isVideo());
			param.put("MtcCallInfoDisplayNameKey", name);
			param.put("MtcCallInfoPeerDisplayNameKey", peerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The new session id goes to the floating window at once; INVALIDID means the call could
		// not be made and the end screen runs.
		mSessId = MtcCall.Mtc_CallJ(called, 0, param.toString());
		FloatWindowService.setSessId(mSessId);
		if (mSessId == MtcConstants.INVALIDID) {
			mtcCallDelegateTermed(mSessId, -1, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_CALL_CREATE_FAIL.toString()));
		} else {
			mIsRtpConnected = false;
		}
		
		
	}

	private void setCallMode(boolean speakerOn) {
		// Runs once per call mode. It restarts route listeners if clearCallMode stopped them,
		// enters MODE_IN_CALL, asks for audio focus, starts audio and sets the music stream to
		// full.
		if (mCallMode)
			return;
		mCallMode = true;
		if (mAudioRoutesStopped && isCalling()) {
			mAudioRoutesStopped = false;
			mHeadsetPlugReceiver.start(getApplicationContext());
			mBluetoothHelper.start();
		}
		
		if (AudioManager.MODE_IN_CALL != mAudioManager.getMode()) {
			int newMode = AudioManager.MODE_IN_CALL;
			mAudioManager.setMode(newMode);
		}

		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
		audioStart(speakerOn);
		adjustMusicVolumeToMax();
	}

	private void clearCallMode() {
		CallLog.d(TAG, "clearCallMode .. in .. ");
		// The flag clears even without an AudioManager, so a later setCallMode can run again.
		mCallMode = false;
		if (mAudioManager == null)
			return;
		mHeadsetPlugReceiver.stop(getApplicationContext());
		mBluetoothHelper.stop();
		mAudioRoutesStopped = true;
		// Input and output stop together under the activity lock.
		synchronized (this) {
			ZmfAudio.inputStopAll();
			ZmfAudio.outputStopAll();
		}
		mAudioManager.abandonAudioFocus(null);
		// The system returns to normal audio mode after the call.
		if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	private boolean inCallMode() {
		CallLog.d(TAG, "inCallMode .. in .. ");
		if (mAudioManager == null)
			return false;
		return mCallMode;
	}
	
	/**通话中启动麦克风输入和音频输出*/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void audioStart(boolean speakerOn) {
		
		CallLog.d(TAG, "audioStart .. in .. ");
		// Audio starts only with an active call.
		if (isCalling()) {
			syncAudioStart(speakerOn);
		}
	}

	private void syncAudioStart(boolean speakerOn) {
		// Starts the microphone and voice call output. If either fails, both stop, the mode
		// returns to normal, and one more start is tried; a second failure is left as is.
		int ret = ZmfAudio.inputStart("VOICE_COMMUNICATION", 0, 0, 1, 0);
		if (ret == 0)
			ret = ZmfAudio.outputStart("STREAM_VOICE_CALL", 0, 0);
		if (ret != 0) {
			ZmfAudio.inputStopAll();
			ZmfAudio.outputStopAll();
			if (mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
			if (ZmfAudio.inputStart("VOICE_COMMUNICATION", 0, 0, 1, 0) == 0) {
				ZmfAudio.outputStart("STREAM_VOICE_CALL", 0, 0);
			}
		}
	}

	private int getDefaultAudio() {
		// Priority: a connected Bluetooth device, then a plugged headset, then speaker for video
		// or receiver for voice.
		if (mBluetoothHelper.getCount() > 0)
			return AUDIO_BLUETOOTH;
		if (mHeadsetPlugReceiver.mPlugged)
			return AUDIO_HEADSET;
		return isVideo() ? AUDIO_SPEAKER : AUDIO_RECEIVER;
	}

	private void setAudio(int audio) {
		// With a Bluetooth device present, in call mode the route is linked or unlinked directly
		// and mAudio is set. Without one, the speaker flag decides through speaker.
		if (mBluetoothHelper.getCount() > 0) {
			if (inCallMode()) {
				switch (audio) {
				default :
					break;
				case AUDIO_RECEIVER:
				case AUDIO_HEADSET:
					mBluetoothHelper.unlink(false);
					break;
				case AUDIO_SPEAKER:
					mBluetoothHelper.unlink(true);
					break;
				case AUDIO_BLUETOOTH:
					// Links the first Bluetooth address in the list.
					mBluetoothHelper.link(mBluetoothHelper.mAddressList.get(0));
					break;
				}
			}
			mAudio = audio;
		}
		else
			speaker(mSpeakeron);
	}

	private void selectAudio() {
		
		CallLog.d(TAG, "selectAudio .. in .. ");
		
		// Offers the current wired route, speaker and Bluetooth. A choice calls setAudio, and
		// cancel (negative which) only clears the dialog reference.
		final CallAudioAdapter mAdapter = new CallAudioAdapter();
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog = null;
				if (which < 0)
					return;
				int audio = mAdapter.mAudioArray[which];
				setAudio(audio);
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setNegativeButton(R.string.Cancel, l);
		b.setAdapter(mAdapter, l);
		mAlertDialog = b.create();
		mAlertDialog.show();
	}

	class CallAudioAdapter extends BaseAdapter {
		int[] mAudioArray;

		CallAudioAdapter() {
			
			CallLog.d(TAG, "CallAudioAdapter .. in .. ");
			// Three entries: headset or receiver depending on the plug state, then speaker, then
			// Bluetooth.
			mAudioArray = new int[] { mHeadsetPlugReceiver.mPlugged ? AUDIO_HEADSET : AUDIO_RECEIVER, AUDIO_SPEAKER,
					AUDIO_BLUETOOTH };
		}

		@Override
		public int getCount() {
			return mAudioArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mAudioArray[position];
		}

		@Override
		public long getItemId(int position) {
			return mAudioArray[position];
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CallLog.d(TAG, "CallAudioAdapter .. getView .. in .. ");
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(CallActivity.this).inflate(android.R.layout.select_dialog_singlechoice, null);
			}
			CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
			int audio = mAudioArray[position];
			// Bluetooth shows the first device name, since AUDIO_STRINGS has no entry for it;
			// other routes index the string table.
			if (audio == AUDIO_BLUETOOTH)
				tv.setText(mBluetoothHelper.mNameList.get(0));
			else 
				tv.setText(AUDIO_STRINGS[audio]);
			tv.setCompoundDrawablesWithIntrinsicBounds(AUDIO_DRAWABLES[audio], 0, 0, 0);
			tv.setCompoundDrawablePadding((int) (getResources().getDisplayMetrics().density * 10f));
			// The active route is the checked one.
			tv.setChecked(audio == mAudio);
			return v;
		}
	}	

	class CallVideoAdapter extends BaseAdapter {
		int mCurrentVideo;
		List<Integer> mVideoList;
		boolean mCheckMark;

		/**
		 * Lists video modes from VIDEO_STRINGS and VIDEO_DRAWABLES; with checkMark off, the check
		 * drawable is removed.
		 */
		CallVideoAdapter(List<Integer> videoList, boolean checkMark, int currentVideo) {
			
			CallLog.d(TAG, "CallVideoAdapter .. in .. ");
			mVideoList = videoList;
			mCheckMark = checkMark;
			mCurrentVideo = currentVideo;
		}

		@Override
		public int getCount() {
			return mVideoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mVideoList.get(position);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CallLog.d(TAG, "CallVideoAdapter .. getView .. in .. ");
			
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(CallActivity.this).inflate(android.R.layout.select_dialog_singlechoice, null);
			}
			CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
			int video = mVideoList.get(position);
			tv.setText(VIDEO_STRINGS[video]);
			tv.setCompoundDrawablesWithIntrinsicBounds(VIDEO_DRAWABLES[video], 0, 0, 0);
			tv.setCompoundDrawablePadding((int) (getResources().getDisplayMetrics().density * 10f));
			if (mCheckMark)
				tv.setChecked(video == mCurrentVideo);
			else
				tv.setCheckMarkDrawable(null);
			return v;
		}
	}

	@Override
	public void onTextReceive(MessageDb txtMessageDb) {
		
		CallLog.d(TAG, "onTextReceive .. in .. txtMessageDb == " + txtMessageDb);
		
		// Only text messages (style 1) from the current peer show a bubble and update the badge.
		if (TextUtils.isEmpty(CallControl.getInstance().mPeerCyvabexId) || txtMessageDb == null)
			return;
		if(!CallControl.getInstance().mPeerCyvabexId.equals(txtMessageDb.getFromId()))
			return;
		// 1: 文本消息
		if (txtMessageDb.getStyle() == 1) {
			showSpkMsg(txtMessageDb.getContent());
			showUnReadCount();
		}
	}
	
	@Override
	public void onFileReceive(MessageDb fileMessageDb) {
		
		CallLog.d(TAG, "onFileReceive .. in .. fileMessageDb == " + fileMessageDb);
		
		// Only image messages (style 2) from the current peer show an "image" bubble.
		if (TextUtils.isEmpty(CallControl.getInstance().mPeerCyvabexId) || fileMessageDb == null)
			return;
		
		
		if(!CallControl.getInstance().mPeerCyvabexId.equals(fileMessageDb.getFromId()))
			return;
		// 2: 图片消息
		if (fileMessageDb.getStyle() == 2) {
			showSpkMsg(getResources().getString(R.string.message_image));
			showUnReadCount();
		}
	}

	@Override
	public void onPerSecond() {
		// Called by the CallControl timer every second; the time text is posted to the view so
		// both time labels update on the UI thread.
		if (mCallTopLayControl != null && mCallTopLayControl.mOnCallVideoTimeTv != null) {
			mCallTopLayControl.mOnCallVideoTimeTv.post(new Runnable() {
				@Override
				public void run() {
					OnCallTimeTextHelper.showOnCallTime(mCallTopLayControl.mOnCallVideoTimeTv, mAudioState);
				}
			});
		}
	}


	@Override
	public void onInfoReceive() {

}
	
	/**设置摄像头状态*/
	private void setCameraState(int video){
		
		
		// Updates the camera flags for a mode. Switching between front and rear disables the
		// switch button until setLayoutState enables it again.
		CallLog.d(TAG,"setCameraState,video:"+video);
		switch (video) {
		case VIDEO_CAMERA_FRONT:
			mIsCameraOff = false;
			if (!mIsFrontCamera) {
				// 禁用切换摄像头按钮
				setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
				mIsFrontCamera = true;
			}
			break;
		case VIDEO_CAMERA_REAR:
			mIsCameraOff = false;
			if (mIsFrontCamera) {
				// 禁用切换摄像头按钮
				setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
				mIsFrontCamera = false;
			}
			break;
		// Camera-off enables the "camera on" button so the user can turn it back on.
		case VIDEO_CAMERA_OFF:
			mIsCameraOff = true;
			setViewEnabled(mViewCameraOn, true);
			break;
		case VIDEO_VOICE_ONLY:
			mIsCameraOff = true;
			break;
		default:
			break;
		}
	}

	public void onVideoSwitch(View view) {
		
		CallLog.d(TAG, "onVideoSwitch click");
		FunChatTeacherApplication.getInstance().umengEvent("8");
		// Flips between the front and rear cameras.
		if (mIsFrontCamera) {
			cameraRear();
		} else {
			cameraFront();
		}
	}

	public void onCameraSwitch(View view) {
		
		CallLog.d(TAG, "onCameraSwitch,onclick..");
		FunChatTeacherApplication.getInstance().umengEvent("7");
		// Toggles the camera: when off it turns back on with the last-used camera, and otherwise
		// turns off; the surfaces and layout then update.
		if (mIsCameraOff) {
			CallLog.d(TAG, "onCameraSwitch,start open");
			if (mIsFrontCamera) {
				cameraFront();
			} else {
				cameraRear();
			}
			updateSurfaceView();
		} else {
			CallLog.d(TAG, "onCameraSwitch,start close");
			cameraOff();
			updateSurfaceView();
		}
	}

	private void setLayoutState(int state) {
		
		// Sets the bottom buttons for the state. Every end or failure state hides chat, end and
		// camera buttons; video shows one camera button depending on mIsCameraOff; audio shows
		// only chat and end.
		CallLog.d(TAG, "setLayoutState.state:"+state);
		switch (state) {
		case STATE_NO_ANSWER:
		case STATE_DISCONNECTED:
			mMsgChatLay.setVisibility(View.GONE);
			mViewCameraOff.setVisibility(View.GONE);
			setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
			mViewEnd.setVisibility(View.GONE);
			mViewCameraOn.setVisibility(View.GONE);
			break;
		case STATE_NETWORK_UNAVAILABLE:
		case STATE_OFFLINE:
		case STATE_TEMPORARILY_UNAVAILABLE:
			mMsgChatLay.setVisibility(View.GONE);
			mViewCameraOff.setVisibility(View.GONE);
			setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
			mViewEnd.setVisibility(View.GONE);
			mViewCameraOn.setVisibility(View.GONE);
			break;
		case STATE_VIDEO:
		case STATE_AUDIO:
			mMsgChatLay.setVisibility(View.VISIBLE);
			mViewEnd.setVisibility(View.VISIBLE);
			if (state == STATE_VIDEO) {
				if (!mIsCameraOff) {
					mViewCameraOff.setVisibility(View.VISIBLE);
					mViewCameraOn.setVisibility(View.GONE);
					//切换摄像头按钮 设置为可用
					setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, true);
					
					CallLog.d(TAG, "setLayoutState,mSwitchCameraBtn enable.");
					
				} else {
					mViewCameraOff.setVisibility(View.GONE);
					mViewCameraOn.setVisibility(View.VISIBLE);
					setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
					
					CallLog.d(TAG, "setLayoutState,mSwitchCameraBtn disable.");
				}
			} else {
				mViewCameraOff.setVisibility(View.GONE);
				setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
				mViewCameraOn.setVisibility(View.GONE);
			}
			break;
		case STATE_BUSY:
			mMsgChatLay.setVisibility(View.GONE);
			mViewCameraOff.setVisibility(View.GONE);
			setViewEnabled(mCallTopLayControl.mSwitchCameraBtn, false);
			mViewEnd.setVisibility(View.GONE);
			mViewCameraOn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void callHandleViewAnswerVoice(CallIncomingSlideView v) {
		
		// Both answer gestures keep the mode already set from the peer's offer.
		answer(VIDEO_CURRENT);
	}

	@Override
	public void callHandleViewAnswerVideo(CallIncomingSlideView v) {
		answer(VIDEO_CURRENT);
	}

	@Override
	public void callHandleViewAnswerCameraOff(CallIncomingSlideView v) {
		// Answers as video with the local camera off.
		answer(VIDEO_CAMERA_OFF);
	}

	@Override
	public void callHandleViewDecline(CallIncomingSlideView v) {
		CallLog.d(TAG, "callHandleViewDecline..");
		
		// State 13 makes mtcCallDelegateTermed close the screen at once for the 1002 decline.
		mSessState = 13;
		MtcCall.Mtc_CallTerm(mSessId, 1002, MtcCallDelegate.TEARM_REASON_KEY.PEER_CALL_DECLINED.toString());
		mtcCallDelegateTermed(mSessId, 1002, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_CALL_DECLINED.toString()));
	}

	private void sendVideoPausedForCameraOff() {
		// Tells the peer the local video is off with the same status that mtcCallDelegateInfo
		// treats as camera off.
		MtcCall.Mtc_CallVideoSetSend(mSessId, 1668245094);
	}

	private void sendVideoResumeForCameraOn() {
		MtcCall.Mtc_CallVideoSetSend(mSessId, 1852992876);
	}

	private boolean setErrorText(String text) {
		// Returns false when the text is unchanged, so callers ring the alert only on a real
		// change.
		if (TextUtils.equals(text, mTxtError.getText()))
			return false;

		getRemoteView();
		boolean empty = TextUtils.isEmpty(text);
		// A banner forces full screen; clearing it leaves full screen only while the controls are
		// hidden.
		if (!empty) {
			mTxtErrorContainer.setVisibility(View.VISIBLE);
			mTxtError.setText(text);
			setActivityFullScreen(true);
		} else {
			mTxtErrorContainer.setVisibility(View.GONE);
			mTxtError.setText(null);
			setActivityFullScreen(!mOperationShown);
		}
		return true;
	}

	private void setErrorText() {
		setErrorText(true);
	}
      
	private void setErrorText(boolean ring) {
		// Picks the banner by priority. Before talking nothing shows. After that: no network,
		// reconnecting, phone interruption, pause, regular phone call, then the peer video states;
		// otherwise the banner clears.
		if (mSessState < 7) {
			setErrorText(null);
			FloatWindowService.setState(mSessState,isVideo());
		} else if (getNet() == -2) {
			if (setErrorText(getString(R.string.Please_check_the_network_connection))) {
				FloatWindowService.setState(8,isVideo());
				if (ring) {
					ringAlert();
				}
			}
			if (!sHandler.hasMessages(MSG_CALL_DISCONNECTED))
				sHandler.sendEmptyMessageDelayed(MSG_CALL_DISCONNECTED, 30*1000);
		} else if (mReconnecting) {
			if (setErrorText(getString(R.string.Reconnecting))) {
				if (ring) 
					ringAlert();
			}
		} else if (mPausedByCS) {
			if (setErrorText(getString(R.string.Interrupted_by_regular_call_description))) {
				FloatWindowService.setState(9,isVideo());
				if (ring) 
					ringAlert();
			}
		} else if (mPaused) {
			if (setErrorText(getString(R.string.Call_paused))) {
				FloatWindowService.setState(9,isVideo());
				if (ring) 
					ringAlert();
			}
		} else if (MtcCallDelegate.isInPhoneCall()) {
			setErrorText(getString(R.string.Call_paused));
			FloatWindowService.setState(9,isVideo());
		} else if (isVideo() && mVideoReceiveStatus == 1668245094) {
			setErrorText(getString(R.string.Other_side_camera_off));
			FloatWindowService.setState(8,isVideo());
		} else if (isVideo() && mVideoReceiveStatus == 1885434724) {
			setErrorText(getString(R.string.Video_paused));
			FloatWindowService.setState(8,isVideo());
		} else if (isVideo() && mVideoReceiveStatus == 1886482291) {
			setErrorText(getString(R.string.Poor_connection_description));
			FloatWindowService.setState(8,isVideo());
		} else {
			setErrorText(null);
		}
	}

	private void removeVideoViewsIfNeeded() {
		
		CallLog.d(TAG, "removeVideoViewsIfNeeded .. in ..");
		
		// A shrunk surface is removed only if it is still a child of mViewMain; otherwise it is
		// kept in the field.
		if (mRemovedLargeSurfaceView != null) {
			if (mRemovedLargeSurfaceView.getParent() == mViewMain) {
				mViewMain.removeView(mRemovedLargeSurfaceView);
				mRemovedLargeSurfaceView = null;
			}
		}
		if (mRemovedSmallSurfaceView != null) {
			if (mRemovedSmallSurfaceView.getParent() == mViewMain) {
				mViewMain.removeView(mRemovedSmallSurfaceView);
				mRemovedSmallSurfaceView = null;
			}
		}
	}

	/**
	 * Closes everything tied to the session: slide view, dialogs, statistics panel, rings,
	 * notification and remaining-time timer, then stops video and resets the session id and state.
	 */
	private void term() {
		CallLog.d(TAG, "trem .. in .." );
		if (mViewIncoming != null)
			mViewIncoming.destroy();	
		FloatWindowService.setState(12,isVideo());
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing())
				mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		if (mAnswerAlertDialog != null) {
			if (mAnswerAlertDialog.isShowing())
				mAnswerAlertDialog.dismiss();
			mAnswerAlertDialog = null;
		}
		if (mCameraErrorDialog != null) {
			if (mCameraErrorDialog.isShowing())
				mCameraErrorDialog.dismiss();
			mCameraErrorDialog = null;
		}
		if (mEndAndCallDialog != null) {
			if (mEndAndCallDialog.isShowing())
				mEndAndCallDialog.dismiss();
			mEndAndCallDialog = null;
		}
		if (mSnsMessageDialog != null) {
			if (mSnsMessageDialog.isShowing())
				mSnsMessageDialog.dismiss();
			mSnsMessageDialog = null;
		}
		if (mStatistics != null && mStatistics.isShow()) {
			mStatistics.hideStat();
		}
		ringStop();
		ringBackStop();
		removeNotification();
		
		CallControl.getInstance().stopRemainTimer();
		// Except for an unanswered incoming call (1) or a local decline (13), the video layout is
		// shown first so the end screen has controls.
		if (mSessState != 1 && mSessState != 13)
			showVideoFrameLayout(true);
        // State 0 is set before mtcCallDelegateStopVideo, so isCalling is false there and setVideo
        // is skipped; mSessId is reset only after, because that call compares it.
        mSessState = 0;
        mtcCallDelegateStopVideo(mSessId);
        mSessId = MtcConstants.INVALIDID;
        if (sHandler.hasMessages(MSG_CALL_DISCONNECTED))
        	sHandler.removeMessages(MSG_CALL_DISCONNECTED);
	}

	private void declineWithText(String text) {
		
		CallLog.d(TAG,"declineWithText .. in ");
		// Declines the ringing call the same way as the slide view; the text is not used.
		mSessState = 13;
		MtcCall.Mtc_CallTerm(mSessId, 1002, MtcCallDelegate.TEARM_REASON_KEY.PEER_CALL_DECLINED.toString());
		mtcCallDelegateTermed(mSessId, 1002, MtcCallDelegate.getTermedReason(MtcCallDelegate.TEARM_REASON_KEY.MY_CALL_DECLINED.toString()));
	}

	private boolean previewStarted() {
		
		CallLog.d(TAG, "previewStarted .. in ");
		// A preview counts as started when the local surface exists and is visible.
		return getLocalView() != null && getLocalView().getVisibility() == View.VISIBLE;
	}
	
	private SurfaceView getLocalView() {
		
		CallLog.d(TAG, "getLocalView .. in ");
		return mLocalViewInSmallSurfaceView ? mSmallSurfaceView : mLargeSurfaceView;
	}

	private SurfaceView getRemoteView() {
		
		CallLog.d(TAG, "getRemoteView .. in ");
		return mLocalViewInSmallSurfaceView ? mLargeSurfaceView : mSmallSurfaceView;
	}

	private void switchSurfaceView() {
		
		CallLog.d(TAG, "switchSurfaceView .. in ");
		
		// Swaps the local and remote video between the two surfaces. The small window is sized
		// from whichever video ends up in it: local size when the local view moves back to the
		// small window, remote size otherwise.
		String camera = mIsFrontCamera ? ZmfVideo.CaptureFront() : ZmfVideo.CaptureBack();
		int parentWidth = mViewMain.getWidth();
		SurfaceView localView, remoteView;
		MtcNumber w = new MtcNumber();
		MtcNumber h = new MtcNumber();
		// 切换后位于小窗口的画面决定小窗口的尺寸
		if (!mLocalViewInSmallSurfaceView) {
			localView = mSmallSurfaceView;
			remoteView = mLargeSurfaceView;
			MtcCallExt.Mtc_CallGetVideoLocalSize(mSessId, h, w);
		} else {
			localView = mLargeSurfaceView;
			remoteView = mSmallSurfaceView;
			MtcCallExt.Mtc_CallGetVideoRemoteSize(mSessId, h, w);
		}
		
		View beyondTitle = mCallTopLayControl.mOnCallVideoCourseTitleTv;
		int topMargin = (int) beyondTitle.getY() + beyondTitle.getHeight() + 20;
		ST_MTC_RECT r = MtcVideo.calcSmallViewRect(w.getValue(), h.getValue(), parentWidth, topMargin);
		MtcVideo.setViewRect(mSmallSurfaceView, r);
		
		// The streams are added to their new surfaces before being removed from the old ones, so
		// neither goes unrendered between the calls.
		ZmfVideo.renderAdd(localView, camera, 0, 0);
		ZmfVideo.renderAdd(remoteView, MtcCall.Mtc_CallGetName(mSessId), 0, -1);
		ZmfVideo.renderRemove(localView, MtcCall.Mtc_CallGetName(mSessId));
		ZmfVideo.renderRemove(remoteView, camera);
		// The local render goes back upright, and the remote one keeps its last rotation.
		ZmfVideo.renderRotate(localView, 0);
		ZmfVideo.renderRotate(remoteView, mRemoteRotationDegree);
		if (mRemoteViewFreezed) {
			ZmfVideo.renderFreeze(localView, camera, false);
			ZmfVideo.renderEffect(localView, camera, 0, null, null);
			ZmfVideo.renderFreeze(remoteView, MtcCall.Mtc_CallGetName(mSessId), true);
			ZmfVideo.renderEffect(remoteView, MtcCall.Mtc_CallGetName(mSessId), 1, null, null);
		} else {
			ZmfVideo.renderFreeze(localView, camera, false);
			ZmfVideo.renderEffect(localView, camera, 0, null, null);
			ZmfVideo.renderFreeze(remoteView, MtcCall.Mtc_CallGetName(mSessId), false);
			ZmfVideo.renderEffect(remoteView, MtcCall.Mtc_CallGetName(mSessId), 0, null, null);
		}
		// The flag flips last, since getLocalView and getRemoteView read it.
		mLocalViewInSmallSurfaceView = !mLocalViewInSmallSurfaceView;
	}

	private void updateSurfaceView(int degreesRotation) {
			
		CallLog.d(TAG, "updateSurfaceView orientation:"+degreesRotation);
		
		// Moves the small surface by quarter turns: upright or upside down 10 px from the top
		// left, one turn 60 px from the top left, three turns 60 px from the top right. Nothing
		// changes when it fills the main view.
		if (mSmallSurfaceView == null)
			return;
		int mainWidth = mViewMain.getWidth();
		int mainHeight = mViewMain.getHeight();
		int previewViewWidth = mSmallSurfaceView.getWidth();
		int previewViewHeight = mSmallSurfaceView.getHeight();
		if (mainWidth != previewViewWidth || mainHeight != previewViewHeight) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSmallSurfaceView.getLayoutParams();
			switch (degreesRotation * 90) {
			case 0:
			case 180:
				lp.leftMargin = 10;
				lp.topMargin = 10;
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				mSmallSurfaceView.requestLayout();
				break;
			case 90:
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.leftMargin = 60;
				lp.topMargin = 60;
				mSmallSurfaceView.requestLayout();
				break;
			case 270:
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.rightMargin = 60;
				lp.topMargin = 60;
				mSmallSurfaceView.requestLayout();	
				break;
			default:
				mSmallSurfaceView.requestLayout();
				break;
			}
		}
	}

	private void updateSurfaceView() {
		CallLog.d(TAG, "updateSurfaceView .. in ..");
		CallLog.d(TAG, "小窗口 : " + (mLocalViewShrinked ? "开启" : "关闭"));
		CallLog.d(TAG, "我方摄像头 : " + (mIsCameraOff ? "关闭" : "开启"));
		CallLog.d(TAG, "对方摄像头 : " + (mVideoReceiveStatus == 1668245094 ? "关闭" : "开启"));
		
		// The background shows until the preview has been shrunk once.
		if (mLocalViewShrinked) {
			showBgFrameLayout(false);
		}
		else {
			showBgFrameLayout(true);
		}
		
		
		
		// Without both surfaces, such as in voice-only mode, only the background changes.
		if ((getRemoteView() == null) || (getLocalView() == null))
			return;
		
		// Camera off: if the peer's camera is off too, the audio layout shows. Otherwise the
		// remote video is made full size and visible, and the incoming or video layout shows
		// depending on whether the call connected. The local view is hidden either way.
		if(mIsCameraOff) {
			if(mVideoReceiveStatus == 1668245094) {
				getRemoteView().setVisibility(View.INVISIBLE);
				showAudioFrameLayout(true,true);
				showBgFrameLayout(true);
			}else {
				if(!mLocalViewInSmallSurfaceView) {
					switchSurfaceView();
				}
				
				if(!mIsRtpConnected && mSessState <= 1) {
					showBgFrameLayout(true);
					showInComingFrameLayout();
				} else {
					CallLog.d(TAG, "updateSurfaceView,showVideoFrameLayout..");
					showVideoFrameLayout(true);
					showBgFrameLayout(false);
				}
				getRemoteView().setVisibility(View.VISIBLE);
			}
			getLocalView().setVisibility(View.INVISIBLE);
		} else {
			// Camera on: with the peer's camera off the local view goes full size and the remote
			// is hidden; otherwise the local view returns to the small window over the visible
			// remote.
			if (mVideoReceiveStatus == 1668245094) {
				if(mLocalViewInSmallSurfaceView) {
					switchSurfaceView();
				}
				getRemoteView().setVisibility(View.INVISIBLE);
			}else {
				if(!mLocalViewInSmallSurfaceView){
					switchSurfaceView();
				}
				getRemoteView().setVisibility(View.VISIBLE);
			}
			
			getLocalView().setVisibility(View.VISIBLE);
			
			showBgFrameLayout(false);
			
			// A call not yet connected (state 0 or 1 without RTP) still shows the incoming layout.
			if(!mIsRtpConnected && mSessState <= 1) {
				showInComingFrameLayout();
			} else {
				showVideoFrameLayout(true);
			}
			
			
		}

	}

	private void updateErrorTextView(int degreesRotation) {
		
		CallLog.d(TAG, "updateErrorTextView .. in ");
		
		// Places the banner along the top when upright or upside down, and along the left or right
		// edge at one or three quarter turns, rotating its text to match.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTxtErrorContainer.getLayoutParams();
		switch (degreesRotation * 90) {
		case 0:
		case 180:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			mTxtErrorContainer.setOrientation(degreesRotation * 90, false);
			break;
		case 90:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mTxtErrorContainer.setOrientation(degreesRotation * 90, false);
			break;
		case 270:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mTxtErrorContainer.setOrientation(degreesRotation * 90, false);
			break;
		default:
			mTxtErrorContainer.setOrientation(degreesRotation * 90, false);
			break;
		}
	}

	private void updateButtons(int degreesRotation) {
		// Turns the end, chat and both camera buttons to the new orientation with animation.
		Rotatable[] r = {mViewEnd, mBtnChat, mBtnCameraOff, mBtnCameraOn};
		for (Rotatable rotatable : r) {
			if (rotatable != null)
				rotatable.setOrientation(degreesRotation * 90, true);
		}
	}

	private void setViewEnabled(View pcView, boolean bEnable) {
		
		CallLog.d(TAG, "setViewEnabled");
		
		// Enabling a group goes to each leaf view; the groups themselves keep their own enabled
		// state.
		if (pcView instanceof ViewGroup) {
			ViewGroup pcGroup = (ViewGroup) pcView;
			for (int i = 0; i < pcGroup.getChildCount(); i++) {
				setViewEnabled(pcGroup.getChildAt(i), bEnable);
			}
		} else {
			pcView.setEnabled(bEnable);
		}
	}

	private boolean isAudioNetStateOk() {
		// An audio network status of -3 or above counts as usable.
		return MtcCall.Mtc_CallGetAudioNetSta(mSessId) >= -3;
	}

	public static boolean isOnTop() {
		// Checks whether the top activity of the first running task is this class; getRunningTasks
		// may return only tasks the app is allowed to see.
		ActivityManager activityManager = (ActivityManager)MtcCallDelegate.sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> forgroundTaskInfo = activityManager.getRunningTasks(1);
		return (!forgroundTaskInfo.isEmpty() && forgroundTaskInfo.get(0).topActivity.getClassName().equals(CallActivity.class.getName()));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideSystemUI() {
		// From KitKat on, hides both system bars in immersive mode so video fills the screen; a
		// swipe brings them back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
							| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showSystemUI() {
		// Shows the system bars again while keeping the layout under them, so content does not
		// jump.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			 getWindow().getDecorView().setSystemUiVisibility(
					 View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
					 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setupStatusBarColor() {
		Window win = getWindow();
		// From KitKat on, the translucent status bar gets a transparent tint so the call
		// background shows through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			WindowManager.LayoutParams winParams = win.getAttributes(); 
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
			winParams.flags |= bits; 
			win.setAttributes(winParams); 
			SystemBarTintManager mTintManager = new SystemBarTintManager(this); 
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		}
	}

	private void setActivityFullScreen(boolean fullScreenOrNot) {
		final Window window = getWindow();
		// Sets or clears only FLAG_FULLSCREEN, leaving the other window flags from onCreate
		// unchanged.
		if (fullScreenOrNot) {
			WindowManager.LayoutParams winParams = window.getAttributes(); 
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(winParams);
		} else {
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
		}
	}

	private int getNet() {
		Context context = getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the connected network's type shifted left 8 bits, for example type 1 gives 256,
		// or -2 when no network is connected; callers only compare with -2.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// -2 表示网络不可用
		return ni != null && ni.isConnected() ? ni.getType() << 8 : -2;
	}
	
	private void checkCustomView() {
		// A custom view from JusCallConfig fills the main view; removeCustomView takes it out
		// again in onDestroy.
		ViewGroup v = JusCallConfig.getCustomView();
		if (v != null)
			mViewMain.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void removeCustomView() {
		ViewGroup v = JusCallConfig.getCustomView();
		if (v != null)
			mViewMain.removeView(v);
	}
	
	public String getMeta(Context context, String key) {
		// Reads a string from the app's manifest metadata, returning null when the key or metadata
		// is missing or the lookup throws.
		String val = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null)
				val = ai.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public void onLoading(String url, long total, long current, boolean isUploading) {
		// Percent done, for example 512 of 2048 bytes gives 25; the bar shows until 100 and the
		// course button stays disabled meanwhile.
		int progress = (int) ((current * 1.0 / total) * 100);
		CallLog.d(TAG,"onLoading .. in .. progress == "+progress);
		
		if(CallControl.getInstance().mCallCourse == null)
			return;
		
		mCallTopLayControl.mCourseBtn.setEnabled(false);
		mCallTopLayControl.mCourseBtn.setEnabled(false);
		
		mVideoPro.setProgress(progress);
		if(progress != 100) {
			mVideoPro.setVisibility(View.VISIBLE);
		}else {
			mVideoPro.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(String url, int lid, File file) {
		
			CallLog.d(TAG, "onSuccess ..  url == " + url.toString() + ": file ==" + file.toString());
			// Logs only; the course button waits for upZipSuccess.
			if(CallControl.getInstance().mCallCourse != null && CallControl.getInstance().mCallCourse.mLid == lid){
				CallLog.d(TAG,"mContacter.getCallCourse() != null");
				if(lid != CallControl.getInstance().mCallCourse.mLid){
					CallLog.d(TAG,"lid != mContacter.getCallCourse().getLid()");
				}
			}
		
	}

	@Override
	public void onFailure(String url, int lid, HttpException error, String msg) {
			CallLog.d(TAG, "onFailure ..  url == " + url.toString() + ": errorDec ==" + msg);
			// Only a failure for the current lesson hides the bar; the course button stays
			// disabled.
			if(CallControl.getInstance().mCallCourse != null && CallControl.getInstance().mCallCourse.mLid == lid){
				mVideoPro.setVisibility(View.GONE);
				mCallTopLayControl.mCourseBtn.setEnabled(false);
				mCallTopLayControl.mCourseBtn.setEnabled(false);
			}
	
	}

	@Override
	public void upZipSuccess(String url, int lid, String outputPath) {
			CallLog.d(TAG, "upZipSuccess ..  url == " + url.toString() + ": outputPath ==" + outputPath);
			// Only the current lesson counts. Its unzipped path goes into mFileUrl for onDoodle
			// and getLessonImages, the course button is enabled, and the doodle opens at once if
			// the call is already connected.
			if(CallControl.getInstance().mCallCourse != null && CallControl.getInstance().mCallCourse.mLid == lid){
				CallControl.getInstance().mCallCourse.mFileUrl = outputPath;
				// 拿到文件地址
				mCallTopLayControl.mCourseBtn.setEnabled(true);
				mCallTopLayControl.mCourseBtn.setEnabled(true);
				mCoursePPTExits = true;
				autoStartDoodleActivity();
			}
	}

	@Override
	public void upZipFialed(String url, int lid, File savepath, String error) {
		CallLog.d(TAG, "upZipFialed ..  url == " + url.toString() + ": errorDec ==" + error);
		// An empty path makes onDoodle do nothing for this lesson.
		if(CallControl.getInstance().mCallCourse != null && CallControl.getInstance().mCallCourse.mLid == lid){
			CallControl.getInstance().mCallCourse.mFileUrl = "";
		}
	}

}
