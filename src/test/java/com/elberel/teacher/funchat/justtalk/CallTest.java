/*
 * Plays the call server's part by posting local broadcasts like those of the calling SDK, then
 * drives the call screen the app opens in answer. The helpers here are shared with other call
 * tests: call builds the incoming-call info, serverSends delivers it, ring waits for the started
 * call screen and builds it, and record reads the single chat entry a call leaves. Tests check the
 * SDK's call state, the chat record, what opens next and the server's call list. Each test starts
 * logged in with no leftover call callback and with empty chats for uids 1001 to 1003, so exactly
 * one record can be expected.
 */
package com.elberel.teacher.funchat.justtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCall;
import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatDb;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.justtalk.mtc.CallActivity;
import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.elberel.teacher.funchat.main.PointerActivity;
import com.elberel.teacher.funchat.utils.Prefs;

import java.time.Duration;
import java.util.List;
import java.util.function.IntPredicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An incoming call from a student, answered, declined or rejected as busy, and its record. */
public class CallTest extends AppTest {

    /**
     * The test application, whose shadow holds the activities the call code starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logInWithPermissions() {
        // Grants storage and camera up front so the call screen needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        // Logs in and drops the main screen the login opened from the queue of started activities.
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // No call screen of an earlier test is still taking calls.
        MtcCallDelegate.setCallback(null, null);
        ChatDb.wipe(1001, 1002, 1003);
    }

    /** The call server announces a call from the student Lily (uid 1001), as the SDK does. */
    static void serverSends(String action, JSONObject info) {
        // The call info goes under extra_info as a JSON string; local broadcasts reach receivers
        // through the main looper, so callers idle it or await.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra("extra_info", info.toString()));
    }

    /**
     * Builds an audio-only incoming call, always shown as Lily, with the given SDK call id, the
     * room as the server's call id, the peer as username plus the peer string, and the user data
     * nested as a string. In these tests a py_ peer's record lands under app type 1 and an se_
     * peer's under app type 2.
     */
    static JSONObject call(int id, String room, String peer, JSONObject userData) throws Exception {
        return new JSONObject().put("MtcCallIdKey", id).put("MtcCallUserUriKey", "username:" + peer)
                .put("MtcCallDisplayNameKey", "Lily").put("MtcCallIsVideoKey", false).put("MtcCallServerCallIdKey", room)
                .put("MtcUserDataKey", userData.toString());
    }

    /** An incoming call opens the call screen, as the SDK's broadcast makes the app do. */
    static ActivityController<CallActivity> ring(JSONObject call) {
        Application app = RuntimeEnvironment.getApplication();
        serverSends("MtcCallIncomingNotification", call);
        // The call screen is started only once the broadcast has been handled, so the test waits
        // for it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    /**
     * Clicks the child of the incoming-call slide whose text matches the label, and fails if none
     * does; every child is read as a TextView.
     */
    static void tap(Activity a, String buttonText) {
        ViewGroup slide = (ViewGroup) a.findViewById(R.id.call_incoming_import);
        for (int i = 0; i < slide.getChildCount(); i++) {
            if (buttonText.equals(((TextView) slide.getChildAt(i)).getText().toString())) {
                slide.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + buttonText);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The one record in the chat with a student. */
    static MessageDb record(int appType, int uid) {
        // Asserts there is exactly one message, so any extra or missing record fails here.
        List<MessageDb> msgs = ChatDb.messages(appType, uid);
        assertEquals(1, msgs.size());
        return msgs.get(0);
    }

    /**
     * The first 50 calls on the server for the logged-in teacher.
     */
    private String calls() throws Exception {
        return post("/teacher/calls?page=1&page_size=50&token=" + Prefs.getInstance().getAccessToken(), "test");
    }

    @Test
    public void answerTalkAndHangUpLeavesARecordAndOpensTheReview() throws Exception {
        CallActivity a = ring(call(41, "room-41", "py_1001_501001", new JSONObject().put("peer_avatar", ""))).get();
        assertEquals("Lily", text(a, R.id.call_incoming_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.incoming_lay).getVisibility());
        // The app reports the call (callLog) and tells the server it connects (connectcall).
        await(() -> {
            try {
                // With (?s) the dots also match line breaks, so room-41 must be followed anywhere
                // later by call_status 1.
                return calls().matches("(?s).*\"room_id\":\"room-41\".*\"call_status\":1.*");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        tap(a, a.getString(R.string.incoming_answer));
        shadowOf(Looper.getMainLooper()).idle();
        // Answering moves the SDK call into state 3, and ending it below returns it to 0.
        assertEquals(3, MtcCall.Mtc_CallGetState(41));
        assertEquals(View.GONE, a.findViewById(R.id.incoming_lay).getVisibility());

        // Runs the clock past a minute, so the record's length starts with 1m.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        a.findViewById(R.id.call_menu_end).performClick();
        assertEquals(a.getString(R.string.call_my_ended), text(a, R.id.end_call_title));
        assertEquals(0, MtcCall.Mtc_CallGetState(41));
        // The end screen stays up briefly, and two more seconds are enough for it to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());

        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(PointerActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("room-41", review.getStringExtra("justid"));
        MessageDb record = record(1, 1001);
        // An answered call leaves a record of style 3 and state 9, with the call length as its
        // text.
        assertEquals(3, record.getStyle());
        assertEquals(9, record.getState());
        assertTrue(record.getContent(), record.getContent().startsWith("Call Duration  1m "));
        // The call service told the backend who called: the call is Lily's.
        com.google.gson.JsonObject row = call("/teacher/calls?page=1&page_size=1").getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("room-41", row.get("room_id").getAsString());
        assertEquals("Lily", row.get("nickname").getAsString());
    }

    @Test
    public void declineEndsAtOnceAsAMissedCallWithoutReview() throws Exception {
        CallActivity a = ring(call(42, "room-42", "se_1002_501002", new JSONObject())).get();
        tap(a, a.getString(R.string.incoming_decline));
        assertTrue(a.isFinishing());
        // Declining ends the SDK call at once, and no review screen follows.
        assertEquals(0, MtcCall.Mtc_CallGetState(42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        MessageDb record = record(2, 1002);
        // A declined call is recorded with state 10 as a missed call, under the student's own
        // chat.
        assertEquals(10, record.getState());
        assertEquals("Call Missed", record.getContent());
    }

    @Test
    public void aSecondCallDuringACallIsRejectedAsBusy() throws Exception {
        CallActivity a = ring(call(43, "room-43", "py_1001_501001", new JSONObject())).get();
        tap(a, a.getString(R.string.incoming_answer));
        JSONObject second = call(44, "room-44", "se_1002_501002", new JSONObject());
        // The second call arrives while call 43 is in progress.
        serverSends("MtcCallIncomingNotification", second);
        shadowOf(Looper.getMainLooper()).idle();
        // The second call is rejected (state 0) while the first stays in state 3, and no new
        // screen opens.
        assertEquals(0, MtcCall.Mtc_CallGetState(44));
        assertEquals(3, MtcCall.Mtc_CallGetState(43));
        assertFalse(a.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Ends call 43 and lets the end screen run out, so no call goes on into the next test.
        a.findViewById(R.id.call_menu_end).performClick();   // no call goes on into the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aStudentWhoCallsWhileAnotherRingsGetsTheMissedCallInTheirOwnChat() throws Exception {
        // Two calls arrive before any call screen exists.
        serverSends("MtcCallIncomingNotification", call(46, "room-46", "py_1001_501001", new JSONObject()));
        serverSends("MtcCallIncomingNotification", call(47, "room-47", "se_1002_501002", new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        // Both broadcasts start the call screen; the newest start is popped first and kept for
        // later.
        Intent second = shadowOf(app).getNextStartedActivity();   // the newest start comes first
        ActivityController<CallActivity> c = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Delivers the newer start to the screen built from the older one, as a single-top
        // activity would get it.
        c.newIntent(second);   // the second start reaches the ringing screen (single top)
        // True when the logged-in teacher has a chat group with the given student.
        IntPredicate hasChat = uid -> DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), uid) != null;
        await(() -> hasChat.test(1001) || hasChat.test(1002));   // the notice is written on a worker thread
        // The caller who was turned away, uid 1002, gets the missed call in their own chat, and
        // Lily's chat stays empty.
        assertEquals("Call Missed", record(2, 1002).getContent());
        assertTrue(ChatDb.messages(1, 1001).isEmpty());
        assertEquals(0, MtcCall.Mtc_CallGetState(47));
        // Declines Lily's ringing call to leave no call for the next test.
        tap(c.get(), c.get().getString(R.string.incoming_decline));
    }

    @Test
    public void whenTheStudentHangsUpBeforeTheAnswerTheScreenCloses() throws Exception {
        CallActivity a = ring(call(45, "room-45", "py_1003_501003", new JSONObject())).get();
        // The student ends the call with status code 1000 before it is answered.
        serverSends("MtcCallTermedNotification", new JSONObject().put("MtcCallIdKey", 45).put("MtcCallStatusCodeKey", 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The screen closes and the unanswered call is kept as missed in that student's chat.
        assertEquals("Call Missed", record(1, 1003).getContent());
    }
}
