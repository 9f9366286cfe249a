/*
 * Tests the profile's edit screens with Robolectric. Each test opens MyProfileActivity and taps a
 * row through row(), which pauses 510 ms first, then takes the started editor with next(), types
 * or picks values, and saves through the action-bar button. It then checks the row's text after
 * back() has delivered the result, and the server's copy through show() or shown(). Validation
 * cases expect a toast, an editor that stays open, and a server value left unchanged. Timed waits
 * give screens that load data asynchronously time to become usable.
 */
package com.elberel.teacher.funchat.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.views.HeaderGridView;

import kankan.wheel.widget.WheelView;

/** One text field, education/work/contact, certificates, hourly price, region, spoken languages. */
public class ProfileEditTest extends ProfileTest {

    /**
     * setText goes through the field's TextWatchers, so any filtering or counting the screen
     * attaches runs as if the user had typed.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewNameIsSavedAndShownOnTheProfile() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_displayname_lay);
        EditInfoActivity e = next(p, EditInfoActivity.class);
        // The last-name field starts with the demo account's stored value.
        assertEquals("Smith", ((TextView) e.findViewById(R.id.userinfo_edit_text_1)).getText().toString());
        type(e, R.id.userinfo_edit_text, "ada");
        type(e, R.id.userinfo_edit_text_1, "lovelace");
        save(e);
        await(e::isFinishing);
        back(p, e);
        // The lower-case input is expected to come back capitalized, and the row shows the first
        // name with the last name's initial.
        assertEquals("Ada L", rowText(p, R.id.userinfo_displayname_lay));
        JSONObject s = show();
        assertEquals("Ada", s.getString("first_name"));
        assertEquals("Lovelace", s.getString("last_name"));
    }

    @Test
    public void aNameKeepsEnglishLettersOnlyAndNeedsBothParts() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_displayname_lay);
        EditInfoActivity e = next(p, EditInfoActivity.class);
        // The digit is stripped as it is entered, leaving "Ann" and a toast.
        type(e, R.id.userinfo_edit_text, "Ann3");
        assertEquals("Ann", ((TextView) e.findViewById(R.id.userinfo_edit_text)).getText().toString());
        awaitToast(string(R.string.english_characters_only));
        // An empty last name blocks the save, so the editor stays open and the server keeps its
        // earlier first name.
        type(e, R.id.userinfo_edit_text_1, "");
        save(e);
        awaitToast(string(R.string.lastname_can_not_null));
        assertFalse(e.isFinishing());
        assertEquals("Anna", show().getString("first_name"));
    }

    @Test
    public void aboutYouMustNotBeEmptyAndIsSaved() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_about_you);
        EditInfoActivity e = next(p, EditInfoActivity.class);
        // Text made only of spaces counts as empty.
        type(e, R.id.et_limited_length, "  ");
        save(e);
        awaitToast("content " + string(R.string.no_empty));
        type(e, R.id.et_limited_length, "I teach business English.");
        // The 25-character text is expected to leave the counter at 375.
        assertEquals("375", ((TextView) e.findViewById(R.id.tv_length)).getText().toString());
        save(e);
        await(e::isFinishing);
        back(p, e);
        assertEquals("I teach business English.", show().getString("profile"));
    }

    @Test
    public void educationIsSavedAndSummedUpOnTheProfile() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_education_lay);
        EditInfo2Activity e = next(p, EditInfo2Activity.class);
        type(e, R.id.edititem_school, "MIT");
        type(e, R.id.edititem_major, "Physics");
        save(e);
        await(e::isFinishing);
        back(p, e);
        // The row summary joins school and major with ", ".
        assertEquals("MIT, Physics", rowText(p, R.id.userinfo_education_lay));
        JSONObject edu = show().getJSONObject("neweducation");
        assertEquals("MIT", edu.getString("school"));
        // The degree was not typed, so "BA" is a value the editor supplies or keeps.
        assertEquals("BA", edu.getString("degree"));
    }

    @Test
    public void backWithUnsavedEducationAsksToSaveAndKeepsTheScreenOpen() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_education_lay);
        EditInfo2Activity e = next(p, EditInfo2Activity.class);
        type(e, R.id.edititem_school, "MIT");
        // Back is sent as a down then an up key event, the way a hardware key delivers it.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Save changes?", ((TextView) inDialog(R.id.content)).getText().toString());
        assertFalse("the screen closed under the save prompt", e.isFinishing());
        inDialog(R.id.confirm).performClick();        // Save
        await(e::isFinishing);
        assertEquals("MIT", show().getJSONObject("neweducation").getString("school"));
    }

    @Test
    public void workNeedsAJobAndContactsAreSaved() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_teaching_experience_lay);
        EditInfo2Activity w = next(p, EditInfo2Activity.class);
        // A blank job is refused with a toast, and the work editor stays open.
        type(w, R.id.job, " ");
        save(w);
        awaitToast("Job " + string(R.string.no_empty));
        assertFalse(w.isFinishing());

        // The contact editor comes from a second row of the same profile.
        row(p, R.id.userinfo_contact_info);
        EditInfo2Activity c = next(p, EditInfo2Activity.class);
        type(c, R.id.edititem_wechat, "anna_wx");
        type(c, R.id.edititem_otheraccount, "line: anna");
        save(c);
        await(c::isFinishing);
        JSONObject contact = show().getJSONObject("contact_info");
        assertEquals("anna_wx", contact.getString("wechat"));
        assertEquals("line: anna", contact.getString("other"));
        // Skype was not edited, so the stored value survives the save.
        assertEquals("anna.teach", contact.getString("skype"));
    }

    @Test
    public void aCertificateIsUploadedIntoItsSlotAndDeleted() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_certificates);
        CertificateActivity c = next(p, CertificateActivity.class);
        HeaderGridView grid = (HeaderGridView) c.findViewById(R.id.gridview_certificates);
        // Header rows take headerCount × columns positions, so the first slot is at that product
        // and +1 takes the second; one header row of 2 columns puts it at 3.
        int celta = grid.getHeaderViewCount() * grid.getNumColumns() + 1;
        grid.performItemClick(null, celta, 0);
        inDialog(R.id.choose_pic_btn).performClick();
        pick(c, image("celta.png"));
        // The certificate screen sets its result once the upload is done.
        await(() -> shadowOf(c).getResultIntent() != null);
        assertFalse(shown("certificates.celta").isEmpty());
        back(p, c);
        // After the result comes back, the row shows the certificate's name.
        assertEquals(string(R.string.certificates_celta), rowText(p, R.id.userinfo_certificates));

        // Tapping the filled slot again offers delete instead of the chooser.
        grid.performItemClick(null, celta, 0);
        inDialog(R.id.tv_delete).performClick();
        await(() -> shown("certificates.celta").isEmpty());
    }

    @Test
    public void theHourlyPriceIsPickedFromTheLevelsAndSaved() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_teaching_price);
        FZPriceSetActivity s = next(p, FZPriceSetActivity.class);
        TextView value = (TextView) s.findViewById(R.id.textValue);
        assertEquals("Average price:$15", value.getText().toString());
        // Nothing has been picked, so the save sends nothing and the screen stays open.
        save(s);                                  // nothing picked yet: nothing is sent
        assertFalse(s.isFinishing());
        // Waits 500 ms before the price layout is tapped.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        tap(s, R.id.layoutPrice);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class).setCurrentItem(2);   // Expert
        tapInDialog(s.getString(android.R.string.ok));
        // Picking wheel item 2 raises the shown average from $15 to $20.
        assertEquals("Average price:$20", value.getText().toString());
        save(s);
        await(s::isFinishing);
        back(p, s);
        // The row shows the price with a "/h" suffix, while the server stores the bare number.
        assertEquals("$20/h", rowText(p, R.id.userinfo_teaching_price));
        assertEquals("20", show().getString("price"));
    }

    @Test
    public void aRegionTappedInTheListIsSaved() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_country_lay);
        SelectCountryActivity s = next(p, SelectCountryActivity.class);
        ListView list = (ListView) s.findViewById(R.id.list);
        // The adapter is set asynchronously, so the test waits for it before scanning.
        await(() -> list.getAdapter() != null);
        // A linear scan finds NZ's position; the test assumes that code is in the list.
        int at = 0;
        while (!"NZ".equals(((Country) list.getAdapter().getItem(at)).code)) at++;
        list.performItemClick(null, at, 0);
        await(s::isFinishing);
        back(p, s);
        assertEquals("New Zealand", rowText(p, R.id.userinfo_country_lay));
        assertEquals("NZ", show().getString("country"));
    }

    @Test
    public void spokenLanguagesAreAddedChangedAndDeleted() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_language_lay);
        SelectSpokenLanguageActivity s = next(p, SelectSpokenLanguageActivity.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) s.findViewById(R.id.container);
        long end = System.currentTimeMillis() + 500;   // the language names load
        await(() -> System.currentTimeMillis() > end);

        tap(s, R.id.add_language);
        spin(R.id.language, 3);                       // French
        spin(R.id.level, 1);                          // Fluent
        inDialog(R.id.confirm).performClick();
        // The two starting languages plus French make three rows.
        await(() -> rows.getChildCount() == 3);

        rows.getChildAt(1).performClick();            // Spanish becomes German, Beginner
        spin(R.id.language, 4);
        spin(R.id.level, 3);
        inDialog(R.id.confirm).performClick();
        // A change shows a toast instead of changing the row count.
        awaitToast(string(R.string.modify_success));

        rows.getChildAt(0).performLongClick();        // English goes
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> rows.getChildCount() == 2);

        // finish() closes the screen with no save button, and back() hands its result to the
        // profile.
        s.finish();
        back(p, s);
        // After the edits and the delete, the row lists German, then French.
        assertEquals("German, French", rowText(p, R.id.userinfo_language_lay));
        assertEquals(2, show().getJSONArray("language").length());
    }

    @Test
    public void aLanguageAlreadyOnTheListIsRefused() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_language_lay);
        SelectSpokenLanguageActivity s = next(p, SelectSpokenLanguageActivity.class);
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        tap(s, R.id.add_language);
        spin(R.id.language, 0);                       // English again
        inDialog(R.id.confirm).performClick();
        awaitToast("This language is already on your list");
        // The duplicate is not added, so both the screen and the server still hold two languages.
        assertEquals(2, ((android.view.ViewGroup) s.findViewById(R.id.container)).getChildCount());
        assertTrue(show().getJSONArray("language").length() == 2);
    }
}
