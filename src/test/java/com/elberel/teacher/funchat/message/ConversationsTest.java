/*
 * Checks that the conversations list is built from the local database, merging a stored chat with
 * notices delivered through the push receiver, that it puts the newest rows first, and that each
 * row opens the right screen. push builds a push intent with a JSON extra, hands it straight to
 * JPushMessageReceiver, then idles the main looper so the receiver's posted work is done before
 * the next step. The Screens helpers find, read and tap list rows by their text.
 */
package com.elberel.teacher.funchat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.notify.Appointment_MSGActivity;
import com.elberel.teacher.funchat.notify.NotificationActivity;
import com.elberel.teacher.funchat.receiver.JPushMessageReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The conversations list, from the local database. */
public class ConversationsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * create_time is in whole seconds; in this test, type 9 notices open NotificationActivity and
     * type 12 notices open Appointment_MSGActivity.
     */
    private static void push(int type, String content) {
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type
                + ",\"data\":{\"content_type\":1,\"content\":\"" + content + "\",\"create_time\":" + System.currentTimeMillis() / 1000 + "}}");
        new JPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row that holds the text and returns the class name of the screen it started.
     */
    private String open(MessageGroupActivity a, ListView list, String rowText) {
        Screens.tapRow(list, Screens.rowWith(list, rowText));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void conversationsShowChatsAndNoticeGroupsNewestFirstAndOpenEach() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Clears the starts made during login, so only the row taps are read.
        shadowOf(app).clearNextStartedActivities();
        // A student's message as the chat stores it, then an appointment notice and a team notice.
        MessageDb m = MessageDbFactory.createFromTextMessageDb(1002, "py_1002_501002", "Tom", "See you tomorrow", "");
        m.setCreateTime(m.getCreateTime() - 2000);   // before the notices, which carry whole seconds
        DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(m);
        DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(m);
        push(12, "Tom booked a lesson with you.");
        push(9, "Team meeting on Friday");

        MessageGroupActivity a = Robolectric.buildActivity(MessageGroupActivity.class).setup().get();
        ListView list = Screens.list(a);
        // The list fills asynchronously, so the test waits for the chat row before checking the
        // order.
        await(() -> Screens.rowWith(list, "See you tomorrow") >= 0);
        // The team notice, pushed last, is row 0, and the appointment notice sits somewhere below
        // it.
        assertEquals(0, Screens.rowWith(list, "Team meeting on Friday"));
        assertTrue(Screens.rowWith(list, "Tom booked a lesson with you.") > 0);
        // The chat row shows the sender's name on its own line, ahead of the message.
        assertTrue(Screens.text(Screens.row(list, Screens.rowWith(list, "See you tomorrow"))).contains("Tom\n"));

        assertEquals(NotificationActivity.class.getName(), open(a, list, "Team meeting on Friday"));
        assertEquals(Appointment_MSGActivity.class.getName(), open(a, list, "Tom booked a lesson with you."));
        Screens.tapRow(list, Screens.rowWith(list, "See you tomorrow"));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the student's uid 1002 as chat_pear_uid.
        assertEquals(1002, chat.getIntExtra("chat_pear_uid", 0));

        push(9, "Rooms change next week");
        // A notice that arrives while the screen is open moves to the top without reopening the
        // screen.
        await(() -> Screens.rowWith(list, "Rooms change next week") == 0);
    }
}
