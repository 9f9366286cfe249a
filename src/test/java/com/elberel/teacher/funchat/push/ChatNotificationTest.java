/*
 * Checks how JustTalkService turns an incoming chat text into a notification, following the Prefs
 * message settings, the local time and whether the app is in front. Before each test, logging in
 * starts services. The setup picks JustTalkService's start intent, creates the service so it
 * listens, and marks the app as in the background. receive sends the local broadcast the chat SDK
 * would send, idles the looper and returns the first notification posted. at moves the default
 * time zone, and @After restores it and destroys the service.
 */
package com.elberel.teacher.funchat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.chat.ChatDb;
import com.elberel.teacher.funchat.service.JustTalkService;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A student's chat message notifies as the message settings say (quiet hours, sound, vibration). */
public class ChatNotificationTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<JustTalkService> service;

    @Before
    public void logInAndGoAway() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Stored chat for uid 1002 is wiped, so messages from an earlier test cannot change the
        // outcome.
        ChatDb.wipe(1002);
        Intent started;
        // Skips any other services logging in started, until the intent that starts
        // JustTalkService.
        while (!JustTalkService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        service = Robolectric.buildService(JustTalkService.class, started).create();   // it hears the chat SDK's messages
        inForeground(false);
    }

    @After
    public void stop() {
        service.destroy();
        TimeZone.setDefault(zone);
    }

    private void inForeground(boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Only one process, with the app's package, is reported. IMPORTANCE_CACHED counts as in
        // the background, and IMPORTANCE_FOREGROUND as open.
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Sets the clock's zone so that it is now hour:minute here. */
    private static void at(int hour, int minute) {
        // The number of minutes since UTC midnight, from 0 to 1439.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // The offset wraps to the range −720 to 719. For 23:30 (1410) at UTC 01:40 (100): 1410 −
        // 100 = 1310, then (1310 + 1440 + 720) % 1440 − 720 = −130, that is UTC−2:10. Adding 1440
        // first keeps Java's % from returning a negative value.
        long offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }

    /** Tom (uid 1002) sends a text, as the chat SDK hands it over; answers the notification it posted, or null. */
    private Notification receive(String text) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first means a null result shows this message posted nothing.
        nm.cancelAll();
        // The sender's uid "py_1002_501002" is what the chat intent's extras are derived from: uid
        // 1002 and ucid 501002.
        String data = new JSONObject().put("uid", "py_1002_501002").put("nickname", "Tom").put("avatar_name", "").put("msg_type", 1).toString();
        JSONObject info = new JSONObject().put("MtcImUserUriKey", "username:py_1002_501002").put("MtcImUserDataKey", data).put("MtcImTextKey", text);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MtcImTextDidReceiveNotification").putExtra("extra_info", info.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void aMessageWhileAwayPostsANotificationThatOpensTheChat() throws Exception {
        Prefs.getInstance().saveMsgVoiceOpen(true);
        Prefs.getInstance().saveMsgShockOpen(false);
        Notification n = receive("Are you free at six?");
        assertEquals("Tom", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Are you free at six?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With sound on and vibration off, defaults holds DEFAULT_SOUND alone.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        Intent chat = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1002, chat.getIntExtra("chat_pear_uid", 0));
        assertEquals("py_1002_501002", chat.getStringExtra("chat_pear_cyvabexId"));
        assertEquals(501002, chat.getIntExtra("chat_peer_ucid", 0));
    }

    @Test
    public void anOlderNotificationStillOpensTheChatWithItsOwnSender() throws Exception {
        Notification fromTom = receive("Are you free at six?");
        // A message from a second student arrives after the first notification. Tapping the first
        // one must still open the chat with its own sender, so each notification keeps its sender
        // in its intent.
        ChatDb.studentSays("py_1001_501001", "Lily", "Can we move my lesson?");
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the PendingIntent acts as the tap, and the chat it starts is read from the
        // application's started activities.
        fromTom.contentIntent.send();   // the tap on Tom's notification
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Tom", chat.getStringExtra("chat_pear_nickname"));
        assertEquals(1002, chat.getIntExtra("chat_pear_uid", 0));
    }

    @Test
    public void quietHoursAcrossMidnightHoldBackMessagesOnBothSidesOfIt() throws Exception {
        Prefs.getInstance().saveNoDisturbModeOpen(true);
        Prefs.getInstance().setNoDisturbBeginTime("10:00 PM");
        Prefs.getInstance().setNoDisturbEndTime("07:00 AM");
        // The quiet hours of 22:00 to 07:00 cross midnight. 23:30 and 06:30 fall inside them and
        // post nothing, while 07:30 lies outside and posts.
        at(23, 30);
        assertNull(receive("late"));
        at(6, 30);
        assertNull(receive("early"));
        at(7, 30);
        assertEquals("awake", receive("awake").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void soundAndVibrationFollowTheSettingsAndTheOpenAppOnlyVibrates() throws Exception {
        Prefs.getInstance().saveNoDisturbModeOpen(false);
        Prefs.getInstance().saveMsgVoiceOpen(false);
        Prefs.getInstance().saveMsgShockOpen(true);
        assertEquals(Notification.DEFAULT_VIBRATE, receive("one").defaults);
        Prefs.getInstance().saveMsgShockOpen(false);
        // With sound and vibration both off, defaults is 0.
        assertEquals(0, receive("two").defaults);
        Prefs.getInstance().saveMsgVoiceOpen(true);
        Prefs.getInstance().saveMsgShockOpen(true);
        // With the app in front and both sound and vibration on, the notification has
        // DEFAULT_VIBRATE only and no title.
        inForeground(true);
        Notification n = receive("three");
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
