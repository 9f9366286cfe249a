/*
 * Walks the onboarding screens against the server and checks what each one saves through shown and
 * show, and which screen it starts next. The screens are profile completion, platform choice, the
 * tag and preference pagers, tag editing from the profile, and the invite screen. page finds a
 * pager page by its title text and choose taps list rows by index, so the notes beside those calls
 * name the entries those indexes select.
 */
package com.elberel.teacher.funchat.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.Profile.Tags.TagActivity;
import com.elberel.teacher.funchat.Profile.Tags.TagsEditActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Complete profile, choose platform, tags, preferences, invite a tutor. */
public class OnboardingTest extends ProfileTest {

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The page of a pager of tag or preference groups that shows title. */
    private static View page(Activity a, int pager, String title) {
        // Waits until the pager has at least one child, then scans the children that exist for a
        // tv_title equal to title; a missing page fails the test.
        ViewGroup g = (ViewGroup) a.findViewById(pager);
        await(() -> g.getChildCount() > 0);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = (TextView) g.getChildAt(i).findViewById(R.id.tv_title);
            if (title.equals(t.getText().toString())) return g.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    private static void choose(View page, int... rows) {
        for (int r : rows) ((ListView) page.findViewById(R.id.listview_perfe)).performItemClick(null, r, 0);
    }

    @Test
    public void aNewTutorCompletesAvatarRegionAndLanguagesThenRecordsTheVideo() throws Exception {
        // Registration takes the password as lowercase hex MD5, zero-padded to 32 digits because
        // BigInteger drops leading zeros; the login screen then gets the plain password.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secret1".getBytes("UTF-8"))));
        post("/teacher/regist?email=new.tutor@example.com&first_name=Nia&last_name=Cole&password=" + md5, "web");
        logIn("new.tutor@example.com", "secret1");
        // Granted up front so that the camera and storage checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        allowCrop();
        // The languages and country saved locally at login become the screen's starting values.
        UserInfoDb db = DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(Prefs.getInstance().getLoginUID());
        ProfileCompleteActivity c = open(ProfileCompleteActivity.class,
                ProfileCompleteActivity.createIntent(RuntimeEnvironment.getApplication(), db.getLanguageList(), db.getCountry()));
        // Waits on the clock alone for 500 ms while the looper runs, because nothing visible marks
        // the end of the wait.
        long end = System.currentTimeMillis() + 500;   // the upload token
        await(() -> System.currentTimeMillis() > end);

        tap(c, R.id.btn_next);
        // Each tap of next names the first missing field, in the order avatar, region, language.
        awaitToast(string(R.string.please_add_avatar));
        tap(c, R.id.iv_add_photo);
        inDialog(R.id.choose_pic_btn).performClick();
        pick(c, image("me.png"));
        crop(c);
        await(() -> !Prefs.getInstance().getAvatar().isEmpty());

        tap(c, R.id.btn_next);
        awaitToast(string(R.string.please_set_your_region));
        tap(c, R.id.tv_add_region);
        SelectCountryActivity s = next(c, SelectCountryActivity.class);
        ListView list = (ListView) s.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // CA's position in the list isn't fixed, so the adapter is scanned for it; without a CA
        // entry the scan would run past the end and throw.
        int at = 0;
        while (!"CA".equals(((Country) list.getAdapter().getItem(at)).code)) at++;
        list.performItemClick(null, at, 0);
        await(s::isFinishing);
        // Hands the country screen's result back to the completion screen, which then shows
        // Canada.
        back(c, s);
        assertEquals("Canada", ((TextView) c.findViewById(R.id.tv_show_region)).getText().toString());

        tap(c, R.id.btn_next);
        awaitToast(string(R.string.please_choose_your_language));
        tap(c, R.id.tv_add_spokenLanguage);
        SelectSpokenLanguageActivity l = next(c, SelectSpokenLanguageActivity.class);
        // The same clock-only 500 ms wait as above, before a language is added.
        long end2 = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end2);
        tap(l, R.id.add_language);
        inDialog(R.id.confirm).performClick();          // English, Native
        await(() -> ((ViewGroup) l.findViewById(R.id.container)).getChildCount() == 1);
        // The language screen is finished by hand, and its result is fed back to the completion
        // screen.
        l.finish();
        back(c, l);

        tap(c, R.id.btn_next);
        await(c::isFinishing);
        // With every field filled, next finishes the screen and starts the video screen with
        // ExamineVideo set.
        Intent video = shadowOf(c).getNextStartedActivity();
        assertEquals(ProfileVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("ExamineVideo", false));
        // The server now marks the profile complete, with country CA.
        assertEquals(1, show().getInt("is_complete"));
        assertEquals("CA", shown("country"));
    }

    @Test
    public void aPlatformMustBeChosenAndIsSaved() throws Exception {
        logInDemo();
        SelectorPlatformActivity s = open(SelectorPlatformActivity.class, intent(SelectorPlatformActivity.class));
        tap(s, R.id.btn_next);
        // Next with no platform chosen must refuse with this toast.
        awaitToast("Platform needs to be selected");
        tap(s, R.id.junior_plat);
        tap(s, R.id.btn_next);
        await(s::isFinishing);
        // The junior platform is saved as "2", and the next screen receives the teacher's country.
        assertEquals("2", shown("platform"));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ProfileCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("US", next.getStringExtra("country"));
    }

    @Test
    public void tagsArePickedGroupByGroupWithinEachGroupsLimit() throws Exception {
        logInDemo();
        TagActivity t = open(TagActivity.class, intent(TagActivity.class));
        View style = page(t, R.id.viewpager_perfe, "Teaching style");    // up to two; Patient is chosen
        choose(style, 1, 2);
        // Patient is already chosen, so row 1 fills the group's two places and row 2 is refused
        // with the limit toast.
        awaitToast(string(R.string.add_x_tags, "two"));
        style.findViewById(R.id.btn_next).performClick();
        View goodAt = page(t, R.id.viewpager_perfe, "Good at");
        choose(goodAt, 1);                                               // Business English off
        // With its only tag turned off, the group is empty and next stays disabled until row 0 is
        // chosen.
        assertFalse(goodAt.findViewById(R.id.btn_next).isEnabled());
        choose(goodAt, 0);
        goodAt.findViewById(R.id.btn_next).performClick();
        View accent = page(t, R.id.viewpager_perfe, "Accent");          // one only: the second replaces the first
        choose(accent, 0, 1);
        accent.findViewById(R.id.btn_next).performClick();
        await(t::isFinishing);
        assertEquals("11,12,21,32", shown("tch_tags"));
        // The server and the locally stored tags must hold the same joined list.
        assertEquals("11,12,21,32", Prefs.getInstance().getTags());
    }

    @Test
    public void backOnTheFirstTagPageLeavesTheTagPicker() throws Exception {
        logInDemo();
        TagActivity t = open(TagActivity.class, intent(TagActivity.class));
        page(t, R.id.viewpager_perfe, "Teaching style");
        t.onBackPressed();
        // Back on the first tag page must finish the activity instead of staying open.
        assertTrue("the tag picker stays open", t.isFinishing());
    }

    @Test
    public void afterTheScreenTurnsTheTagAndPreferencePagesShowTheirGroupsAgain() throws Exception {
        logInDemo();
        ActivityController<TagActivity> tags =
                Robolectric.buildActivity(TagActivity.class, intent(TagActivity.class)).setup();
        page(tags.get(), R.id.viewpager_perfe, "Teaching style");
        // recreate rebuilds the activity as a configuration change does, and the first group's
        // title must still be found on the new pager.
        page(tags.recreate().get(), R.id.viewpager_perfe, "Teaching style");
        ActivityController<PerfeActivity> preferences =
                Robolectric.buildActivity(PerfeActivity.class, intent(PerfeActivity.class)).setup();
        page(preferences.get(), R.id.viewpager_perfe, "Student age");
        page(preferences.recreate().get(), R.id.viewpager_perfe, "Student age");
    }

    @Test
    public void tagsEditedFromTheProfileAreSaved() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_teaching_tags);
        TagsEditActivity t = next(p, TagsEditActivity.class);
        ViewGroup content = (ViewGroup) t.findViewById(R.id.content);
        // The editor shows three groups once they have loaded.
        await(() -> content.getChildCount() == 3);
        ((ListView) content.getChildAt(2).findViewById(R.id.listview)).performItemClick(null, 2, 0);   // Australian
        save(t);
        await(t::isFinishing);
        back(p, t);
        // The row text and the server's tag list are checked separately after the edit.
        assertEquals("", rowText(p, R.id.userinfo_teaching_tags));
        assertEquals("11,22,33", shown("tch_tags"));
    }

    @Test
    public void preferencesAreChosenPageByPageAndSaved() throws Exception {
        int uid = logInDemo();
        PerfeActivity a = open(PerfeActivity.class, intent(PerfeActivity.class));
        View age = page(a, R.id.viewpager_perfe, "Student age");
        choose(age, 1);                                                  // Teens too
        age.findViewById(R.id.btn_next).performClick();
        View level = page(a, R.id.viewpager_perfe, "Student level");
        choose(level, 0, 2);                                             // Advanced instead of Beginner
        level.findViewById(R.id.btn_next).performClick();
        page(a, R.id.viewpager_perfe, "Topics").findViewById(R.id.btn_next).performClick();
        await(a::isFinishing);
        // The preference screen must return RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server's JSON array of strings and the local database list must hold the same four
        // ids in the same order.
        assertEquals("[\"101\",\"102\",\"203\",\"302\"]", show().getJSONArray("preferences").toString());
        assertEquals("[101, 102, 203, 302]",
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(uid).getPreferences().toString());
    }

    @Test
    public void theInviteShowsTheCodeAndItsQrAndSharesBySms() throws Exception {
        logInDemo();
        InviteTeacherActivity a = open(InviteTeacherActivity.class, intent(InviteTeacherActivity.class));
        TextView code = (TextView) a.findViewById(R.id.tv_invite_code);
        await(() -> "ANNA01".equals(code.getText().toString()));
        // Reads the QR bitmap's pixels and decodes them with ZXing's reader; the text must end
        // with the invite path and this code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(url, url.endsWith("/web/invite?code=ANNA01"));

        tap(a, R.id.sms_share);
        // With no activity able to take the SMS intent, the tap shows a toast instead of starting
        // anything.
        awaitToast(string(R.string.no_messaging));
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(sms);
        // Registers an activity for VIEW of the mms-sms type, so the second tap resolves and
        // starts it.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("vnd.android-dir/mms-sms");
        pm.addIntentFilterForActivity(sms, f);
        tap(a, R.id.sms_share);
        // The message body must end with a newline followed by the same URL the QR code holds.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").endsWith("\n" + url));
    }
}
