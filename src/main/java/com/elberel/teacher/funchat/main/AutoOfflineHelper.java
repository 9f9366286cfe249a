/*
 * Process-wide singleton that turns a network loss lasting about a minute into an offline
 * callback. A dynamic receiver listens for two app broadcasts: a disconnect starts a one-second
 * Timer, and a connect stops it and sets the online-check flag in Prefs. Each tick adds to mTime.
 * When it reaches CHECK_OFFLINE_TIME the timer is stopped and each registered IAutoOffline is
 * notified. The timer fields are shared between callers and the Timer thread and are guarded by
 * the instance lock.
 */
package com.elberel.teacher.funchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络断开超过1分钟，将自动offline
 * 
 */
public class AutoOfflineHelper {

    private static AutoOfflineHelper mInstance;

    private String TAG = AutoOfflineHelper.class.getSimpleName();

    /**
     * The first tick runs at delay 0 and each tick adds 1000. mTime reaches 60000 on the 60th
     * tick, about 59 seconds after the start.
     */
    private static final int CHECK_OFFLINE_TIME = 60 * 1000;// 检测时长1分钟，超时后自动offline
    /**
     * Milliseconds counted by the current timer. stopAutoOfflineTimer resets it to 0.
     */
    private int mTime = 0;
    
    private BroadcastReceiver mReceiver;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the Timer thread is iterating
     * over them.
     */
    private List<IAutoOffline> mAutoOfflines = new CopyOnWriteArrayList<IAutoOffline>();

    private Timer mTimer;

    /**
     * True from startAutoOfflineTimer until any stop, including the one that runs at timeout.
     */
    public boolean isChecking() {
        return isChecking;
    }

    private boolean isChecking = false;

    interface IAutoOffline {
        void onOffline();
    }
    
    private AutoOfflineHelper() {
    }


    public void regisiterNetworkReceiver() {
        // The receiver is kept in mReceiver so that unRegisiterNetworkReceiver can remove it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                BugTagsLog.d(TAG, "onReceive..action:" + intent.getAction());
                if ("com.elberel.teacher.funchat.action.network_disconnected".equals(intent.getAction())) {
                    // Repeated disconnect broadcasts restart the count from zero, because
                    // startAutoOfflineTimer stops the previous timer first.
                    startAutoOfflineTimer();
                } else if ("com.elberel.teacher.funchat.action.network_connected".equals(intent.getAction())) {
                    stopAutoOfflineTimer();
                    Prefs.getInstance().setCheckOnlineState(true);
                    BugTagsLog.d(TAG, "onReceive..setCheckOnlineState:true");
                }

            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.elberel.teacher.funchat.action.network_disconnected");
        mFilter.addAction("com.elberel.teacher.funchat.action.network_connected");
        // Only the app's own NetChangedReceiver sends these, so other apps must not reach the
        // receiver; before Android 13 a sender must hold the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            FunChatTeacherApplication.getInstance().registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            FunChatTeacherApplication.getInstance().registerReceiver(mReceiver, mFilter,
                    FunChatTeacherApplication.getInstance().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    public void unRegisiterNetworkReceiver() {
        // Calling this when nothing is registered does nothing, and clearing the field makes a
        // second call do nothing too.
        if (mReceiver != null) {
            FunChatTeacherApplication.getInstance().unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    public static synchronized AutoOfflineHelper getInstance() {
        // Creation is guarded by the class lock, so simultaneous first calls get the same
        // instance.
        if (mInstance == null) {
            mInstance = new AutoOfflineHelper();
        }
        return mInstance;
    }

    public void registerTimeSecondListener(IAutoOffline mAutoOffline) {
        // Null is ignored. Adding the same listener twice means it is notified twice.
        if (mAutoOffline != null)
            mAutoOfflines.add(mAutoOffline);
    }

    public void unRegisterTimeSecondListener(IAutoOffline mAutoOffline) {
        mAutoOfflines.remove(mAutoOffline);
    }

    // 网络中断后开始计时
    public synchronized void startAutoOfflineTimer() {
        stopAutoOfflineTimer(); // 每次重复开始，先关闭
        isChecking = true;
        BugTagsLog.d(TAG, "startAutoOfflineTimer..");
        // The timer is held in a local so that each task can tell whether its own timer is still
        // the current one.
        final Timer timer = new Timer();
        mTimer = timer;
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                boolean timeout = false;
                synchronized (AutoOfflineHelper.this) {
                    // A tick from a timer that has already been cancelled or replaced returns
                    // without touching mTime.
                    if (mTimer != timer) {
                        return;
                    }
                    mTime += 1000;
                    if (mTime >= CHECK_OFFLINE_TIME) {
                        BugTagsLog.d(TAG, "AutoOfflineTimer,timeout..");
                        // Stopping resets mTime and cancels the timer, so each start produces at
                        // most one timeout.
                        stopAutoOfflineTimer();
                        timeout = true;
                    }
                }
                // Listeners run on the Timer thread after the lock is released, so a slow
                // onOffline does not block callers of start or stop.
                if (timeout) {
                    if (mAutoOfflines != null && mAutoOfflines.size() > 0) {
                        for (IAutoOffline autoOffline : mAutoOfflines) {
                            autoOffline.onOffline();
                        }
                    }
                }

            }
        }, 0, 1000);
    }

    // 关闭计时并清零
    public synchronized void stopAutoOfflineTimer() {
        // The flag and the count are cleared even when no timer is running.
        isChecking = false;
        BugTagsLog.d(TAG, "stopAutoOfflineTimer..mTime:" + mTime);
        if (mTimer != null) {
            mTimer.cancel();
            BugTagsLog.d(TAG, "stopAutoOfflineTimer,canceled..");
            mTimer = null;
        }
        mTime = 0;
    }

}
