/*
 * Checks where the splash screen sends the tutor, what a successful email login stores, and how
 * registration reports an email that is already in use. Each splash is built with Robolectric, and
 * its started intent is read back from the application's shadow through nextStarted. The login
 * test checks Prefs and then clears the recorded starts, so the second splash's choice is the only
 * intent read.
 */
package com.elberel.teacher.funchat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, email login and registration. */
public class StartAndLoginTest extends AppTest {

    /**
     * The application shadow records starts from any activity, so nextStarted sees the splash's
     * intent without holding a reference to the splash.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWhenNotLoggedIn() {
        // An empty token is the logged-out state that sends the splash to the login screen.
        Prefs.getInstance().saveAccessToken("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginOpensMainAndSavesTheLoginThenSplashGoesStraightToMain() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs prefs = Prefs.getInstance();
        // Each of these values is written by the login; an empty string or a zero here would mean
        // that step did not store it.
        assertFalse(prefs.getAccessToken().isEmpty());
        assertNotEquals(0, prefs.getUCID());
        assertFalse(prefs.getRate().isEmpty());
        assertEquals(DEMO_EMAIL, prefs.getLoginAccount());
        // The push SDK announced the device when the app started, so the login sends its id.
        assertEquals(JPushInterface.getRegistrationID(app), FunChatTeacherApplication.getInstance().getJpushId());
        // The push registration is reported asynchronously, so the test polls for the flag instead
        // of asserting it at once.
        await(prefs::isJPushInfoSuccess);

        // Clearing drops the intents started during login, so the next read returns only the new
        // splash's choice.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registeringATakenEmailShowsTheServersError() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((TextView) sign.findViewById(R.id.email)).setText(DEMO_EMAIL);
        ((TextView) sign.findViewById(R.id.firstname)).setText("Nora");
        ((TextView) sign.findViewById(R.id.lastname)).setText("Lane");
        ((TextView) sign.findViewById(R.id.password)).setText("secret1");
        sign.findViewById(R.id.sign).performClick();
        // The toast carries the server's message text, and the form stays open so the user can
        // change the email.
        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
    }
}
