/*
 * Drives an answered voice call into the mini chat and back out. A local broadcast shaped like the
 * call SDK's incoming notice starts the call screen, the answer button is found by its label and
 * tapped, and the message button opens the mini chat for a result. A text sent there is awaited in
 * ChatDb for peer 1001 and checked in the list, then a reply injected through ChatDb must appear
 * as the next row. The call is ended and the looper advanced before the JustTalkService started at
 * the top is destroyed in the finally block.
 */
package com.elberel.teacher.funchat.chatmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatDb;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.justtalk.mtc.CallActivity;
import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.elberel.teacher.funchat.service.JustTalkService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The mini chat that the message button of a call opens. */
public class MiniChatTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void duringACallTheMiniChatSendsAndShowsTexts() throws Exception {
        // Both permissions are granted up front, since Robolectric reports ungranted permissions
        // as denied.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Drops activities started during login so the peek below sees only the call screen.
        shadowOf(app).clearNextStartedActivities();
        MtcCallDelegate.setCallback(null, null);
        // Empties the chat with 1001 so the sent text is the only message when index 0 is read
        // below.
        ChatDb.wipe(1001);
        // The controller is kept so the finally block destroys the service even when an assertion
        // fails.
        ServiceController<JustTalkService> im = ChatDb.run(JustTalkService.class);
        try {
            // Lily calls, as the call SDK announces it, and the teacher answers.
            JSONObject call = new JSONObject().put("MtcCallIdKey", 61).put("MtcCallUserUriKey", "username:py_1001_501001")
                    .put("MtcCallDisplayNameKey", "Lily").put("MtcCallIsVideoKey", false).put("MtcCallServerCallIdKey", "room-61")
                    .put("MtcUserDataKey", "{}");
            // The call details travel as one JSON string in the extra_info extra.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MtcCallIncomingNotification").putExtra("extra_info", call.toString()));
            // The call screen is started asynchronously, so the test polls the started-activity
            // queue and then builds the activity from that same intent.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            CallActivity c = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ViewGroup buttons = (ViewGroup) c.findViewById(R.id.call_incoming_import);
            // Matches children by their label rather than position; every child is cast to
            // TextView, so a child of another type would throw here.
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (c.getString(R.string.incoming_answer).equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                    buttons.getChildAt(i).performClick();
                }
            }
            // Runs the work the answer posted to the main looper before the menu is used.
            shadowOf(Looper.getMainLooper()).idle();

            c.findViewById(R.id.call_menu_msg).performClick();
            // The message button starts the mini chat for a result; that intent is replayed into a
            // freshly built MiniChatActivity.
            Intent open = shadowOf(c).getNextStartedActivityForResult().intent;
            MiniChatActivity m = Robolectric.buildActivity(MiniChatActivity.class, open).setup().get();
            ((TextView) m.findViewById(R.id.msg_text_et)).setText("Can you hear me?");
            Screens.tap(m.findViewById(R.id.msg_send_btn));
            // Polls until conversation (1, 1001) holds a message whose state is 3.
            await(() -> !ChatDb.messages(1, 1001).isEmpty() && ChatDb.messages(1, 1001).get(0).getState() == 3);
            // The recipient is the caller's URI without its prefix: "username:py_1001_501001"
            // gives "py_1001_501001".
            assertEquals("py_1001_501001", ChatDb.messages(1, 1001).get(0).getToId());
            ListView list = Screens.list(m);
            assertEquals(0, Screens.rowWith(list, "Can you hear me?"));

            ChatDb.studentSays("py_1001_501001", "Lily", "Yes, loud and clear");
            // The reply lands at row 1, below the sent text at row 0.
            await(() -> Screens.rowWith(list, "Yes, loud and clear") == 1);

            m.findViewById(R.id.mini_finish_activity).performClick();
            assertTrue(m.isFinishing());
            c.findViewById(R.id.call_menu_end).performClick();   // no call goes on into the next test
            // Advances the main looper two seconds so work scheduled by ending the call runs
            // before the service is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        } finally {
            im.destroy();
        }
    }
}
