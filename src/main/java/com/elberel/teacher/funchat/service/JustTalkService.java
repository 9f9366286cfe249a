/*
 * Keeps the teacher's online state in step with the server while the service runs. onCreate
 * registers chat receivers, CyvaBex login and logout listeners, the network receiver and a
 * receiver for the offline broadcast, and it starts a timer; onDestroy undoes each of these. Right
 * away and then every five minutes, and also on each offline broadcast, checkOnlineState either
 * asks MainActivity to check or sends a ChonlineTask. The task's CheckListener writes the result
 * into Prefs and may log in to CyvaBex again. Any CyvaBex logout marks the user offline in Prefs,
 * and a forced one also sets flags for a forced logout and for rechecking.
 */
package com.elberel.teacher.funchat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.SystemUtils;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.justtalk.init.ILoginCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.ILogoutCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.justtalk.init.LogoutType;
import com.elberel.teacher.funchat.main.AutoOfflineHelper;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.myenum.State;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Tconline;
import com.elberel.teacher.funchat.net.task.ChonlineTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.cyvabex.cloud.lemon.MtcCli;

import java.util.Timer;
import java.util.TimerTask;

public class JustTalkService extends Service implements ILoginCyvabexListener, ILogoutCyvabexListener, BroadCastReceiverUtil.OnReceiveBroadcast {

    private static final String TAG = "JustTalkService";

    /**
     * Holds only the most recent online-check request. It is guarded by synchronized(this) because
     * checkOnlineState runs on the timer's thread and also from onReceive, and onDestroy clears
     * it.
     */
    private ChonlineTask mCheckOnlineTask;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Null when no periodic check is scheduled. Start and stop together keep at most one timer
     * alive.
     */
    private Timer mCheckOnlineTimer;

    @Override
    public void onCreate() {
        BugTagsLog.d(TAG, "onCreate..");
        ChatControl.getInstance().registerReceivers(this);
        CyvabexLoginControl.getInstance().regisiterLoginListener(this);
        CyvabexLoginControl.getInstance().regisiterLogoutListener(this);
        AutoOfflineHelper.getInstance().regisiterNetworkReceiver();
        // The first check runs at once, because the timer's initial delay is zero.
        startCheckOnlineStateTimer();
        mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this, new String[]{"com.elberel.teacher.funchat.STATE_OFFLINE"}, this);
        super.onCreate();
    }

    public void startCheckOnlineStateTimer() {
        // Cancelling first means that calling this twice leaves one timer, not two firing side by
        // side.
        stopCheckOnlineStateTimer();
        BugTagsLog.d(TAG, "startCheckOnlineStateTimer..");
        mCheckOnlineTimer = new Timer();
        // Fixed-rate scheduling runs on the Timer's own background thread: first immediately, then
        // every AUTO_CHECK_ONLINE_PERIOD. A run that was delayed is caught up rather than skipped.
        mCheckOnlineTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkOnlineState();
            }
        }, 0, AUTO_CHECK_ONLINE_PERIOD);
    }

    public void stopCheckOnlineStateTimer() {
        if (mCheckOnlineTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startCheckOnlineStateTimer creates a new one.
            mCheckOnlineTimer.cancel();
            BugTagsLog.d(TAG, "stopCheckOnlineStateTimer,canceled..");
            mCheckOnlineTimer = null;
        }
    }



    /**
     * 检测在线状态
     */
    private void checkOnlineState() {
        //mainactiivty存在时，发广播通知 mainactivity 检测在线状态
        if (SystemUtils.isHaveActivity(MainActivity.class.getName(), this)) {
            // When MainActivity exists, the check is handed to it and the method returns early. No
            // ChonlineTask is sent from here, even when the broadcast is not sent.
            BugTagsLog.d(TAG, "checkOnlineState,notice MainActivity to check");
            // State 2 is treated as CyvaBex logged in. The activity is only told to check when
            // CyvaBex is not logged in and the local flag is not online.
            if (MtcCli.Mtc_CliGetState() != 2 && !Prefs.getInstance().isOnline()) {
                Intent intent = new Intent("com.elberel.teacher.funchat.action.check.online");
                sendBroadcast(intent);
            }
            return;
        }

        BugTagsLog.d(TAG, "checkOnlineState..");
        //自动下线模块正在检测，不进行检测
        if (AutoOfflineHelper.getInstance().isChecking()) {
            BugTagsLog.d(TAG, "checkOnlineState..AutoOffline in checking,no need check.");
            return;
        }

        //JustTalk还未登录时才进行,若已经登录，不检测在线状态
        if (MtcCli.Mtc_CliGetState() == 2) {
            BugTagsLog.d(TAG, "checkOnlineState..cyvabex logined,no need check.");
            return;
        }

        // The previous task is cancelled before the next one is created, so only one request is in
        // flight. The lock keeps cancel, replace and request from interleaving with onDestroy or a
        // second caller.
        synchronized (this) {
            if (mCheckOnlineTask != null) {
                BugTagsLog.d(TAG, "checkOnlineState..cancel last task..");
                mCheckOnlineTask.cancel();
            }
            BugTagsLog.d(TAG, "checkOnlineState..start new task..");
            mCheckOnlineTask = new ChonlineTask(new CheckListener());
            mCheckOnlineTask.request();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored. Only the offline action starts a check, and that check follows
        // the same early-return rules as the timed one.
        if (intent == null) return;
        String action = intent.getAction();
        BugTagsLog.d(TAG, "onReceive,action:" + action);
        //收到离线广播时，检测在线状态
        if ("com.elberel.teacher.funchat.STATE_OFFLINE".equals(action)) {
            checkOnlineState();
        }
    }

    /**
     * Applies the server's online state to Prefs and CyvaBex login. Every outcome that gets past
     * the null and type checks ends by starting a log upload without a toast.
     */
    class CheckListener implements ILoadingFinish {

        @Override
        public void onLoadingSuccess(String requestTag, Object data) {
            BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess");
            // Null or non-Tconline data returns without touching Prefs.
            if (data == null) {
                BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,data error.");
                return;
            }
            if (!(data instanceof Tconline)) {
                return;
            }

            Tconline tconline = (Tconline) data;
            BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,tconline:" + tconline);
            //线下状态
            if (tconline.is_online == State.OFF_LINE.getState()) {
                // The server reports offline, so both local flags are cleared. CyvaBex login is
                // then started with the account built from the stored UID and UCID, whatever the
                // current CyvaBex state is.
                BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,now is offline");
                //网络状态不对，修改为离线状态
                Prefs.getInstance().setOnline(false);
                Prefs.getInstance().setOnlinePc(false);
                //重登录justalk再上线
                CyvabexLoginControl.getInstance().login(
                        CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(), Prefs.getInstance().getUCID())
                );
            } else {
                //线上状态，修改为在线状态
                if (tconline.last_online_type == 1) {
                    // The server reports online with last_online_type 1. The local flags become
                    // online on this device and not on PC, and CyvaBex logs in again only if its
                    // client state is not 2.
                    BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,now is online.");
                    Prefs.getInstance().setOnline(true);
                    Prefs.getInstance().setOnlinePc(false);
                    //justalk已经登录，不重登录justalk
                    if (MtcCli.Mtc_CliGetState() == 2) {
                        BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,cyvabex is already login ed,just show online");
                    } else {
                        //background login.
                        BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,cyvabex is not login,begin relogin..");
                        CyvabexLoginControl.getInstance().login(
                                CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(), Prefs.getInstance().getUCID()));

                    }
                } else if (tconline.last_online_type == 2) {
                    // Type 2 sets the flags the other way round, online on PC and not here, and
                    // leaves CyvaBex as it is. Any other type changes no flag but still uploads
                    // logs.
                    BugTagsLog.d(TAG, "CheckListener,onLoadingSuccess,now is online in pc");
                    Prefs.getInstance().setOnline(false);
                    Prefs.getInstance().setOnlinePc(true);
                }
            }
            // 上传justalk文件
            startService(UploadLogService.createIntent(JustTalkService.this, false));
        }

        @Override
        public void onLoadingFail(String requestTag, CError err) {
            // A failed request leaves Prefs unchanged but still uploads logs.
            BugTagsLog.d(TAG, "CheckListener,onLoadingFail,error:" + err);
            // 上传justalk文件
            startService(UploadLogService.createIntent(JustTalkService.this, false));
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        BugTagsLog.d(TAG, "onStartCommand..");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        BugTagsLog.d(TAG, "onDestroy..");
        // Teardown mirrors onCreate, so the singletons and the receiver stop calling back into
        // this destroyed service.
        ChatControl.getInstance().unregisterReceivers(this);
        CyvabexLoginControl.getInstance().unregisiterLoginListener(this);
        CyvabexLoginControl.getInstance().unregisiterLogoutListener(this);
        AutoOfflineHelper.getInstance().unRegisiterNetworkReceiver();
        stopCheckOnlineStateTimer();
        // Uses the same lock as checkOnlineState, so cancelling and clearing the task does not
        // interleave with a task being replaced.
        synchronized (this) {
            if (mCheckOnlineTask != null) {
                mCheckOnlineTask.cancel();
                mCheckOnlineTask = null;
            }
        }

        if (mBroadcastReceiver != null) {
            BroadCastReceiverUtil.unRegisterBroadcastReceiver(this, mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * justalk登陆成功
     */
    @Override
    public void onLoginCyvabexSuccess() {
        BugTagsLog.d(TAG, "onLoginCyvabexSuccess ..  ");
    }

    /**
     * justalk登陆失败
     */
    @Override
    public void onLoginCyvabexFail(int errorCode) {
        BugTagsLog.d(TAG, "onLoginCyvabexFail..errorCode:" + errorCode);
    }

    /**
     * justalk退出
     */
    @Override
    public void onLogoutCyvabexEnd(LogoutType logoutType) {
        BugTagsLog.d(TAG, "onLogoutCyvabexEnd ..  ");
        // The end of every logout marks the user offline locally. Only a forced logout also sets
        // the forced-logout and check-online flags; any other type clears the forced flag.
        Prefs.getInstance().setOnline(false);
        if (LogoutType.FORCED_LOGOUT == logoutType) {
            BugTagsLog.d(TAG, "onLogoutCyvabexEnd,被迫下线");
            //强制离线，需要重登录
            Prefs.getInstance().setForceLogouted(true);
            Prefs.getInstance().setCheckOnlineState(true);
        } else {
            Prefs.getInstance().setForceLogouted(false);
        }
    }

    /**
     * Timer period in milliseconds: 5 × 60 × 1000 = 300,000, which is five minutes.
     */
    private static final int AUTO_CHECK_ONLINE_PERIOD = 5 * 60 * 1000;
}
