/*
 * Drives the profile screen and the avatar viewer the way a user would, and checks each change
 * both on screen and in what show() returns afterwards. The helpers used here come from
 * ProfileTest and AppTest. Each edit follows the same order: open the row's dialog, set a wheel,
 * confirm, wait for the row's new text, and only then read the saved value, so the check never
 * runs before the screen has updated.
 */
package com.elberel.teacher.funchat.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.Profile.headimg.AvatarActivity;
import com.elberel.teacher.funchat.utils.Prefs;

/** My profile with its inline edits, the avatar and profile photos, the avatar viewer. */
public class MyProfileTest extends ProfileTest {

    @Test
    public void showsTheServersProfileAndSavesSexYearsAndBirthday() throws Exception {
        int uid = logInDemo();
        // Changes the first name from outside the app before the profile opens, so the displayed
        // name can only come from the server's answer.
        post("/teacher/edit?token=" + Prefs.getInstance().getAccessToken() + "&first_name=Nora", "web");
        MyProfileActivity p = openProfile(uid);
        await(() -> "Nora S".equals(rowText(p, R.id.userinfo_displayname_lay)));
        assertEquals("United States", rowText(p, R.id.userinfo_country_lay));

        row(p, R.id.userinfo_sex_lay);
        // Wheel index 0 shows as Male and is stored as sex 1, one more than the wheel position.
        spin(R.id.sex, 0);
        inDialog(R.id.confirm).performClick();
        await(() -> "Male".equals(rowText(p, R.id.userinfo_sex_lay)));
        assertEquals(1, show().getInt("sex"));

        row(p, R.id.userinfo_language_years_of_t);
        // Index 29 is the last step: it shows as 30 Years or more and is stored as the string
        // "30".
        spin(R.id.sex, 29);
        inDialog(R.id.confirm).performClick();
        await(() -> "30 Years or more".equals(rowText(p, R.id.userinfo_language_years_of_t)));
        assertEquals("30", show().getString("teach_years"));

        row(p, R.id.userinfo_birthday);
        // Only the month wheel moves, to January; the year stays 1990 and the day is whatever the
        // dialog started on.
        spin(R.id.month, 0);
        inDialog(R.id.confirm).performClick();
        await(() -> rowText(p, R.id.userinfo_birthday).startsWith("Jan "));
        String shown = rowText(p, R.id.userinfo_birthday);
        Calendar c = Calendar.getInstance();
        c.clear();
        // Takes the day from the row text "Jan <day>,1990" and rebuilds local midnight of that
        // date; the server must hold that time in epoch seconds.
        c.set(1990, 0, Integer.parseInt(shown.replaceAll("Jan (\\d+),1990", "$1")));
        assertEquals(c.getTimeInMillis() / 1000, show().getLong("birthday"));
    }

    @Test
    public void whenTheServerRefusesTheStoredCopyIsShown() throws Exception {
        logInDemo();
        // The server rejects uid 999, so the screen must show the refusal as a toast and keep the
        // values stored on the device at login.
        MyProfileActivity p = openProfile(999);
        awaitToast("No such teacher: 999");
        assertEquals("Anna S", rowText(p, R.id.userinfo_displayname_lay));
        assertEquals("Female", rowText(p, R.id.userinfo_sex_lay));
    }

    @Test
    public void anAvatarFromTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        int uid = logInDemo();
        // Crop handling is enabled here; withoutACropAppTheAvatarStays below leaves it off.
        allowCrop();
        MyProfileActivity p = openProfile(uid);
        String before = show().getString("avatar");
        tap(p, R.id.avatar);
        inDialog(R.id.choose_pic_btn).performClick();
        pick(p, image("album.png"));
        crop(p);
        awaitToast(string(R.string.userinfo_upload_success));
        String avatar = show().getString("avatar");
        assertNotEquals(before, avatar);
        // The device's stored avatar may update after the toast, so it is polled rather than
        // asserted at once.
        await(() -> avatar.equals(Prefs.getInstance().getAvatar()));
    }

    @Test
    public void theCropAppGetsTheAlbumImageThroughTheAppsProvider() throws Exception {
        int uid = logInDemo();
        allowCrop();
        MyProfileActivity p = openProfile(uid);
        tap(p, R.id.avatar);
        inDialog(R.id.choose_pic_btn).performClick();
        pick(p, image("album.png"));
        // The crop app must receive a content URI with read permission granted.
        Intent crop = shadowOf(p).peekNextStartedActivityForResult().intent;
        assertEquals("content", crop.getData().getScheme());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutACropAppTheAvatarStays() throws Exception {
        int uid = logInDemo();
        MyProfileActivity p = openProfile(uid);
        String before = show().getString("avatar");
        tap(p, R.id.avatar);
        inDialog(R.id.choose_pic_btn).performClick();
        pick(p, image("album.png"));
        // With no crop handler the not-supported toast appears and the server's avatar is
        // unchanged.
        awaitToast(string(R.string.not_support_crop));
        assertEquals(before, show().getString("avatar"));
    }

    @Test
    public void aPhotoFromTheCameraJoinsThePhotoWall() throws Exception {
        int uid = logInDemo();
        MyProfileActivity p = openProfile(uid);
        tap(p, R.id.photo_edit);
        tap(p, R.id.photo_add);
        inDialog(R.id.take_pic_btn).performClick();
        // The camera result is taken from temp.jpg in the app's image cache directory.
        shoot(p, new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg"));
        awaitToast(string(R.string.userinfo_upload_success));
        // After the upload, the server's photo list must hold 3 entries.
        assertEquals(3, show().getJSONArray("pics").length());
    }

    @Test
    public void theAvatarViewerShowsTheAvatarAndOffersTheAlbum() throws Exception {
        int uid = logInDemo();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AvatarActivity.class)
                .putExtra("head_url", show().getString("avatar")).putExtra("teacher_id", "" + uid);
        AvatarActivity a = open(AvatarActivity.class, i);
        ImageView head = (ImageView) a.findViewById(R.id.head_img);
        await(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 128);   // the server's avatar

        tap(a, R.id.base_right_btn);
        inDialog(R.id.choose_pic_btn).performClick();
        // Choosing from the album must start the image picker for a result.
        assertTrue(shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("ImagePickerActivity"));
        tap(a, R.id.base_left_iv);
        // The left title button must finish the viewer.
        assertTrue(a.isFinishing());
    }
}
