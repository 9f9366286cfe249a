/*
 * Checks how BaseTask subclasses report to an ILoadingFinish listener. Success delivers parsed
 * data, or the envelope's Result when there is no data; failure delivers a CError and, for some
 * codes, a toast or login dialog. Each test starts a task with request(false) and waits until the
 * Heard listener has recorded a callback. The tests change server and app state, such as a second
 * login of the same account, a replaced token or a stopped server.
 */
package com.elberel.teacher.funchat.net.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.net.entity.CommonData;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.net.task.FeedbackTask;
import com.elberel.teacher.funchat.net.task.GetBalanceTask;
import com.elberel.teacher.funchat.net.task.GetCommonDataTask;
import com.elberel.teacher.funchat.net.task.LoginTask;
import com.elberel.teacher.funchat.setting.AboutUsActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.welvonor.publicutils.security.Md5Encode;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseTask's rules for the backend's envelope and tokens, against the backend stand-in. */
public class BaseTaskTest extends AppTest {

    /** What a task's listener heard. */
    private static class Heard implements ILoadingFinish {
        /**
         * A test expects only one of success and failure to be set. done turns true once either is
         * set, which is the condition await polls.
         */
        Object success;
        CError failure;

        public void onLoadingSuccess(String taskName, Object result) {
            success = result;
        }

        public void onLoadingFail(String taskName, CError error) {
            failure = error;
        }

        boolean done() {
            return success != null || failure != null;
        }
    }

    /**
     * Each call uses a fresh Heard, so results from an earlier balance request cannot satisfy the
     * wait.
     */
    private Heard balance() {
        Heard heard = new Heard();
        new GetBalanceTask(heard, RuntimeEnvironment.getApplication()).request(false);
        await(heard::done);
        return heard;
    }

    @Test
    public void envelopeWithDataIsParsedAndWithoutDataGivesTheResult() {
        Heard common = new Heard();
        new GetCommonDataTask(common).request(false);
        await(common::done);
        // A positive server_time shows that the envelope's data was parsed into CommonData.
        assertTrue(((CommonData) common.success).server_time > 0);

        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Heard feedback = new Heard();
        new FeedbackTask("The lesson room froze", new ArrayList<>(), feedback, null).request(false);
        await(feedback::done);
        // The feedback answer carries no data, so the listener gets the Result itself with the
        // server's msg.
        assertEquals("Thank you for your feedback", ((Result) feedback.success).msg);
    }

    @Test
    public void aCodeOtherThanZeroFailsWithTheServersMessageInAToast() {
        Heard heard = new Heard();
        // The password is passed through Md5Encode as LoginTask takes it. A wrong one makes the
        // server answer with a nonzero code.
        new LoginTask(heard, DEMO_EMAIL, Md5Encode.encrypt("wrong password"), null).request(false);
        await(heard::done);
        assertNull(heard.success);
        assertNotEquals(0, heard.failure.getmErrorCode());
        // The failure toast shows the same text as the error description given to the listener.
        assertEquals(heard.failure.getmErrorDes(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestSentAgain() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // The stored token is replaced with one the server refuses. The balance request must still
        // succeed with no failure, leave a new token in Prefs, and work again when repeated.
        Prefs.getInstance().saveAccessToken("expired");
        Heard heard = balance();
        assertNull(heard.failure);
        assertNotEquals("expired", Prefs.getInstance().getAccessToken());
        assertTrue(balance().success != null);
    }

    @Test
    public void noLoginOrALoginElsewhereOpensTheLoginDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // A second login of the same account is sent through post with a different value as its
        // second argument, which makes the server reject the app's current token with 403.
        post("/teacher/login?email=" + DEMO_EMAIL + "&password=" + Md5Encode.encrypt(DEMO_PASSWORD), "another-phone");
        // An activity is set up before the request runs, and the login dialog is read from
        // ShadowAlertDialog right after it.
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertEquals(403, balance().failure.getmErrorCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.other_device_login),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button empties the token and starts LoginActivity; emptying
        // happens asynchronously, so it is awaited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> Prefs.getInstance().getAccessToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With no token stored, the next request fails with 402 and the not-logged-in dialog
        // instead of the other-device one.
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertEquals(402, balance().failure.getmErrorCode());
        assertEquals(app.getString(R.string.not_login),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aTransportFailureFailsWithTheRequestError() {
        // With the server stopped, the failure is HTTP_REQUEST_FAIL rather than a code from the
        // server's envelope.
        server.stop();
        Heard heard = new Heard();
        new GetCommonDataTask(heard).request(false);
        await(heard::done);
        assertEquals(CError.HTTP_REQUEST_FAIL, heard.failure.getmErrorCode());
    }
}
