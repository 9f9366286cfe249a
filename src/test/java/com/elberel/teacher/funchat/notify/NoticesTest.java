/*
 * Tests the notification hub, the team notice and news lists, and the appointment notices by
 * mixing notices the server already holds with ones pushed through JPushMessageReceiver. push
 * builds the extras JSON the receiver parses and idles the main looper, so the screens have
 * updated before the assertions. logInDemo clears started activities and the unread counters, so
 * badge and intent checks start from nothing. The lists are read through the Screens helpers.
 */
package com.elberel.teacher.funchat.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.message.MessageGroupActivity;
import com.elberel.teacher.funchat.receiver.JPushMessageReceiver;
import com.elberel.teacher.funchat.utils.Prefs;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notification hub, the team notices and news, and the appointment notices. */
public class NoticesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void logInDemo() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Logging in starts activities of its own. They are cleared so that later
        // getNextStartedActivity calls return only what the screen under test started.
        shadowOf(app).clearNextStartedActivities();
        // Unread counters are reset so the hub's badge starts hidden.
        Prefs.getInstance().clearUnReadMsg(0);
        Prefs.getInstance().clearUnReadAppointment();
    }

    /** A notice as the push service hands it to the app: 9 a team notice, 12 an appointment notice. */
    static void push(int type, String content) {
        // The extras is a JSON string: type picks the kind of notice, and data holds content_type
        // 1, the text and create_time in seconds, from milliseconds divided by 1000.
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type
                + ",\"data\":{\"content_type\":1,\"content\":\"" + content + "\",\"create_time\":" + System.currentTimeMillis() / 1000 + "}}");
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
        // Idling the main looper runs what the receiver posted, so the badge or list has already
        // changed when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHubShowsTheNewsPictureAndTheUnreadCountAndOpensBothLists() {
        logInDemo();
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity hub = c.get();
        ImageView news = (ImageView) hub.findViewById(R.id.iv_ad);
        // The news picture loads asynchronously; the test waits until the ImageView has a
        // drawable.
        await(() -> news.getDrawable() != null);
        TextView badge = (TextView) hub.findViewById(R.id.niv_nice_count);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        push(9, "Holiday schedule is out");
        // One pushed team notice makes the badge visible with the count "1".
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // The team notice row opens Notify_MSGActivity with notifyType 1, and the news picture
        // opens it with notifyType 2.
        Screens.tap(hub.findViewById(R.id.ll_msg_nice));
        Intent notices = shadowOf(hub).getNextStartedActivity();
        assertEquals(Notify_MSGActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("notifyType", 0));
        // After a pause and resume, the hub shows the badge hidden again.
        c.pause().resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        Screens.tap(news);
        assertEquals(2, shadowOf(hub).getNextStartedActivity().getIntExtra("notifyType", 0));
    }

    @Test
    public void teamNoticesShowTheServersAndPushedNoticesAndTheNewestGoesToConversations() {
        logInDemo();
        Intent open = new Intent(app, Notify_MSGActivity.class).putExtra("notifyType", 1);
        ActivityController<Notify_MSGActivity> c = Robolectric.buildActivity(Notify_MSGActivity.class, open).setup();
        ListView list = Screens.list(c.get());
        // The server holds one team notice, so the list waits for exactly one row.
        await(() -> Screens.rows(list) == 1);
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Welcome to the tutor app."));

        push(9, "Lessons move to the new room");
        // The pushed notice is added on top of the open list without a reload. The unread count
        // read with key 1 stays 0 while the list is open.
        assertEquals(2, Screens.rows(list));
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Lessons move to the new room"));
        assertEquals(0, Prefs.getInstance().getUnReadCount(1));
        c.pause().stop();

        // The newest team notice must also appear among the conversation groups once that screen
        // loads.
        ListView groups = Screens.list(Robolectric.buildActivity(MessageGroupActivity.class).setup().get());
        await(() -> Screens.rowWith(groups, "Lessons move to the new room") >= 0);
    }

    @Test
    public void newsShowsPictureNoticesAndOpensTheirPage() {
        logInDemo();
        Intent open = new Intent(app, Notify_MSGActivity.class).putExtra("notifyType", 2);
        Notify_MSGActivity news = Robolectric.buildActivity(Notify_MSGActivity.class, open).setup().get();
        ListView list = Screens.list(news);
        await(() -> Screens.rows(list) == 1);
        assertTrue(Screens.text(Screens.row(list, 0)).contains("New courses"));

        Screens.tapRow(list, 0);
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Tapping a news row opens WebViewActivity with a page URL ending in that notice's id and
        // the team title.
        assertTrue(page.getStringExtra(WebViewActivity.KEY_URL).endsWith("/web/notice?id=2"));
        assertEquals(news.getString(R.string.nicetalk_team_up), page.getStringExtra(WebViewActivity.KEY_TITLE));
    }

    @Test
    public void appointmentNoticesShowTheServersAndPushedNotices() {
        logInDemo();
        Appointment_MSGActivity notices = Robolectric.buildActivity(Appointment_MSGActivity.class).setup().get();
        ListView list = Screens.list(notices);
        await(() -> Screens.rows(list) == 1);
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Lily booked a lesson with you."));

        push(12, "Tom booked a lesson with you.");
        assertEquals(2, Screens.rows(list));
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Tom booked a lesson with you."));
        // A pushed appointment notice joins the open list on top and leaves the unread appointment
        // count at 0.
        assertEquals(0, Prefs.getInstance().getUnReadAppointmentCount());
    }
}
