package com.elberel.teacher.funchat.justtalk.mtc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvabex.cloud.lemon.MtcConstants;

/**
 * The floating mini-call window, shown over other apps while a call goes on without its screen.
 * CallActivity hands over the call's state through the static setters; a tap on the window opens
 * CallActivity again with EXTRA_FLOAT_WINDOW_CALL and that state as the Float* extras its
 * handleIntent reads.
 *
 * The service itself runs while the window may be needed. It is MtcCallDelegate's service
 * callback: a call that ends while no call screen is there reopens the screen with callEnd set, so
 * the end screen and the review follow as usual.
 */
public class FloatWindowService extends Service implements MtcCallDelegate.ServiceCallback {

    /** True while the window is on screen. */
    public static boolean sIsShow;

    private static int sSessId = MtcConstants.INVALIDID;
    private static int sState;
    private static boolean sIsVideo;
    private static long sBaseTime;
    private static int sCameraState;
    private static String sPeerId;
    private static String sName;
    private static String sDisplayName;
    private static int sVideo;
    private static int sAudio;
    private static boolean sBtnSwitch;
    private static boolean sBtnCameraOff;
    private static boolean sCallMode;
    private static String sJustTalkId;
    private static String sPeerAvatar;

    private static Context sContext;
    private static View sView;
    private static WindowManager.LayoutParams sParams;

    public static void setSessId(int sessId) {
        sSessId = sessId;
    }

    public static void setState(int state, boolean isVideo) {
        sState = state;
        sIsVideo = isVideo;
        updateView();
    }

    public static void setBaseTime(long baseTime) {
        sBaseTime = baseTime;
        updateView();
    }

    /** The peer's video status as the call reports it. */
    public static void setPeerCameraStatus(int status) {
        sCameraState = status;
    }

    public static void setCameraState(int state) {
        sCameraState = state;
    }

    public static void setCallStatus(String peerId, String name, String displayName, int video, int audio) {
        sPeerId = peerId;
        sName = name;
        sDisplayName = displayName;
        sVideo = video;
        sAudio = audio;
        updateView();
    }

    /** Keys: "mBtnSwitch" (front camera), "mBtnCameraOff", "mCallMode". */
    public static void setButtonStatus(String key, boolean value) {
        if ("mBtnSwitch".equals(key)) {
            sBtnSwitch = value;
        } else if ("mBtnCameraOff".equals(key)) {
            sBtnCameraOff = value;
        } else if ("mCallMode".equals(key)) {
            sCallMode = value;
        }
    }

    public static void setJustTalkId(String justTalkId) {
        sJustTalkId = justTalkId;
    }

    public static void setPeerAvar(String avatar) {
        sPeerAvatar = avatar;
        updateView();
    }

    /**
     * Puts the window on screen, or refreshes it. Without the permission to draw over other apps
     * nothing is shown and sIsShow stays false.
     */
    public static void show(CallActivity activity) {
        Context context = activity.getApplicationContext();
        sContext = context;
        context.startService(new Intent(context, FloatWindowService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (sView == null) {
            sView = LayoutInflater.from(context).inflate(R.layout.call_float_window, null);
            sView.setOnTouchListener(new MoveOrTapListener());
            sParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            sParams.gravity = Gravity.TOP | Gravity.RIGHT;
            sParams.y = context.getResources().getDimensionPixelSize(R.dimen.call_float_window_margin_top);
        }
        if (sView.getParent() == null) {
            try {
                wm.addView(sView, sParams);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
        }
        sView.setVisibility(View.VISIBLE);
        sIsShow = true;
        updateView();
    }

    /**
     * Takes the window off screen: removed when remove is set, else only hidden, to be shown again
     * by the next show. The call state is kept.
     */
    public static void dismiss(Context context, boolean remove) {
        sIsShow = false;
        if (sView == null) {
            return;
        }
        if (remove) {
            if (sView.getParent() != null) {
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(sView);
            }
            sView = null;
        } else {
            sView.setVisibility(View.GONE);
        }
    }

    /** Removes the window, stops the service and forgets the call. */
    public static void destroy(Context context) {
        dismiss(context, true);
        context.stopService(new Intent(context, FloatWindowService.class));
        sSessId = MtcConstants.INVALIDID;
        sState = 0;
        sIsVideo = false;
        sBaseTime = 0;
        sCameraState = 0;
        sPeerId = null;
        sName = null;
        sDisplayName = null;
        sVideo = 0;
        sAudio = 0;
        sBtnSwitch = false;
        sBtnCameraOff = false;
        sCallMode = false;
        sJustTalkId = null;
        sPeerAvatar = null;
    }

    /** The intent that brings the call screen back with the state kept here. */
    private static Intent createCallIntent(Context context) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CallActivity.EXTRA_FLOAT_WINDOW_CALL, true);
        intent.putExtra("FloatCallId", sSessId);
        intent.putExtra("FloatState", sState);
        intent.putExtra("FloatIsVideo", sIsVideo);
        intent.putExtra("FloatVideo", sVideo);
        intent.putExtra("FloatAudio", sAudio);
        // AUDIO_SPEAKER in CallActivity is 2.
        intent.putExtra("SpeakerOn", sAudio == 2);
        intent.putExtra("FloatNumber", sPeerId);
        intent.putExtra("FloatName", sName);
        intent.putExtra("FloatDisplayName", sDisplayName);
        intent.putExtra("FloatBasetime", sBaseTime);
        intent.putExtra("BackFromService", true);
        intent.putExtra("JustTalkId", sJustTalkId);
        intent.putExtra("CameraState", sCameraState);
        intent.putExtra("mCallMode", sCallMode);
        intent.putExtra("mBtnSwitch", sBtnSwitch);
        intent.putExtra("mBtnCameraOff", sBtnCameraOff);
        return intent;
    }

    private static void openCall(Context context) {
        context.startActivity(createCallIntent(context));
    }

    private static void updateView() {
        if (sView == null || sContext == null) {
            return;
        }
        TextView name = (TextView) sView.findViewById(R.id.call_float_window_name);
        Chronometer state = (Chronometer) sView.findViewById(R.id.call_float_window_state);
        ImageView avatar = (ImageView) sView.findViewById(R.id.call_float_window_avatar);
        name.setText(!TextUtils.isEmpty(sDisplayName) ? sDisplayName : sPeerId);
        if (sState == MtcCallDelegate.State.CALL_STATE_TALKING && sBaseTime > 0) {
            state.setBase(sBaseTime);
            state.start();
        } else {
            state.stop();
            state.setText(MtcCallDelegate.getStateString(sContext, sState, sIsVideo, false));
        }
        if (!TextUtils.isEmpty(sPeerAvatar)) {
            ImageLoader.getInstance().displayImage(sPeerAvatar, avatar);
        }
    }

    /** Drags the window; a touch that hardly moves is a tap, which opens the call. */
    private static class MoveOrTapListener implements View.OnTouchListener {
        private float mDownX;
        private float mDownY;
        private int mStartX;
        private int mStartY;
        private boolean mMoved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = sParams.x;
                    mStartY = sParams.y;
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                        mMoved = true;
                    }
                    if (mMoved && v.getParent() != null) {
                        // The window sits at the top right, so x grows to the left.
                        sParams.x = mStartX - (int) dx;
                        sParams.y = mStartY + (int) dy;
                        WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.updateViewLayout(v, sParams);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (!mMoved) {
                        Context context = v.getContext().getApplicationContext();
                        dismiss(context, true);
                        openCall(context);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MtcCallDelegate.setSerCallback(this);
    }

    @Override
    public void onDestroy() {
        if (MtcCallDelegate.getSerCallback() == this) {
            MtcCallDelegate.setSerCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reached only when no call screen is active. The screen is opened again to show how the
     * call ended.
     */
    @Override
    public void mtcCallDelegateTermed(int dwCallId, int dwStatusCode, String pcReason) {
        if (dwCallId != sSessId) {
            return;
        }
        Intent intent = createCallIntent(this);
        intent.putExtra("callEnd", true);
        intent.putExtra(MtcCallDelegate.TERMED_REASON, pcReason);
        dismiss(this, true);
        startActivity(intent);
    }

    @Override
    public void mtcCallDelegateVideoReceiveStaChanged(int dwCallId, int dwStatus) {
        if (dwCallId == sSessId) {
            sCameraState = dwStatus;
        }
    }
}
