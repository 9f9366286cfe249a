/*
 * Exercises the main screen against the test server: approval checks that redirect an unapproved
 * tutor, the online button and its server state, the side menu rows, the guard that ends a call
 * when a lesson is near, and the update prompt. Most tests log in through the base class, open
 * MainActivity with its own factory intent, then poll with await because the screen's work
 * finishes asynchronously. Server state is prepared or read through call, and Prefs flags such as
 * examine and online are set before opening to choose which branch the screen takes. Tests that
 * change the default time zone or static call state restore them in finally blocks.
 */
package com.elberel.teacher.funchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.MyProfileActivity;
import com.elberel.teacher.funchat.Profile.ProfileCompleteActivity;
import com.elberel.teacher.funchat.Profile.ProfileVideoActivity;
import com.elberel.teacher.funchat.Profile.Tags.TagActivity;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.appointment.AppointmentActivity;
import com.elberel.teacher.funchat.course.MyCourseTabActivity;
import com.elberel.teacher.funchat.history.chat.ChatHistoryActivity;
import com.elberel.teacher.funchat.history.review.ReviewActivity;
import com.elberel.teacher.funchat.justtalk.mtc.CallControl;
import com.elberel.teacher.funchat.justtalk.mtc.FloatWindowService;
import com.elberel.teacher.funchat.message.MessageGroupActivity;
import com.elberel.teacher.funchat.more.MoreActivity;
import com.elberel.teacher.funchat.myearning.MyEarningActivity;
import com.elberel.teacher.funchat.rankings.RankingsActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.TimerManager;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The approval flow, going online and offline, the side menu, the appointment guard, the update check. */
public class MainScreenTest extends ScreenTest {

    private MainActivity main() {
        // Uses the activity's own factory intent so that any extras the screen expects are
        // present.
        return open(MainActivity.class, MainActivity.createtIntent(app));
    }

    private Button onlineButton(MainActivity main) {
        return (Button) main.findViewById(R.id.btn_online);
    }

    private int onlineOnServer() throws Exception {
        // Reads is_online from the server's data object, so the assertions check the server and
        // not only the button.
        return call("/teacher/gettchonline").getAsJsonObject("data").get("is_online").getAsInt();
    }

    /** The installed build is older than the server's current one (1). */
    private void installOutdatedBuild() {
        // Writing versionCode 0 into the shadow package info makes the installed build compare as
        // older at the next version check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
    }

    /**
     * Counts every SimpleDialog recorded as shown with the title "Update", not only the one open
     * now, so a test can see a second prompt appear after the first.
     */
    private int updatePrompts() {
        int n = 0;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof SimpleDialog && "Update".equals(((TextView) d.findViewById(R.id.title)).getText().toString())) n++;
        }
        return n;
    }

    // ---- approval flow ----

    @Test
    public void anIncompleteProfileIsSentToCompleteIt() throws Exception {
        // A freshly registered tutor has no country, language or avatar, so the profile counts as
        // incomplete.
        registerElsewhere("new.tutor@example.com", "secret1");
        logIn("new.tutor@example.com", "secret1");
        // examine set to false makes the screen treat the tutor as not yet approved, which runs
        // the approval checks.
        Prefs.getInstance().setExamine(false);
        MainActivity main = main();
        // started skips unrelated launches such as a permission screen, so the test polls until
        // the completion screen shows up.
        await(() -> started(main, ProfileCompleteActivity.class) != null);
        // While the tutor is unapproved the online button stays hidden.
        assertEquals(View.GONE, onlineButton(main).getVisibility());
    }

    @Test
    public void aCompleteProfileWithoutAVideoIsSentToRecordOne() throws Exception {
        String token = registerElsewhere("new.tutor@example.com", "secret1");
        // Adding a country, a language and an avatar is what lets is_complete answer code 0 below.
        call("/teacher/edit?country=US", token);
        call("/teacher/addlanguage?lang=1&level=1", token);
        call("/teacher/edit?avatar=" + enc(FunChatTeacherApplication.REQ_ADDR_PER + "/files/seed/teacher_1.png"), token);
        // Code 0 confirms the profile is complete before the app checks it, so the video is the
        // only thing left to send the tutor to.
        assertEquals(0, call("/teacher/is_complete", token).get("code").getAsInt());
        logIn("new.tutor@example.com", "secret1");
        Prefs.getInstance().setExamine(false);
        MainActivity main = main();
        // The one-element array lets the lambda keep the intent it finds; started consumes
        // intents, so the match must be saved when it is first seen.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        await(() -> (found[0] = started(main, ProfileVideoActivity.class)) != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = found[0];
        // The request code routes the video screen's result back to MainActivity.
        assertEquals(MainActivity.REQUEST_TO_PROFILEVIDEOACTIVITY, next.requestCode);
        assertTrue(next.intent.getBooleanExtra("ExamineVideo", false));
    }

    // ---- online and offline ----

    @Test
    public void anApprovedTutorGoesOnlineAndOffline() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs.getInstance().setExamine(false);
        MainActivity main = main();
        Button online = onlineButton(main);
        // The button appears only after the screen's checks finish.
        await(() -> online.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_check_waring).getVisibility());

        // The first click goes online, selecting the button and changing its label to offline; the
        // second click reverses both, and the server flag follows each click.
        online.performClick();
        await(online::isSelected);
        assertEquals(main.getString(R.string.offline), online.getText().toString());
        assertEquals(1, onlineOnServer());

        online.performClick();
        await(() -> !online.isSelected());
        assertEquals(main.getString(R.string.goto_online), online.getText().toString());
        assertEquals(0, onlineOnServer());
    }

    @Test
    public void aRestartWhileOnlineShowsTheServersOnlineState() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        call("/teacher/setonline?is_online=1");
        // Locally the flag says offline while the server says online, so a selected button can
        // only come from the server's state.
        Prefs.getInstance().setOnline(false);
        com.elberel.teacher.funchat.login.SplashActivity splash = open(com.elberel.teacher.funchat.login.SplashActivity.class);
        // Opens main with the intent the splash started, as after a real restart.
        MainActivity main = open(MainActivity.class, nextStarted(splash));
        await(onlineButton(main)::isSelected);
        assertEquals(main.getString(R.string.offline), onlineButton(main).getText().toString());
        assertEquals(1, onlineOnServer());
    }

    @Test
    public void aTutorWithoutTagsChoosesTagsBeforeGoingOnline() throws Exception {
        // Clearing tch_tags from another session leaves the tutor with no tags before the app's
        // own login.
        call("/teacher/edit?tch_tags=", logInElsewhere(DEMO_EMAIL, DEMO_PASSWORD));
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = main();
        await(() -> onlineButton(main).getVisibility() == View.VISIBLE);
        // Drops the intents started while opening, so the next read is the one caused by the
        // click.
        shadowOf(main).clearNextStartedActivities();
        onlineButton(main).performClick();
        // The tag screen opens instead of going online, and the server flag stays 0.
        assertEquals(TagActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(0, onlineOnServer());
    }

    @Test
    public void goingOnlineWithAnIncompleteProfileOffersToCompleteIt() throws Exception {
        String token = registerElsewhere("new.tutor@example.com", "secret1");
        // Giving the new tutor a tag gets past the tag check, so only the profile check can stop
        // going online.
        call("/teacher/edit?tch_tags=11", token);
        logIn("new.tutor@example.com", "secret1");
        Prefs.getInstance().setExamine(true);   // approved before, on this device
        MainActivity main = main();
        await(() -> onlineButton(main).getVisibility() == View.VISIBLE);
        onlineButton(main).performClick();
        await(() -> shown(SimpleDialog.class) != null);
        SimpleDialog dialog = shown(SimpleDialog.class);
        assertEquals(main.getString(R.string.complete_your_profile),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The dialog appears before any change: the button stays unselected and the server stays
        // offline.
        assertFalse(onlineButton(main).isSelected());
        assertEquals(0, onlineOnServer());

        shadowOf(main).clearNextStartedActivities();
        dialog.findViewById(R.id.confirm).performClick();
        Intent profile = nextStarted(main);
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen opens for the logged-in tutor's own id.
        assertEquals(Prefs.getInstance().getLoginUID(), profile.getIntExtra("userId", 0));
    }

    @Test
    public void anOutdatedBuildIsRefusedOnlineAndAskedToUpdate() throws Exception {
        installOutdatedBuild();
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = main();
        // Opening the screen already shows one update prompt, so the test waits for it before
        // clicking; the click must add a second one.
        await(() -> onlineButton(main).getVisibility() == View.VISIBLE && updatePrompts() == 1);
        onlineButton(main).performClick();
        await(() -> updatePrompts() == 2);
        assertEquals("Please update the app to go online", ShadowToast.getTextOfLatestToast());
        assertFalse(onlineButton(main).isSelected());
        assertEquals(0, onlineOnServer());
    }

    // ---- side menu ----

    @Test
    public void theSideMenuShowsTheTutorAndOpensEachScreen() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = main();
        // The expected name, rating and call time are the demo tutor's server data.
        assertEquals("Anna S", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("4.8", ((TextView) main.findViewById(R.id.tv_start)).getText().toString());
        // 83 minutes of calls: 25, 18 and 40.
        assertEquals(main.getString(R.string.total_ours) + " 1h 23m", ((TextView) main.findViewById(R.id.tv_time)).getText().toString());
        shadowOf(main).clearNextStartedActivities();

        // tap dispatches raw touch events, unlike performClick, so it is affected when the closed
        // menu blocks input.
        tap(main.findViewById(R.id.ryt_more));   // closed: the rows take no touches
        assertNull(nextStarted(main));

        // btnLeft opens the side menu, and after that each row's tap starts its screen.
        main.findViewById(R.id.btnLeft).performClick();
        // Each entry pairs a menu view id with the screen class its tap must start; the rows are
        // checked in this order.
        Object[][] rows = {{R.id.ryt_appointment, AppointmentActivity.class}, {R.id.ryt_courses, MyCourseTabActivity.class},
                {R.id.ryt_earnings, MyEarningActivity.class}, {R.id.ryt_chat_history, ChatHistoryActivity.class},
                {R.id.ryt_my_reviews, ReviewActivity.class}, {R.id.ryt_user_info, MyProfileActivity.class},
                {R.id.ryt_invite_a_tutor, com.elberel.teacher.funchat.Profile.InviteTeacherActivity.class},
                {R.id.ryt_more, MoreActivity.class}, {R.id.rankings, RankingsActivity.class}};
        for (Object[] row : rows) {
            tap(main.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        // The notification row is clicked directly and must open the message groups list.
        main.findViewById(R.id.ryt_notification).performClick();
        assertEquals(MessageGroupActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    // ---- appointment guard ----

    /** Runs the guard with the tutor in a call with peer, 31 s before today's booked lesson with Lily (uid 1001). */
    private MainActivity lessonStartsDuringACallWith(int peer) throws Exception {
        ZonedDateTime now = ZonedDateTime.now();
        if (now.getHour() >= 19) {   // the seeded lesson is at 20:00 today: keep it ahead, on the same date
            // The new zone shifts local time to noon on the same date: at 21:00 in UTC+2 the
            // offset becomes 2 - (21 - 12) = -7 hours, and the same instant reads 12:00.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(now.getOffset().getTotalSeconds() - (now.getHour() - 12) * 3600)));
        }
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Zero marks the app clock as unset, so the await below waits until the opened screen sets
        // a fresh time.
        TimerManager.getInstance().setNowTime(0);
        MainActivity main = main();
        await(() -> TimerManager.getInstance().getNowTime() > 0);
        long begin = 0;
        // Takes the begin time of the lesson with uid 1001 from the first day's list; begin stays
        // 0 if that lesson is not found.
        for (JsonElement e : call("/teacher/lesson_opened?days=1").getAsJsonObject("data").getAsJsonArray("total_lists")
                .get(0).getAsJsonObject().getAsJsonArray("lists")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("uid").getAsInt() == 1001) begin = a.get("lsn_begin_time").getAsLong();
        }
        // The peer and the float window are set before the clock moves, so the guard sees an
        // ongoing call when it runs.
        CallControl.getInstance().mPeerId = peer;
        FloatWindowService.sIsShow = true;   // the call runs in the float window
        // Clearing the toasts means the assertions see only a toast shown by the guard.
        ShadowToast.reset();
        // Moves the app clock to 31 seconds before the lesson begins.
        TimerManager.getInstance().setNowTime(begin - 31);
        return main;
    }

    @Test
    public void aLessonStartingEndsACallWithAnotherStudent() throws Exception {
        // The zone is saved because the helper may change it; finally restores it along with the
        // static call state, which would otherwise carry into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            lessonStartsDuringACallWith(1002);
            // The guard ends the other student's call, which closes the float window.
            await(() -> !FloatWindowService.sIsShow);
            assertEquals("Your next appointment starts soon.", ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
            CallControl.getInstance().mPeerId = 0;
            FloatWindowService.sIsShow = false;
        }
    }

    @Test
    public void aCallWithTheLessonsOwnStudentGoesOn() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            lessonStartsDuringACallWith(1001);
            // Waits 2.5 s of wall time to give the guard a chance to act, then checks that the
            // call is still shown and that no toast appeared.
            long end = System.currentTimeMillis() + 2500;
            await(() -> System.currentTimeMillis() > end);
            assertTrue(FloatWindowService.sIsShow);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
            CallControl.getInstance().mPeerId = 0;
            FloatWindowService.sIsShow = false;
        }
    }

    // ---- update check ----

    @Test
    public void anOutdatedBuildIsOfferedTheNewVersion() throws Exception {
        installOutdatedBuild();
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity main = main();
        // Opening the screen shows one prompt, and its content is the server's release note.
        await(() -> updatePrompts() == 1);
        SimpleDialog prompt = shown(SimpleDialog.class);
        assertEquals("First release.", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        prompt.findViewById(R.id.confirm).performClick();
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Confirming the prompt opens the download page with ACTION_VIEW.
        assertEquals(FunChatTeacherApplication.REQ_ADDR_PER + "/web/download", download.getDataString());
    }
}
