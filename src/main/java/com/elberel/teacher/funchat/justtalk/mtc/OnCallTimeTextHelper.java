/*
 * Writes the call timer into one or two TextViews using state from the CallControl singleton. The
 * public overloads wrap their views in a list for the private method. In COMMON mode, or when the
 * course has no time, it shows the elapsed call duration. Otherwise it counts down the course time
 * that is left, turns the text red within the last ALERT_TIME seconds, shows a toast when exactly
 * that much is left, and stops the remain timer at zero. getMMSS turns milliseconds into MM:SS, or
 * HH:MM:SS once an hour is reached.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.graphics.Color;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.CallLog;

import java.util.ArrayList;
import java.util.List;

public class OnCallTimeTextHelper {

    private static final String TAG = OnCallTimeTextHelper.class.getSimpleName();

    /**
     * In seconds, the same unit as the remaining time it is compared with.
     */
    private static final long ALERT_TIME = 60; // 默认一分钟提醒

    public static void showOnCallTime(TextView leftText, TextView rightText) {
        List<TextView> list = new ArrayList<>();
        list.add(leftText);
        list.add(rightText);
        showOnCallTime(list);
    }

    public static void showOnCallTime(TextView textView) {
        List<TextView> list = new ArrayList<>();
        list.add(textView);
        showOnCallTime(list);
    }

    private static void showOnCallTime(List<TextView> textViewList) {
        if (textViewList == null || textViewList.size() == 0) {
            CallLog.d(TAG, "showOnCallTime,param error.");
            return;
        }

        // Course length in the same unit as getCallDuration, which is multiplied by 1000 to give
        // milliseconds; a missing course counts as 0 and falls back to showing elapsed time.
        long totalMinSec = CallControl.getInstance().mCallCourse != null ?
                CallControl.getInstance().mCallCourse.courseTime : 0;
        if ((CallControl.getInstance().callMode == CallMode.COMMON)
                || (totalMinSec == 0)) {
            long cot = CallControl.getInstance().getCallDuration();
            CallLog.d(TAG, "showOnCallTime,callTimeDurationSec:" + cot);
            String timeStr = getMMSS(cot * 1000);
            CallLog.d(TAG, "showOenCallTime,timeStr:" + timeStr);
            for (TextView textView :
                    textViewList) {
                textView.setText(timeStr);
            }
        } else {
            // A negative course time returns early and leaves the text and colour as they were.
            if (CallControl.getInstance().mCallCourse == null || CallControl.getInstance().mCallCourse.courseTime < 0) {
                CallLog.d(TAG, "showOnCallTime,no callCourse..");
                return;
            }
            // getTotalTime is only checked and logged; when it is zero the views are not updated
            // at all.
            long totalTimeDurationSec = CallControl.getInstance().getTotalTime();
            if (totalTimeDurationSec == 0) {
                return;
            }
            CallLog.d(TAG, "showOnCallTime,totalTimeDurationSec:" + totalTimeDurationSec);
            long courseCallTime = CallControl.getInstance().mCallCourse.courseTime;
            CallLog.d(TAG, "showOnCallTime,courseCallTime:" + courseCallTime);
            long timeDurationSec = CallControl.getInstance().getCallDuration();
            long remainTime = courseCallTime - timeDurationSec;
            CallLog.d(TAG, "showOnCallTime,remainTime:" + remainTime);
            // Once the course time runs out the countdown timer is stopped, and the display is
            // held at 00:00 rather than going negative.
            if (remainTime <= 0) {
                CallControl.getInstance().stopRemainTimer();
                remainTime = 0;
            }
            if (remainTime <= ALERT_TIME) {
                for (TextView textView :
                        textViewList) {
                    textView.setTextColor(Color.RED);
                }
                // The toast fires only when remainTime equals 60 exactly, so it is skipped if
                // updates jump past that value and repeats if 60 is seen more than once.
                if (remainTime == ALERT_TIME) {
                    ToastUtils.show(FunChatTeacherApplication.getInstance(), FunChatTeacherApplication.getInstance().getString(R.string.call_course_less_then_min));
                }
            } else {
                for (TextView textView :
                        textViewList) {
                    textView.setTextColor(Color.WHITE);
                }
            }
            String timeStr = getMMSS(remainTime * 1000);
            CallLog.d(TAG, "showOnCallTime,timeStr:" + timeStr);
            for (TextView textView :
                    textViewList) {
                textView.setText(timeStr);
            }
        }
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, then 125,000 ms gives 2 minutes and 5 seconds, so the
     * result is "01:02:05"; 90,000 ms gives "01:30". Any part below a whole second is dropped.
     */
    public static String getMMSS(long milliSecond) {
        long hour = 0;
        hour = milliSecond / (1000 * 60 * 60);
        milliSecond = milliSecond % (1000 * 60 * 60);

        // Each early return builds the same zero-padded result as the full path, only skipping the
        // later divisions.
        if (milliSecond == 0) {
            if (hour > 0) {
                return formatTime(hour) + ":00:00";
            }
            return "00:00";
        }

        long minutes = milliSecond / (1000 * 60);
        milliSecond = milliSecond % (1000 * 60);
        if (milliSecond == 0) {
            if (hour > 0) {
                return formatTime(hour) + ":" + formatTime(minutes) + ":00";
            }
            return formatTime(minutes) + ":00";
        }
        long second = milliSecond / 1000;

        if (hour > 0) {
            return formatTime(hour) + ":" + formatTime(minutes) + ":" + formatTime(second);

        }

        return formatTime(minutes) + ":" + formatTime(second);
    }

    // 不足两位时补"0"
    private static String formatTime(long num) {
        // Numbers above 9 are printed as they are, so 100 hours shows as three digits.
        return num > 9 ? "" + num : "0" + num;
    }
}
