/*
 * Keeps the state of the current call in one shared instance: peer details, course, allowed total
 * time and call mode, plus a one-second timer. startRemainTimer resets chatTime. On the Timer
 * thread, each tick adds one, calls every registered ICallTimerPerSecond, then runs checkChatTime.
 * checkChatTime posts a remaining-time toast at one exact second and stops the timer once the
 * course length is passed. stopRemainTimer broadcasts an action for the doodle screen, cancels the
 * timer and drops all listeners; clearData resets the fields between calls.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Intent;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.CallLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallControl {
    private static final String TAG = "CallControl";

    private static CallControl mInstance;

    /**
     * 对方id
     */
    public int mPeerId;

    /**
     * 对方的JustalkId
     */
    public String mPeerCyvabexId;

    /**
     * 呼入的callId
     */
    public String cyvabexCallId;

    /**
     * 对方的名字
     */
    public String mName;

    /**
     * 对方名称
     */
    public String mPeerName;

    /**
     * 对方头像
     */
    public String mPeerAvatar;

    /**
     * 是否免费
     */
    public boolean ifFree;
    /**
     * 剩余时间提示的阈值,单位:秒
     */
    public int limitTime;

    public long baseTime;
    /**
     * 课程对象
     */
    public CallCourse mCallCourse;

    /**
     * 总通话时间
     */
    public long totalTime;

    /**
     * 通话模式
     */
    public CallMode callMode = CallMode.COMMON;

    /**
     * 通话剩余时间管理计时器
     */
    private Timer mRemainTimer;

    /**
     * Warning threshold in seconds, 60 by default. It is static and replaced by any non-zero
     * limitTime, and clearData does not restore it, so the value carries over to later calls.
     */
    private static int TOAST_REMAIN_TIME = 60;

    /**
     * 通话时长
     */
    public int chatTime;

    /**
     * 是否有在互动界面
     */
    public boolean haveInDoodleActivity;

    public boolean isDoodleActivityShowing;


    /**
     * Copy-on-write, so listeners can register or unregister while the timer thread is iterating.
     */
    private List<ICallTimerPerSecond> callTimerPerSeconds;

    public CallControl() {
        callTimerPerSeconds = new CopyOnWriteArrayList<ICallTimerPerSecond>();
    }


    /**
     * 清除通话中状态
     */
    public void clearData() {
        CallLog.d(TAG, "clearData..");
        mPeerId = 0;
        mPeerCyvabexId = "";
        cyvabexCallId = "";
        mName = "";
        mPeerName = "";
        ifFree = false;
        limitTime = 0;
        baseTime = 0L;
        mCallCourse = null;
        totalTime = 0L;
        callMode = CallMode.COMMON;
        chatTime = 0;
        // The list is replaced, not cleared, so every listener registered earlier is dropped; the
        // timer task reads this field on each tick.
        callTimerPerSeconds = new CopyOnWriteArrayList<ICallTimerPerSecond>();
        haveInDoodleActivity = false;
        isDoodleActivityShowing=false;
    }

    /**
     * Synchronized lazy singleton; checkChatTime reads totalTime and mCallCourse through this
     * shared instance.
     */
    public synchronized static CallControl getInstance() {
        if (mInstance == null) {
            mInstance = new CallControl();
        }
        return mInstance;
    }

    public void startRemainTimer() {
        CallLog.d(TAG, "startRemainTimer...");
        // Restarting goes through stopRemainTimer, which also broadcasts the doodle action and
        // clears the listeners.
        if (mRemainTimer != null) stopRemainTimer();
        chatTime = 0;
        // A limitTime of 0 keeps whatever threshold was used before.
        if (limitTime != 0) {
            TOAST_REMAIN_TIME = limitTime;
            CallLog.d(TAG, "startRemainTimer,TOAST_REMAIN_TIME:" + TOAST_REMAIN_TIME);
        }
        mRemainTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The first run happens at delay 0, so chatTime is 1 straight away, 2 after about
                // one second, and so on.
                chatTime++;
                for (ICallTimerPerSecond i : callTimerPerSeconds) {
                    if (i != null) {
                        i.onPerSecond();
                    }
                }
                checkChatTime(chatTime);
            }

        };
        mRemainTimer.schedule(timerTask, 0, 1000);
    }

    public void stopRemainTimer() {
        CallLog.d(TAG, "stopRemainTimer...");
        Intent intent = new Intent();
        // Broadcasts this action on every stop, including the stop inside a restart.
        intent.setAction("com.elberel.teacher.funchat.ACTION_DESTORY_DOODLEACTIVITY");
        FunChatTeacherApplication.getInstance().sendBroadcast(intent);

        if (mRemainTimer != null) {
            mRemainTimer.cancel();
            mRemainTimer = null;
        }
        if (callTimerPerSeconds != null) {
            callTimerPerSeconds.clear();
            CallLog.d(TAG, "stopRemainTimer,callTimerPerSeconds.clear");
        }
    }

    /**
     * 通话时长回调方法
     */
    public interface ICallTimerPerSecond {
        void onPerSecond();
    }

    /**
     * 注册通话时间回调，该回调通话时长每秒会回调一次
     */
    public void regisiterICallTimerPerSecond(ICallTimerPerSecond callTimerPerSecond) {
        if (callTimerPerSeconds != null && callTimerPerSecond != null)
            callTimerPerSeconds.add(callTimerPerSecond);
    }

    /**
     * 解注通话时间回调
     */
    public void unregisiterICallTimerPerSecond(ICallTimerPerSecond callTimerPerSecond) {
        if (callTimerPerSeconds != null && callTimerPerSecond != null)
            callTimerPerSeconds.remove(callTimerPerSecond);
    }

    /**
     * 检测通话时间
     */
    private void checkChatTime(int chattime) {
        // Example: totalTime 600 and threshold 60 show the toast only at tick 540, because the
        // test is equality; the message uses 60/60 = 1 minute, in integer division.
        long remainTime = getInstance().totalTime - chattime;
        //剩余时间达到提示阈值时提示剩余时间不足
        if (remainTime > 0 && remainTime == TOAST_REMAIN_TIME) {
            CallLog.d(TAG, "checkChatTime,剩余时间不足:" + remainTime + "s.挂断通话");
            FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String onlineContactsDate = String.format(FunChatTeacherApplication.getInstance().getString(R.string.call_remain_time_not_enough), TOAST_REMAIN_TIME / 60);
                    ToastUtils.show(FunChatTeacherApplication.getInstance(), onlineContactsDate, 1);
                }
            });
        }
        if (getInstance().mCallCourse != null) {
            // Example: courseTime 1800 stops the timer at tick 1801; a courseTime of 0 or less
            // never stops it.
            if (getInstance().mCallCourse.courseTime > 0 && chattime > getInstance().mCallCourse.courseTime) {
                stopRemainTimer();
            }
        }
    }

    /**
     * Number of timer ticks since the last start, one per second.
     */
    public long getCallDuration() {
        return chatTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

}
