/*
 * Covers the settings screens end to end. Logging out from settings revokes the token on the
 * server and makes the main screen open login when it gets the result. Changing the password works
 * for a good current password, is refused by the server for a wrong one, and a digits-only new
 * password is stopped before any request. Message settings and the no-disturb start time are saved
 * and shown again on a new screen. The About screen swaps its name for the version on a tap.
 */
package com.elberel.teacher.funchat.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.ScreenTest;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Settings with its logout, changing the password, message settings, About. */
public class SettingsTest extends ScreenTest {

    @Test
    public void logoutFromSettingsMakesMainOpenLogin() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Keeps the token so the test can show below that the server no longer accepts it.
        String token = Prefs.getInstance().getAccessToken();
        MainActivity main = open(MainActivity.class, MainActivity.createtIntent(app));
        main.findViewById(R.id.ryt_settings).performClick();
        // Main opens settings for a result, and the same intent is used to open the settings
        // screen here.
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = open(SettingActivity.class, toSettings.intent);

        settings.findViewById(R.id.settings_logout).performClick();
        // Logout goes through a confirmation dialog before anything is cleared.
        shown(SimpleDialog.class).findViewById(R.id.confirm).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", Prefs.getInstance().getAccessToken());
        await(() -> settings.getString(R.string.logout_success).equals(ShadowToast.getTextOfLatestToast()));
        // The old token now gets a 401 from the server.
        assertEquals(401, call("/teacher/show", token).getAsJsonObject("error_response").get("code").getAsInt());

        // Feeding the result back to main is what makes it start login and finish.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Fills the current and new password fields and taps confirm. The screen is returned so
     * callers can check whether it finished.
     */
    private ModifyPsdActivity changePassword(String current, String next) {
        ModifyPsdActivity screen = open(ModifyPsdActivity.class);
        ((TextView) screen.findViewById(R.id.modify_password_old_ce)).setText(current);
        ((TextView) screen.findViewById(R.id.modify_password_new)).setText(next);
        screen.findViewById(R.id.modify_password_confirm_btn).performClick();
        return screen;
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        ModifyPsdActivity screen = changePassword(DEMO_PASSWORD, "river2024");
        await(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // The old password, MD5-encoded as the login request carries it, is now refused.
        assertTrue(post("/teacher/login?email=" + enc(DEMO_EMAIL) + "&password="
                + com.welvonor.publicutils.security.Md5Encode.encrypt(DEMO_PASSWORD), "test-device").contains("Wrong email or password"));
        // Succeeds only if the new password is accepted by the server.
        logInElsewhere(DEMO_EMAIL, "river2024");
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedByTheServer() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        ModifyPsdActivity screen = changePassword("nottheone", "river2024");
        await(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDigitsOnlyNewPasswordIsRefusedBeforeAsking() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // The toast is checked at once, without waiting, because this rule is enforced before any
        // request is sent.
        ModifyPsdActivity screen = changePassword(DEMO_PASSWORD, "20242024");
        assertEquals(screen.getString(R.string.kPasswordCannotDigitalOnly), ShadowToast.getTextOfLatestToast());
        // The old password still works, so nothing was changed on the server.
        logInElsewhere(DEMO_EMAIL, DEMO_PASSWORD);
    }

    @Test
    public void messageSettingsAreKeptAndShownAgain() {
        Prefs.getInstance().saveMsgVoiceOpen(true);
        Prefs.getInstance().saveNoDisturbModeOpen(false);
        MessageSettigsActivity screen = open(MessageSettigsActivity.class);
        View hours = screen.findViewById(R.id.settings_disturb_time_lay);
        // The hours row is hidden while no-disturb is off.
        assertEquals(View.GONE, hours.getVisibility());

        // Each click flips its switch: voice goes off and no-disturb comes on, which shows the
        // hours row.
        screen.findViewById(R.id.settings_voice_switch_btn).performClick();
        screen.findViewById(R.id.settings_disturb_switch_btn).performClick();
        assertEquals(View.VISIBLE, hours.getVisibility());
        screen.findViewById(R.id.settings_disturb_begin_time_lay).performClick();
        CustomDialogHelper picker = shown(CustomDialogHelper.class);
        // The wheel draws, is turned, and draws its reused rows again.
        WheelView hour = (WheelView) picker.findViewById(R.id.hour);
        // Drawing before and after turning the wheel makes it lay out rows and then draw reused
        // ones.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888));
        hour.draw(canvas);
        hour.setCurrentItem(10);
        hour.draw(canvas);
        ((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(30);
        ((WheelView) picker.findViewById(R.id.unit)).setCurrentItem(1);
        picker.findViewById(R.id.confirm).performClick();
        assertFalse(picker.isShowing());
        // Items 10, 30 and 1 on the hour, minute and unit wheels read back as 10:30 PM.
        assertEquals("10:30 PM", ((TextView) screen.findViewById(R.id.settings_time_begin)).getText().toString());

        // A new screen reads only the saved preferences, so matching values here prove they were
        // stored.
        MessageSettigsActivity again = open(MessageSettigsActivity.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_voice_switch_btn)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.settings_disturb_switch_btn)).isChecked());
        assertEquals("10:30 PM", ((TextView) again.findViewById(R.id.settings_time_begin)).getText().toString());
        assertFalse(Prefs.getInstance().isMsgVoiceOpen());
        assertTrue(Prefs.getInstance().isNoDisturbModeOpen());
    }

    @Test
    public void aboutShowsTheAppAndItsVersionOnATap() {
        AboutUsActivity about = open(AboutUsActivity.class);
        TextView name = (TextView) about.findViewById(R.id.tv_appname);
        assertTrue(name.getText().toString().startsWith("FunChat Teacher"));
        // A tap swaps the app name for the version.
        name.performClick();
        assertEquals("1.0", name.getText().toString());
    }
}
