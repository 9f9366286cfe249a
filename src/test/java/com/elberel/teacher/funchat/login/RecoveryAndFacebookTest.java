/*
 * Drives the login screen through Robolectric to check two paths: a Facebook login that ends
 * without signing in, and the password reset reached from the login screen's find-password link.
 * The reset tests share resetFromLogin, which opens the reset screen from the intent the login
 * screen started, fills in the email and submits. Each reset test then waits for a toast and
 * checks whether the screen finished. The successful reset captures standard output, pulls the
 * temporary password from the mailed text and logs in with it.
 */
package com.elberel.teacher.funchat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.main.ScreenTest;
import com.elberel.teacher.funchat.utils.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Facebook login (the sign-in stand-in cancels each login) and resetting the password. */
public class RecoveryAndFacebookTest extends ScreenTest {

    @Test
    public void aCancelledFacebookLoginLeavesTheTutorOnTheLoginScreen() {
        // Starting from an empty token lets the last assertion prove that the cancelled login
        // stored nothing.
        Prefs.getInstance().saveAccessToken("");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.rl_facebook_button).performClick();
        login.findViewById(R.id.fb_login_button).performClick();
        // Idling the main looper runs the login's posted callbacks before the test asserts that
        // nothing was started, toasted or saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(login));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", Prefs.getInstance().getAccessToken());
    }

    private ResetPasswordActivity resetFromLogin(String email) {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.findPwd).performClick();
        // Opens the reset screen with the exact intent the login screen started, so its extras
        // arrive as they would in the app.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, nextStarted(login));
        ((TextView) reset.findViewById(R.id.email)).setText(email);
        reset.findViewById(R.id.completion).performClick();
        return reset;
    }

    @Test
    public void aResetMailsATemporaryPasswordThatLogsIn() {
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));   // the stand-in's mail goes to its log
        ResetPasswordActivity reset;
        try {
            reset = resetFromLogin(DEMO_EMAIL);
            await(() -> reset.getString(R.string.reset_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restoring System.out in finally keeps later output on the console even when await
            // fails.
            System.setOut(out);
        }
        assertTrue(reset.isFinishing());
        // \w+ takes the word after "temporary password" up to the first non-word character, so
        // "temporary password ab12." yields "ab12".
        Matcher m = Pattern.compile("temporary password (\\w+)").matcher(mail.toString());
        assertTrue(m.find());
        // The captured word is used as the password for a real login.
        logIn(DEMO_EMAIL, m.group(1));
    }

    @Test
    public void anUnknownEmailIsReportedAndTheScreenStays() {
        ResetPasswordActivity reset = resetFromLogin("nobody@example.com");
        await(() -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));
        // For an unknown email the screen stays open, so the tutor can correct the address.
        assertFalse(reset.isFinishing());
    }
}
