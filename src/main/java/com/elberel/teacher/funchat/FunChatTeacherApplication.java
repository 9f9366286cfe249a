/*
 * Sets up the app process once, in onCreate: the image loader and three sets of display options,
 * the third-party login and share SDK, crash reporting, push, the Facebook SDK, the call SDK and
 * its login receivers, a connectivity receiver and the sensitive-word service. Screens reach the
 * instance through getInstance, which returns null until onCreate has run. Screens report
 * themselves through setCurActivity, so showLoginDialog can put its notice on the screen in front.
 * toLogin then clears the stored login and restarts the task at LoginActivity. Upload tokens are
 * fetched, and the call service is started and stopped, through this class as well.
 */
package com.elberel.teacher.funchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.justtalk.init.CyvabexInitHelper;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.task.GetQiniutokenTask;
import com.elberel.teacher.funchat.receiver.NetChangedReceiver;
import com.elberel.teacher.funchat.service.JustTalkService;
import com.elberel.teacher.funchat.service.SensitiveWordService;
import com.elberel.teacher.funchat.utils.Prefs;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.welvonor.publicutils.thirdparty.loginshare.ThirdPartyBase;

/**
 * The application: starts the libraries and services the screens rely on, and holds the state
 * they share (the current activity, the call flag, the display options).
 */
public class FunChatTeacherApplication extends Application {

    /**
     * The backend's base address. The default is this machine; the system property
     * funchat.server points it elsewhere.
     */
    public static final String REQ_ADDR_PER = System.getProperty("funchat.server", "http://127.0.0.1:8088");
    /**
     * The call SDK's server address, set the same way through funchat.cyvabex.server.
     */
    public static final String CYVABEX_SERVER = System.getProperty("funchat.cyvabex.server", "sudp:127.0.0.1:9851");

    /**
     * True while CallActivity is running.
     */
    public static boolean callActRunning;

    /**
     * Set in onCreate and never cleared; getInstance returns null before then.
     */
    private static FunChatTeacherApplication mInstance;

    /**
     * Bound to the main looper, so runnables posted through getHandler run on the UI thread
     * whichever thread posts them.
     */
    private Handler mHandler;
    /**
     * The screen last passed to setCurActivity. Nothing here clears it, so it may point at an
     * activity that has since finished; showLoginDialog checks for that before using it.
     */
    private Activity mCurActivity;
    /**
     * Kept so a second expired-login notice is not stacked on one that is still showing.
     */
    private AlertDialog mLoginDialog;

    /**
     * Head placeholder, drawn square.
     */
    private DisplayImageOptions mAvatarOptions;
    /** The call screen shows the peer's head round. */
    private DisplayImageOptions mRoundAvatarOptions;
    /** Chat, notice and certificate pictures. */
    private DisplayImageOptions mPictureOptions;

    public static FunChatTeacherApplication getInstance() {
        return mInstance;
    }

    public static boolean isTalking() {
        return callActRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mHandler = new Handler(Looper.getMainLooper());

        CustomImageLoader.getInstance();
        // The avatar and round options share the head placeholder, while pictures use pic_loading.
        // All three show pic_load_fail on error; see buildOptions.
        mAvatarOptions = buildOptions(R.drawable.common_photo, false);
        mRoundAvatarOptions = buildOptions(R.drawable.common_photo, true);
        mPictureOptions = buildOptions(R.drawable.pic_loading, false);

        ThirdPartyBase.init(this);
        ThirdPartyBase.setAppName(getString(R.string.app_name));
        ThirdPartyBase.setWechatAppID("YOUR_WECHAT_APP_ID");
        ThirdPartyBase.setWechatAppSecret("YOUR_WECHAT_APP_SECRET");
        ThirdPartyBase.setTencentAppID("YOUR_TENCENT_APP_ID");
        ThirdPartyBase.setSinaAppKey("YOUR_SINA_APP_KEY");
        ThirdPartyBase.setSinaRedirectUrl("YOUR_SINA_REDIRECT_URL");
        ThirdPartyBase.setSinaScope("all");

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, Bugtags.BTGInvocationEventNone);
        JPushInterface.init(this);
        FacebookSdk.sdkInitialize(this);

        CyvabexInitHelper.init(this);
        CyvabexLoginControl.getInstance().registerReceivers();

        // Registered on the application with no matching unregister, so the receiver hears
        // connectivity changes for the life of the process.
        registerReceiver(new NetChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The sensitive-word service starts at launch. The JustTalk call service does not; it
        // waits for startJustTalkServer.
        startService(new Intent(this, SensitiveWordService.class));
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public String getJpushId() {
        return Prefs.getInstance().getJPushId();
    }

    public void setJpushId(String jpushId) {
        Prefs.getInstance().saveJPushId(jpushId);
    }

    public void setCurActivity(Activity activity) {
        mCurActivity = activity;
    }

    public void umengEvent(String eventId) {
        MobclickAgent.onEvent(this, eventId);
    }

    /**
     * Started and stopped only by explicit calls; toLogin also stops it when it clears the login.
     */
    public void startJustTalkServer() {
        startService(new Intent(this, JustTalkService.class));
    }

    public void stopJustTalkServer() {
        stopService(new Intent(this, JustTalkService.class));
    }

    /**
     * Answers the listener with the upload tokens, or with false and null when they can't be had.
     */
    public void getQiniuToken(final IGetQiniuTokenListener listener) {
        new GetQiniutokenTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object result) {
                // A result of any other type counts as failure, so the listener gets (false, null)
                // both for a failed request and for a success with an unexpected payload.
                QiuniuToken token = result instanceof QiuniuToken ? (QiuniuToken) result : null;
                listener.onGetQiniuToken(token != null, token);
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                listener.onGetQiniuToken(false, null);
            }
        }).request();
    }

    /**
     * Tells the user the login is no longer valid. OK (or, with no activity to show the dialog
     * on, at once) ends the login when clearLogin is set, and opens the login screen.
     */
    public void showLoginDialog(int msgRes, final boolean clearLogin) {
        // Read once into a final local, so the OK handler finishes the activity the dialog was
        // built on even if another screen has registered since.
        final Activity activity = mCurActivity;
        // With no live screen to show the dialog on, the login ends at once without asking.
        if (activity == null || activity.isFinishing()) {
            toLogin(null, clearLogin);
            return;
        }
        // Only one notice at a time: a call made while the dialog is up is dropped, along with its
        // clearLogin value.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return;
        }
        // Not cancelable, so Back and touches outside can't dismiss it; only OK leads on to the
        // login screen.
        mLoginDialog = new AlertDialog.Builder(activity).setMessage(msgRes).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toLogin(activity, clearLogin);
                    }
                }).create();
        mLoginDialog.show();
    }

    /**
     * Clears the login as the logout in MoreActivity does, then opens LoginActivity.
     */
    private void toLogin(Activity activity, boolean clearLogin) {
        // Logs out of the call SDK, blanks the access token, stops the call service, and resets
        // the online, push-info and forced-logout flags.
        if (clearLogin) {
            CyvabexLoginControl.getInstance().logout();
            Prefs.getInstance().saveAccessToken("");
            stopJustTalkServer();
            Prefs.getInstance().setOnline(false);
            Prefs.getInstance().saveIsJPushInfoSuccess(false);
            Prefs.getInstance().setForceLogouted(false);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed because this starts from the application context; CLEAR_TASK drops
        // every screen behind the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Null when showLoginDialog had no live screen and called this directly.
        if (activity != null) {
            activity.finish();
        }
    }

    public DisplayImageOptions getOptions_avatar_img() {
        return mAvatarOptions;
    }

    public DisplayImageOptions getQavTeacherHeadImageOptions() {
        return mRoundAvatarOptions;
    }

    /**
     * Chat, system and certificate pictures share one options object.
     */
    public DisplayImageOptions getOptions_chat_img() {
        return mPictureOptions;
    }

    public DisplayImageOptions getOptions_system_img() {
        return mPictureOptions;
    }

    public DisplayImageOptions getCertificateImageOptions() {
        return mPictureOptions;
    }

    /**
     * The placeholder shows while loading and for an empty uri, and pic_load_fail replaces it on
     * error. Results are cached both in memory and on disc.
     */
    private DisplayImageOptions buildOptions(int placeholder, boolean round) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showStubImage(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(R.drawable.pic_load_fail)
                .cacheInMemory(true).cacheOnDisc(true);
        if (round) {
            // A corner radius this large exceeds half of the image's side, so the whole edge is
            // rounded and the head shows as a circle.
            builder.displayer(new RoundedBitmapDisplayer(1000));
        }
        return builder.build();
    }
}
