/*
 * Covers what happens when a call screen is left: the call moves to a float window drawn over
 * other apps, or the overlay permission is asked for, and a course call opens the whiteboard. It
 * reuses the call helpers of CallTest to ring and answer, switches the overlay permission through
 * ShadowSettings, and reads float windows from the shadow window manager. Each test logs in,
 * clears the call callback and wipes Lily's chat, and the float window service is destroyed after
 * each test so no window carries over.
 */
package com.elberel.teacher.funchat.justtalk;

import static com.elberel.teacher.funchat.justtalk.CallTest.ring;
import static com.elberel.teacher.funchat.justtalk.CallTest.serverSends;
import static com.elberel.teacher.funchat.justtalk.CallTest.tap;
import static com.elberel.teacher.funchat.justtalk.CallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatDb;
import com.elberel.teacher.funchat.justtalk.jusdoodle.DoodleActivity;
import com.elberel.teacher.funchat.justtalk.mtc.CallActivity;
import com.elberel.teacher.funchat.justtalk.mtc.FloatWindowService;
import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.elberel.teacher.funchat.justtalk.mtc.PermisionActivity;
import com.elberel.teacher.funchat.main.PointerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window of a call, and the whiteboard of a course call. */
public class CourseCallTest extends AppTest {

    /**
     * The test application, source of the window manager, started activities and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logInWithPermissions() {
        // Grants storage and camera before the call screen is opened.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        MtcCallDelegate.setCallback(null, null);
        ChatDb.wipe(1001);
    }

    @After
    public void closeTheFloatWindow() {
        // Tears down the float window service after every test, so no window or call state carries
        // into the next.
        FloatWindowService.destroy(app);
    }

    /**
     * Waits for the next started activity and pops it, since several are started from delayed or
     * background steps.
     */
    private Intent nextActivity() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The float windows on screen. */
    private List<View> floatWindows() {
        // The shadow window manager lists every view added to it; a copy is filtered so only views
        // holding the float window's name field are kept.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> v.findViewById(R.id.call_float_window_name) == null);
        return views;
    }

    @Test
    public void leavingACallShowsTheFloatWindowWhoseTapBringsItBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<CallActivity> c = ring(CallTest.call(51, "room-51", "py_1001_501001", new JSONObject()));
        tap(c.get(), c.get().getString(R.string.incoming_answer));
        // Pausing and stopping the call screen is how leaving the call looks to the app.
        c.pause().stop();
        // The float window appears after a short delay, so the clock is run on 200 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(FloatWindowService.sIsShow);
        View window = floatWindows().get(0);
        assertEquals("Lily", ((TextView) window.findViewById(R.id.call_float_window_name)).getText().toString());

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a tap on the float window.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent back = nextActivity();
        // The tap starts the call screen with the float-window flag and the id of the ongoing
        // call.
        assertTrue(back.getBooleanExtra(CallActivity.EXTRA_FLOAT_WINDOW_CALL, false));
        assertEquals(51, back.getIntExtra("FloatCallId", 0));
        assertTrue(floatWindows().isEmpty());
        // Delivers that intent to the existing call screen and brings it back to the front, which
        // hides the float window.
        c.newIntent(back).restart().resume();
        assertTrue(!FloatWindowService.sIsShow && !c.get().isFinishing());
        // Ends the call and lets the end screen run out, so no call goes on into the next test.
        c.get().findViewById(R.id.call_menu_end).performClick();   // no call goes on into the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void withoutTheOverlayPermissionLeavingACallAsksForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<CallActivity> c = ring(CallTest.call(52, "room-52", "py_1001_501001", new JSONObject()));
        tap(c.get(), c.get().getString(R.string.incoming_answer));
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Without the permission no float window is added, and the permission screen is started
        // instead.
        assertTrue(floatWindows().isEmpty());
        assertEquals(PermisionActivity.class.getName(), nextActivity().getComponent().getClassName());
        c.get().findViewById(R.id.call_menu_end).performClick();   // no call goes on into the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aCourseCallOpensTheWhiteboardAndEndsFromTheFloatWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Course data rides in the call's user data: the lesson id, titles, course time and a
        // lesson zip served from the test server's address.
        JSONObject course = new JSONObject().put("peer_avatar", "").put("lsn_id", 101).put("course_title", "Phonics Starter")
                .put("lsn_title", "Letters A to E").put("courseTime", 25)
                .put("lsn_downloadurl", FunChatTeacherApplication.REQ_ADDR_PER + "/files/course/lesson_101.zip");
        ActivityController<CallActivity> c = ring(CallTest.call(53, "room-53", "py_1001_501001", course));
        assertEquals("Phonics Starter", text(c.get(), R.id.call_incoming_course_title));
        tap(c.get(), c.get().getString(R.string.incoming_answer));

        // Once the lesson is unpacked and the call connected, the whiteboard opens with its pages
        // and the call moves to the float window.
        Intent board = nextActivity();
        // Once the lesson is ready and the call connected, the whiteboard opens and the call
        // screen closes behind it.
        assertEquals(DoodleActivity.class.getName(), board.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        assertTrue(FloatWindowService.sIsShow);
        DoodleActivity d = Robolectric.buildActivity(DoodleActivity.class, board).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The lesson has four pages, and the board starts on the first.
        assertEquals("1/4", text(d, R.id.doodle_page));

        // The student turns the page, then the teacher turns the next one.
        serverSends("MtcCallStreamDataReceivedNotification", new JSONObject().put("MtcCallIdKey", 53)
                .put("MtcCallDataNameKey", "data_name_select").put("MtcCallDataValueKey", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The student's page choice arrives as stream data, and the value 1 shows as page 2 of 4.
        assertEquals("2/4", text(d, R.id.doodle_page));
        d.findViewById(R.id.doodle_next).performClick();
        assertEquals("3/4", text(d, R.id.doodle_page));

        // The student hangs up: the whiteboard closes, and the call screen comes back to end.
        Robolectric.buildService(FloatWindowService.class, shadowOf(app).getNextStartedService()).create();
        serverSends("MtcCallTermedNotification", new JSONObject().put("MtcCallIdKey", 53).put("MtcCallStatusCodeKey", 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing());
        Intent end = nextActivity();
        // After the hang-up the call screen is started again with callEnd set, only to show the
        // end.
        assertTrue(end.getBooleanExtra("callEnd", false));
        CallActivity e = Robolectric.buildActivity(CallActivity.class, end).setup().get();
        assertEquals(e.getString(R.string.call_peer_ended), text(e, R.id.end_call_title));
        // The end screen closes after a few seconds, and then the review for the room opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(e.isFinishing());
        Intent review = nextActivity();
        assertEquals(PointerActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("room-53", review.getStringExtra("justid"));
    }
}
