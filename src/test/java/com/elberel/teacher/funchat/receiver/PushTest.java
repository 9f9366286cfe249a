/*
 * Drives the app's push receiver with the same broadcasts the push service sends, then checks
 * their effects on preferences, screens, services and notifications. Each broadcast is made
 * explicit to the app's package, and the main looper is drained so the receiver's work finishes
 * before any assertion. onTop fakes the running task and process importance, so the receiver can
 * tell a foreground app from a background one. The tests cover registration, header updates,
 * offline and logged-elsewhere pushes, and the one-notification-per-kind rule.
 */
package com.elberel.teacher.funchat.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.ScreenTest;
import com.elberel.teacher.funchat.more.MoreActivity;
import com.elberel.teacher.funchat.notify.Appointment_MSGActivity;
import com.elberel.teacher.funchat.notify.Notify_MSGActivity;
import com.elberel.teacher.funchat.service.JustTalkService;
import com.elberel.teacher.funchat.utils.Prefs;

import cn.jpush.android.api.JPushInterface;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The push service's broadcasts, as the manifest hands them to JPushMessageReceiver. */
public class PushTest extends ScreenTest {
    /**
     * The payload of an offline push. Its reason text becomes the notification body when the app
     * is in the background.
     */
    private static final String OFFLINE = "{\"is_online\":0,\"last_online_type\":1,\"reason\":\"Signed out by the server\"}";

    /**
     * setPackage makes the broadcast explicit, so it reaches the receiver declared in the
     * manifest. Idling the main looper then runs onReceive and anything it posts.
     */
    private void deliver(Intent i) {
        app.sendBroadcast(i.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the push's extra as JSON. data is spliced in unquoted, so callers must pass a JSON
     * value such as an object literal.
     */
    private void push(int type, String data) {
        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"data\":" + data + "}"));
    }

    /** Puts the activity on top of the app's task; null puts the app in the background. */
    private void onTop(Class<?> activity) {
        // Both the top task and the process importance are faked, so either way of checking the
        // foreground gives the same answer.
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity == null ? null : new ComponentName(app, activity);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = activity == null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    /**
     * Returns the notification posted under this id, or null if there is none.
     */
    private Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    /**
     * Reads the intent saved inside the notification's PendingIntent, which is the screen a tap
     * would open.
     */
    private static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void registrationSendsThePushIdToTheServer() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Clears the flag, so the wait below can only pass if this registration sets it again.
        Prefs.getInstance().saveIsJPushInfoSuccess(false);
        String id = JPushInterface.getRegistrationID(app);
        deliver(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra("cn.jpush.android.REGISTRATION_ID", id));
        // The flag is set once the server has accepted the id, and the stored id must match the
        // one delivered.
        await(Prefs.getInstance()::isJPushInfoSuccess);
        assertEquals(id, Prefs.getInstance().getJPushId());
    }

    @Test
    public void starAndTimePushesUpdateTheHeaderAndZeroMeansUnchanged() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = open(MainActivity.class, MainActivity.createtIntent(app));
        TextView star = (TextView) main.findViewById(R.id.tv_start), time = (TextView) main.findViewById(R.id.tv_time);
        String before = time.getText().toString();
        // A total_online of 0 leaves the time line as it was, while the star value is shown.
        push(6, "{\"star\":\"4.9\",\"total_online\":0}");
        assertEquals("4.9", star.getText().toString());
        assertEquals(before, time.getText().toString());
        // A star of "0" leaves the star alone. 3660 seconds is 1 hour and 60 seconds, shown as 1h
        // 1m.
        push(6, "{\"star\":\"0\",\"total_online\":3660}");
        assertEquals("4.9", star.getText().toString());
        assertEquals(main.getString(R.string.total_ours) + " 1h 1m", time.getText().toString());
    }

    @Test
    public void anOfflinePushMakesTheMainScreenCheckTheServer() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs.getInstance().setExamine(false);
        View online = open(MainActivity.class, MainActivity.createtIntent(app)).findViewById(R.id.btn_online);
        await(() -> online.getVisibility() == View.VISIBLE);
        online.performClick();
        await(online::isSelected);
        // Takes the tutor offline on the server behind the app's back, so only a server check can
        // reveal it.
        call("/teacher/setonline?is_online=0");
        // With the main screen on top, the push is handled in the foreground rather than as a
        // notification.
        onTop(MainActivity.class);
        push(10, OFFLINE);
        // The button follows the server's state once the screen has rechecked it.
        await(() -> !online.isSelected());
    }

    @Test
    public void anOfflinePushWhileAwayPostsANoticeThatOpensTheMainScreen() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        onTop(null);
        push(10, OFFLINE);
        assertEquals("Signed out by the server", text(posted(0x0140), Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(posted(0x0140)));
        // The flag leaves the online check pending until the app is next opened.
        assertTrue(Prefs.getInstance().needCheckOnlineState());
    }

    @Test
    public void aLoginElsewhereWhileAwayEndsThisOneOnReturn() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs.getInstance().setOnline(true);
        onTop(null);
        // A type 7 push carries no data. In the background it clears the online flag and stops the
        // call service.
        push(7, "{}");
        assertFalse(Prefs.getInstance().isOnline());
        assertEquals(JustTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // On return, the next screen shows a dialog; confirming it clears the token, starts login
        // and finishes the screen.
        MoreActivity more = open(MoreActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Prefs.getInstance().getAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
    }

    @Test
    public void eachKindOfNoticeKeepsOneNotificationThatOpensItsList() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // create_time is in seconds since the epoch; each call fills in its own content.
        String notice = "{\"content_type\":1,\"content\":\"%s\",\"create_time\":" + System.currentTimeMillis() / 1000 + "}";
        push(9, String.format(notice, "Team meeting on Friday"));
        push(12, String.format(notice, "Tom booked a lesson."));
        push(12, String.format(notice, "Lily booked a lesson."));
        // Two appointment pushes and one general notice leave two notifications, because the
        // second appointment replaces the first under the same id.
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals("Team meeting on Friday", text(posted(0x0101), Notification.EXTRA_TEXT));
        assertEquals(Notify_MSGActivity.class.getName(), opens(posted(0x0101)));
        assertEquals(app.getString(R.string.appointment_assistant), text(posted(0x0102), Notification.EXTRA_TITLE));
        // endsWith is used because the body may have text in front of the latest booking.
        assertTrue(text(posted(0x0102), Notification.EXTRA_TEXT).endsWith("Lily booked a lesson."));
        assertEquals(Appointment_MSGActivity.class.getName(), opens(posted(0x0102)));
    }

    @Test
    public void anAppointmentPushWhileTheNoticesScreenIsOpenStillPostsItsNotification() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Even with the notices screen on top, an appointment push posts a notification.
        onTop(Notify_MSGActivity.class);
        push(12, "{\"content_type\":1,\"content\":\"Tom booked a lesson.\",\"create_time\":" + System.currentTimeMillis() / 1000 + "}");
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertTrue(text(posted(0x0102), Notification.EXTRA_TEXT).endsWith("Tom booked a lesson."));
        assertEquals(Appointment_MSGActivity.class.getName(), opens(posted(0x0102)));
    }
}
