/*
 * Tests the chat screen against the local message database and the IM service. Before each test,
 * the conversations with students 1001 and 1002 are deleted and JustTalkService is run from the
 * start the app recorded; after each test the service is destroyed. Messages are typed and sent
 * through the screen, then checked by polling the newest stored MessageDb and its state. Incoming
 * texts are injected as the SDK's local broadcast through ChatDb.studentSays. Further tests cover
 * drafts kept across visits, the sensitive word filter, resending after a logout, loading older
 * pages by a pull-down gesture, and blocking through BlockHelper.
 */
package com.elberel.teacher.funchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCli;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.course.ScreenTest;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.service.JustTalkService;
import com.elberel.teacher.funchat.service.SensitiveWordService;
import com.elberel.teacher.funchat.utils.Prefs;
import com.fz.lib.sensitiveword.SensitiveWordFilter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Chatting with a student over the call SDK's IM, and blocking one. */
public class ChatTest extends ScreenTest {
    /**
     * Built before each test from the intent the app recorded, and destroyed after it.
     */
    private ServiceController<JustTalkService> im;

    @Before
    public void imRuns() {
        // Cleared first so that last() and the message counts see only this test's messages.
        ChatDb.wipe(1001, 1002);
        im = ChatDb.run(JustTalkService.class);   // started at login; it hears the SDK's IM broadcasts
    }

    @After
    public void imStops() {
        im.destroy();
    }

    /** As the reviews screen builds it (peer id known); appointments pass "" as the peer id. */
    private static Intent intent(int uid, String peerId, int appType) {
        // The last argument is 500000 plus the uid, e.g. 501001 for 1001, the same number that
        // appears at the end of peer ids such as py_1001_501001.
        return ChatActivity.createIntent(RuntimeEnvironment.getApplication(), uid, peerId, "Lily", "", appType, 500000 + uid);
    }

    private static ChatActivity lily() {
        return open(ChatActivity.class, intent(1001, "py_1001_501001", 1));
    }

    private static void send(Activity a, String text) {
        ((TextView) a.findViewById(R.id.msg_text_et)).setText(text);
        Screens.tap(a.findViewById(R.id.msg_send_btn));
    }

    /**
     * messages returns oldest first, so the last entry is the newest. Returns null when nothing is
     * stored.
     */
    private static MessageDb last(int appType, int uid) {
        List<MessageDb> all = ChatDb.messages(appType, uid);
        return all == null || all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Polls until the newest message reaches the given state, then returns it. The tests wait for
     * 3 after a normal send and for 4 after a send while logged out.
     */
    private static MessageDb awaitState(int appType, int uid, int state) {
        await(() -> last(appType, uid) != null && last(appType, uid).getState() == state);
        return last(appType, uid);
    }

    /**
     * The unsent text stored for peer 1001 under app type 1, or null when none is stored.
     */
    private static MessageDb draft() {
        return DataBaseHelperManager.getInstance().getUserMsgDbHelper().getEditMsg(Prefs.getInstance().getLoginUID(), 1, 1001);
    }

    @Test
    public void aTextIsSentStoredAndShownAndTheStudentsReplyArrives() throws Exception {
        ChatActivity a = lily();
        send(a, "Hello Lily");
        MessageDb sent = awaitState(1, 1001, 3);
        assertEquals("Hello Lily", sent.getContent());
        assertEquals("py_1001_501001", sent.getToId());
        ListView list = Screens.list(a);
        // Row 0 is the sent message, and its state mark stays hidden.
        assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.msg_text_right_state).getVisibility());

        ChatDb.studentSays("py_1001_501001", "Lily", "Hi teacher!");
        // rowWith gives the index of the row holding the text; the reply must land in row 1, after
        // the sent text.
        await(() -> Screens.rowWith(list, "Hi teacher!") == 1);
        assertFalse(last(1, 1001).isSendMsg());
        assertEquals("Hi teacher!", last(1, 1001).getContent());
    }

    @Test
    public void withoutAPeerIdTheStudentIsLookedUpBeforeSending() {
        ChatActivity a = open(ChatActivity.class, intent(1002, "", 2));
        send(a, "See you at eight");
        // The intent had an empty peer id and app type 2, and the stored record is read under app
        // type 0.
        assertEquals("ql_1002_501002", awaitState(0, 1002, 3).getToId());   // from /teacher/getstuucid
    }

    @Test
    public void anUnsentTextIsKeptAsADraftForTheNextVisit() {
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent(1001, "py_1001_501001", 1)).setup();
        ((TextView) first.get().findViewById(R.id.msg_text_et)).setText("Half a thought");
        // Tearing the screen down saves the draft, so the test polls the database for it.
        first.pause().stop().destroy();   // saved on a thread of its own
        await(() -> draft() != null);
        ChatActivity again = lily();
        await(() -> "Half a thought".equals(((TextView) again.findViewById(R.id.msg_text_et)).getText().toString()));
        send(again, "Half a thought, done");
        assertEquals("Half a thought, done", awaitState(1, 1001, 3).getContent());
        // Sending the text removes the stored draft.
        assertNull(draft());
    }

    @Test
    public void aTextWithASensitiveWordIsRefused() {
        ChatDb.run(SensitiveWordService.class);   // started with the app; loads the server's list
        // The filter's word list is filled by the service; polling until badword is known makes
        // sure the list is loaded before the send.
        await(() -> SensitiveWordFilter.getInstance().checkSensitiveWord("badword"));
        ChatActivity a = lily();
        send(a, "Just Pay Me Directly, ok?");
        // Runs any posted main-thread work so that a send, if one had started, would already show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Just Pay Me Directly, ok?", ((TextView) a.findViewById(R.id.msg_text_et)).getText().toString());
        assertEquals(0, Screens.rows(Screens.list(a)));
        assertNull(last(1, 1001));   // nothing stored
    }

    @Test
    public void aTextThatFailsShowsAResendMarkWhichSendsItAgain() {
        ChatActivity a = lily();
        // After the logout from the call SDK, the next send ends in state 4 with the resend mark
        // visible.
        CyvabexLoginControl.getInstance().logout();   // the teacher went offline
        shadowOf(Looper.getMainLooper()).idle();
        send(a, "Are you there?");
        awaitState(1, 1001, 4);
        ListView list = Screens.list(a);
        View failed = Screens.row(list, 0).findViewById(R.id.msg_text_right_state);
        assertEquals(View.VISIBLE, failed.getVisibility());

        CyvabexLoginControl.getInstance().login(CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance().getLoginUID(), Prefs.getInstance().getUCID()));
        // Waits for the SDK client state of 2 before clicking the resend mark.
        await(() -> MtcCli.Mtc_CliGetState() == 2);
        failed.performClick();
        assertEquals("Are you there?", awaitState(1, 1001, 3).getContent());
        // The resend updates the stored message in place instead of adding a second one.
        assertEquals(1, ChatDb.messages(1, 1001).size());
        assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.msg_text_right_state).getVisibility());
    }

    @Test
    public void pullingDownLoadsTheOlderPage() throws Exception {
        // 25 messages are stored directly; the 2 ms sleep keeps their ids distinct. Each create
        // time is shifted by i seconds, so msg 1 is the oldest and msg 25 the newest.
        for (int i = 1; i <= 25; i++) {
            Thread.sleep(2);   // a message's id holds the millisecond it was made in
            MessageDb m = MessageDbFactory.createFromTextMessageDb(1001, "py_1001_501001", "Lily", "msg " + i, "");
            m.setCreateTime(m.getCreateTime() - 100_000 + i * 1000);
            DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(m);
            DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(m);
        }
        ListView list = Screens.list(lily());
        // The first page holds the newest 20: msg 6 in row 0 through msg 25 in row 19.
        await(() -> Screens.rows(list) == 20);
        assertEquals(0, Screens.rowWith(list, "msg 6\n"));
        assertEquals(19, Screens.rowWith(list, "msg 25\n"));

        // With the list at its top, a touch dragged from y 10 down to 900 is the pull-down. The
        // five older messages then load above, which moves msg 6 to row 5.
        list.setSelection(0);   // scrolled up to the top, then pulled down
        shadowOf(Looper.getMainLooper()).idle();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 100; y <= 900; y += 100) list.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 900, 0));
        await(() -> Screens.rows(list) == 25);
        assertEquals(0, Screens.rowWith(list, "msg 1\n"));
        assertEquals(5, Screens.rowWith(list, "msg 6\n"));
    }

    @Test
    public void blockingAStudentReachesTheServerAndTheBlockCheck() {
        boolean[] blocked = {true};
        // The first check for student 1002 must report not blocked. After blocking from the chat's
        // menu, the same check must report blocked and the blocked_tip toast appears.
        BlockHelper.check(1002, 501002, 2, b -> blocked[0] = b);   // as appointments and reviews call it
        await(() -> !blocked[0]);

        ChatActivity a = open(ChatActivity.class, intent(1002, "se_1002_501002", 2));
        a.findViewById(R.id.actionbar_right_lay).performClick();
        dialog().findViewById(R.id.tv_block).performClick();
        confirm();
        // Blocking closes the chat with RESULT_OK.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        BlockHelper.check(1002, 501002, 2, b -> blocked[0] = b);
        await(() -> blocked[0]);
        awaitToast(a.getString(R.string.blocked_tip));
    }
}
