/*
 * Drives the More screen and the QPY link screen with Robolectric, using ScreenTest's helpers to
 * log in, open screens, tap views, wait and query the backend. One test reaches More from the main
 * screen, logs out and checks both the app and the server. Another clicks each More row and checks
 * the activity, market link or service it starts. The QPY test sends a wrong code and then the
 * real code, and checks the result on screen, in Prefs, on the server and after a new login.
 */
package com.elberel.teacher.funchat.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.help.HelpActivity;
import com.elberel.teacher.funchat.service.UploadLogService;
import com.elberel.teacher.funchat.setting.AboutUsActivity;
import com.elberel.teacher.funchat.setting.MessageSettigsActivity;
import com.elberel.teacher.funchat.setting.ModifyPsdActivity;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.ScreenTest;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.SimpleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The More screen with its logout, and linking a QPY account. */
public class MoreTest extends ScreenTest {

    @Test
    public void logoutFromMoreEndsTheSessionAndReturnsToLogin() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // The token is kept from before logout so that the last check can show the server refuses
        // it, not only that the app dropped it.
        String token = Prefs.getInstance().getAccessToken();
        MainActivity main = open(MainActivity.class, MainActivity.createtIntent(app));
        main.findViewById(R.id.btnLeft).performClick();
        tap(main.findViewById(R.id.ryt_more));
        // More is started for a result, and that result is later handed back to main by hand.
        // Keeping the IntentForResult lets the test pass it back with the same intent.
        ShadowActivity.IntentForResult toMore = shadowOf(main).getNextStartedActivityForResult();
        MoreActivity more = open(MoreActivity.class, toMore.intent);

        more.findViewById(R.id.settings_logout).performClick();
        SimpleDialog confirm = shown(SimpleDialog.class);
        assertEquals(more.getString(R.string.sure_to_exit), ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        // Confirming logout empties the stored token, starts LoginActivity and finishes More.
        assertEquals("", Prefs.getInstance().getAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted(more).getComponent().getClassName());
        assertTrue(more.isFinishing());
        // The success toast comes after an asynchronous server call, so it is polled with await
        // rather than checked at once.
        await(() -> more.getString(R.string.logout_success).equals(ShadowToast.getTextOfLatestToast()));
        // The old token now gets code 401 from /teacher/show, so the session ended on the server
        // as well.
        assertEquals(401, call("/teacher/show", token).getAsJsonObject("error_response").get("code").getAsInt());

        // Robolectric does not deliver activity results itself. Main is only seen finishing after
        // More's result code is handed back here.
        shadowOf(main).receiveResult(toMore.intent, shadowOf(more).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreRowsOpenTheirScreens() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        MoreActivity more = open(MoreActivity.class);
        assertEquals(View.GONE, more.findViewById(R.id.more_link_qupeiyin).getVisibility());   // QPY is for Chinese tutors
        // Each pair is a row's view id and the activity class its click must start. nextStarted
        // takes one started intent per click, so the rows are checked in order.
        Object[][] rows = {{R.id.settings_modify_psd, ModifyPsdActivity.class}, {R.id.settings_msg_notice, MessageSettigsActivity.class},
                {R.id.help, HelpActivity.class}, {R.id.settings_about, AboutUsActivity.class}};
        for (Object[] row : rows) {
            more.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(more).getComponent().getClassName());
        }
        more.findViewById(R.id.settings_good_comment).performClick();
        // The rating row starts a market: URI built from this app's own package name, not one of
        // the app's screens.
        assertEquals("market://details?id=" + more.getPackageName(), nextStarted(more).getDataString());
        // Drains the services the app started when it launched, so that the next
        // getNextStartedService call returns the one started by the upload-log click.
        while (shadowOf(more).getNextStartedService() != null) {
            // the app's own services at start
        }
        more.findViewById(R.id.settings_upload_log).performClick();
        assertEquals(UploadLogService.class.getName(), shadowOf(more).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aTutorLinksAQpyAccountWithTheTextedCode() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        LinkQPYAccountActivity link = open(LinkQPYAccountActivity.class);
        TextView phone = (TextView) link.findViewById(R.id.username), code = (TextView) link.findViewById(R.id.password);
        Button getCode = (Button) link.findViewById(R.id.getCode);
        phone.setText("13900001111");
        getCode.performClick();
        await(() -> getCode.getText().toString().endsWith("s）"));   // the countdown starts once the code is sent

        // A made-up code must fail with the server's toast and leave the confirm button visible so
        // the tutor can try again.
        code.setText("000000");
        link.findViewById(R.id.confirm).performClick();
        await(() -> "The verification code is wrong or expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, link.findViewById(R.id.confirm).getVisibility());

        // The msg from a code request contains the six-digit code. The regex keeps the first run
        // of six digits, so "Code 123456 sent" becomes "123456".
        String texted = call("/teacher/sendcode?mobile=13900001111").get("msg").getAsString().replaceAll("\\D*(\\d{6}).*", "$1");
        code.setText(texted);
        link.findViewById(R.id.confirm).performClick();
        await(() -> "bind successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After binding, over_id shows the number, confirm is hidden, and the number is stored
        // both in Prefs and on the server profile.
        assertEquals("QPY Account 13900001111", ((TextView) link.findViewById(R.id.over_id)).getText().toString());
        assertEquals(View.GONE, link.findViewById(R.id.confirm).getVisibility());
        assertEquals("13900001111", Prefs.getInstance().getTeacherQpy());
        assertEquals("13900001111", call("/teacher/show").getAsJsonObject("data").get("mobile").getAsString());

        // The next login shows the same account.
        shadowOf(link).clearNextStartedActivities();
        // Logging in again reloads the tutor's data, so the fresh screen must read the linked
        // number back rather than keep it from the earlier screen.
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        LinkQPYAccountActivity again = open(LinkQPYAccountActivity.class);
        assertEquals("QPY Account 13900001111", ((TextView) again.findViewById(R.id.over_id)).getText().toString());
    }
}
