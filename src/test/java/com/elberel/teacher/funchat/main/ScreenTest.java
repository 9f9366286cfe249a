package com.elberel.teacher.funchat.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elberel.teacher.funchat.AppTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvonor.publicutils.security.Md5Encode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * App tests that open screens: each screen opened here is destroyed after the test, so that no
 * screen of an earlier test still listens to the app's singletons.
 */
public abstract class ScreenTest extends AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    protected static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** Registers a new tutor from outside the app and logs it in there, answering that token. */
    protected static String registerElsewhere(String email, String password) throws Exception {
        post("/teacher/regist?email=" + enc(email) + "&first_name=Nora&last_name=Lane&password="
                + Md5Encode.encrypt(password), "test-device");
        return logInElsewhere(email, password);
    }

    /** Logs a tutor in on another device, answering that token; the app's next login ends that session. */
    protected static String logInElsewhere(String email, String password) throws Exception {
        JsonObject login = JsonParser.parseString(post("/teacher/login?email=" + enc(email) + "&password="
                + Md5Encode.encrypt(password), "test-device")).getAsJsonObject();
        return login.getAsJsonObject("data").get("token").getAsString();
    }

    /** A finger down and up on a view. */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen of this type that the activity started (skipping others, such as the permission screen), or null. */
    protected static ShadowActivity.IntentForResult started(Activity a, Class<?> type) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && type.getName().equals(i.intent.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The latest shown dialog of a type, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        return null;
    }
}
