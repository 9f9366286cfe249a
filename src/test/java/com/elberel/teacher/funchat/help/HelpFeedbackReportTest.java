/*
 * Drives the help menu, feedback, student report and blocked-list screens end to end under
 * Robolectric, with the demo teacher logged in against the test server. Each test builds a screen,
 * acts on it only through the Screens helpers, and checks the started intents, toasts and
 * finishing state that follow. Results from one screen reach the next through receiveResult, as
 * the framework would deliver them. Tests that touch data first seed the local message tables or
 * ask the server directly, so each one sets up what it reads.
 */
package com.elberel.teacher.funchat.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.utils.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Help, feedback, reporting a student, and the blocked list. */
public class HelpFeedbackReportTest extends AppTest {
    /**
     * The test application, used for the cache directory, the shadow of started activities and the
     * intents the screens are built from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs in and then empties the queue of started activities, so the main screen the login
     * opened is not taken for one a later tap started.
     */
    private void logInDemo() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Pops the next started activity and returns its class name; each call consumes one queued
     * intent, so taps and checks must alternate in order.
     */
    private String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpOpensTheGuideFeedbackReportAndBlockedList() {
        // The help screen is built without a login, so its four entries need no session.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Screens.tap(help.findViewById(R.id.help_guide));
        Intent guide = shadowOf(help).getNextStartedActivity();
        // The guide entry starts the web view with the tutor guide address and the guide title as
        // extras.
        assertEquals(Server.HTML5_HELP_TUTOR_GUIDE, guide.getStringExtra(WebViewActivity.KEY_URL));
        assertEquals(help.getString(R.string.help_tutor_guide), guide.getStringExtra(WebViewActivity.KEY_TITLE));
        Screens.tap(help.findViewById(R.id.help_feedback_tv));
        assertEquals(FeedbackActivity.class.getName(), opened(help));
        Screens.tap(help.findViewById(R.id.help_report_tv));
        assertEquals(ReportActivity.class.getName(), opened(help));
        Screens.tap(help.findViewById(R.id.help_blocked_list));
        assertEquals(BlockedListActivity.class.getName(), opened(help));
    }

    @Test
    public void feedbackWithAPhotoUploadsItThenSendsAndCloses() throws Exception {
        logInDemo();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = f.findViewById(R.id.btn_submit);
        // Submit starts out not clickable, as the feedback text is still empty.
        assertFalse(submit.isClickable());
        ((EditText) f.findViewById(R.id.settings_feedback_et)).setText("The whiteboard froze");
        // The typed text is 20 characters long, and the counter is expected to read 380 after it.
        assertEquals("380", ((TextView) f.findViewById(R.id.tv_length)).getText().toString());

        GridView photos = (GridView) f.findViewById(R.id.feedback_gridView);
        // The grid is filled after setup, so the test waits until it holds its single starting
        // cell, which opens the picker.
        await(() -> photos.getChildCount() == 1);
        Screens.tap(photos.getChildAt(0).findViewById(R.id.report_photo));
        Intent picker = shadowOf(f).getNextStartedActivityForResult().intent;
        // The picker is asked for at most 4 images.
        assertEquals(4, picker.getIntExtra("max_count", 0));
        // Writes a real 8 by 8 PNG into the cache directory so the picked path points at an image
        // file that can be read and uploaded.
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(shot.getPath());
        // Hands the picker result back as the framework would, with the chosen paths in the
        // picked_image_list extra.
        shadowOf(f).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picked_image_list", picked));
        // With one photo picked, the grid grows to two cells.
        await(() -> photos.getChildCount() == 2);

        // Screens.tap asserts the control is enabled and clickable, so this also checks that
        // typing made submit live.
        Screens.tap(submit);
        // The upload and send run asynchronously, so the test waits for the screen to close before
        // reading the toast.
        await(f::isFinishing);
        assertEquals(f.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackIsRefusedOnTheSpot() {
        logInDemo();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.settings_feedback_et)).setText("x");
        ((EditText) f.findViewById(R.id.settings_feedback_et)).setText("   ");
        // Text was typed and then replaced with spaces only, and submit must be dead again, so
        // text of blanks alone counts as empty.
        assertFalse(f.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void aStudentChosenFromTheCallsIsReported() {
        logInDemo();
        // The report screen is opened with no student chosen yet.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, ReportActivity.createIntent(app)).setup().get();
        View send = report.findViewById(R.id.report);
        Screens.tap(report.findViewById(R.id.ll_choose_student));
        // Choosing a student opens the chooser for a result; its intent is reused to build the
        // chooser and to return its answer.
        Intent choose = shadowOf(report).getNextStartedActivityForResult().intent;
        ChooseAStudentActivity chooser = Robolectric.buildActivity(ChooseAStudentActivity.class, choose).setup().get();
        ListView calls = Screens.list(chooser);
        // The calls list loads from the server, so the test waits for its three rows.
        await(() -> Screens.rows(calls) == 3);
        Screens.tapRow(calls, 1);
        assertTrue(chooser.isFinishing());
        // Passes the chooser's result code and intent back to the report screen, as the framework
        // would on return.
        shadowOf(report).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Tom", ((TextView) report.findViewById(R.id.tv_nick_name)).getText().toString());
        // A student alone is not enough: send stays dead until a reason is typed.
        assertFalse(send.isClickable());

        ((EditText) report.findViewById(R.id.report_edittext)).setText("Rude during the lesson");
        Screens.tap(send);
        await(report::isFinishing);
        assertEquals(report.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStudentChosenFromTheMessagesIsReportedByTheirChatId() {
        logInDemo();
        // Seeds a text message from uid 1003 into the message table and the message group table,
        // so the Messages tab has a chat to list.
        MessageDb m = MessageDbFactory.createFromTextMessageDb(1003, "ql_1003_501003", "Mei", "Pay me directly", "");
        DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(m);
        DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(m);
        ChooseAStudentActivity chooser = Robolectric.buildActivity(ChooseAStudentActivity.class).setup().get();
        Screens.tap(chooser.findViewById(R.id.tv_messages));
        // The tag under which a FragmentPagerAdapter files the page at position 1, here the
        // Messages page.
        Fragment page = chooser.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        ListView chats = Screens.list(page.getView());
        // Rows are loaded in the background, so the test waits for the seeded text to appear
        // before tapping that row.
        await(() -> Screens.rowWith(chats, "Pay me directly") >= 0);
        Screens.tapRow(chats, Screens.rowWith(chats, "Pay me directly"));

        Intent chosen = shadowOf(chooser).getResultIntent();
        // A chat pick returns type 2 and the chat as a serializable ChatHistoryItem whose peer id
        // is the sender of the message.
        assertEquals(2, chosen.getIntExtra("type", 0));
        ChatHistoryItem item = (ChatHistoryItem) chosen.getSerializableExtra("ChatHistoryItem");
        assertEquals(m.getFromId(), item.getPeerId());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, ReportActivity.createIntent(app, item)).setup().get();
        // The report shows the chosen chat's message text in tv_chat_time.
        assertEquals("Pay me directly", ((TextView) report.findViewById(R.id.tv_chat_time)).getText().toString());
        ((EditText) report.findViewById(R.id.report_edittext)).setText("Asked to pay outside the app");
        Screens.tap(report.findViewById(R.id.report));
        await(report::isFinishing);
    }

    @Test
    public void afterTheScreenTurnsTheMessagesTabStillListsTheChats() {
        logInDemo();
        MessageDb m = MessageDbFactory.createFromTextMessageDb(1003, "ql_1003_501003", "Mei", "Pay me directly", "");
        // Only the group table is seeded here, and that alone is enough for the Messages tab to
        // list the chat.
        DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(m);
        // recreate() tears the chooser down and builds it again, as a screen rotation does.
        ChooseAStudentActivity chooser = Robolectric.buildActivity(ChooseAStudentActivity.class).setup().recreate().get();
        Screens.tap(chooser.findViewById(R.id.tv_messages));
        Fragment page = chooser.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        ListView chats = Screens.list(page.getView());
        await(() -> Screens.rowWith(chats, "Pay me directly") >= 0);
    }

    @Test
    public void aReportFromACallFindsTheStudentByTheCallServiceId() {
        logInDemo();
        // The report is opened from a call, known only by the call service's id, and the student
        // is looked up from it.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, ReportActivity.createIntent(app, "seed-2")).setup().get();
        TextView name = (TextView) report.findViewById(R.id.tv_nick_name);
        // The name arrives from a request, so the test waits for it rather than reading it at
        // once.
        await(() -> "Tom".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_show_student).getVisibility());
    }

    @Test
    public void unblockingAStudentTakesThemOffTheListAndTheServer() throws Exception {
        logInDemo();
        BlockedListActivity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        ListView list = Screens.list(blocked);
        // The blocked list loads from the server and holds one student for the demo account.
        await(() -> Screens.rows(list) == 1);
        View leo = Screens.row(list, 0);
        assertTrue(Screens.text(leo).contains("Leo"));
        Screens.tap(leo.findViewById(R.id.btn_unblock));
        await(() -> Screens.rows(list) == 0);
        assertEquals(blocked.getString(R.string.unblock_success), ShadowToast.getTextOfLatestToast());
        // Asks the server directly for the blocked list to check that the unblock reached it, not
        // only the screen.
        String left = post("/teacher/blockedlist?token=" + Prefs.getInstance().getAccessToken(), "test");
        assertTrue(left, left.contains("\"total\":0"));

        // A new blocked-list screen shows the empty-list text once it finds nothing to list.
        BlockedListActivity again = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        await(() -> Screens.text(again.getWindow().getDecorView()).contains(again.getString(R.string.no_blocked_list)));
    }
}
