/*
 * Drives the photo wall and the profile video screens with Robolectric, checking both what the
 * screen shows and the server's copy of the profile read through show(). Photo tests open the wall
 * from the profile or directly with intent extras, answer the image picker with pickAll, and wait
 * for the grid's item count to change. Video tests register a front camera, step the record row
 * through its intro, start, stop and upload taps, and write the recorded file themselves. reply()
 * and back() each take the next pending started-for-result intent, so they must follow the order
 * in which the screens start activities.
 */
package com.elberel.teacher.funchat.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.Profile.headimg.PhotoWallActivity;

/** The photo wall (profile photos and course materials) and the profile video. */
public class PhotoWallAndVideoTest extends ProfileTest {

    /**
     * Answers the pending picker request with several paths under "picked_image_list"; unlike
     * pick() it does not check that the started activity is the image picker.
     */
    private static void pickAll(Activity a, File... images) {
        ArrayList<String> list = new ArrayList<>();
        for (File f : images) list.add(f.getPath());
        reply(a, new Intent().putStringArrayListExtra("picked_image_list", list));
    }

    @Test
    public void photosAreAddedToAndDeletedFromTheWall() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        ((AdapterView<?>) p.findViewById(R.id.photo_wallpaper)).performItemClick(null, 0, 0);
        PhotoWallActivity w = next(p, PhotoWallActivity.class);
        GridView grid = (GridView) w.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());          // the add tile and two photos
        grid.performItemClick(null, 0, 0);
        inDialog(R.id.choose_pic_btn).performClick();
        // Two picked images should take the grid from 3 to 5 items and the server's list from 2 to
        // 4 photos, because the add tile is not a photo.
        pickAll(w, image("one.png"), image("two.png"));
        awaitToast(string(R.string.userinfo_upload_success));
        await(() -> grid.getAdapter().getCount() == 5);
        assertEquals(4, show().getJSONArray("pics").length());

        tap(w, R.id.cancel);                                    // Edit
        // Item 0 is read as a path before the delete; the final check looks for only the text
        // after its last '/' in the server's list.
        String first = (String) grid.getAdapter().getItem(0);
        // Marks the first photo by clicking the check box in a view that the adapter builds for
        // position 0.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_status).performClick();
        tap(w, R.id.preview);                                   // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // A count of 3 here matches the three photos the server is expected to keep at the end.
        await(() -> grid.getAdapter().getCount() == 3);
        assertFalse(show().getJSONArray("pics").toString().contains(first.substring(first.lastIndexOf('/') + 1)));

        // The wall's back button comes first, then back() delivers the wall's result to the
        // profile before the server's list is checked again.
        tap(w, R.id.back);
        back(p, w);
        assertEquals(3, show().getJSONArray("pics").length());
    }

    @Test
    public void aFullWallTakesNoMorePhotos() throws Exception {
        logInDemo();
        ArrayList<String> nine = new ArrayList<>();
        // Nine photos is the limit that the expected toast names.
        for (int i = 0; i < 9; i++) nine.add("http://127.0.0.1:8088/files/p" + i + ".png");
        // Opens the wall directly with pic_datas and uid, without going through the profile.
        PhotoWallActivity w = open(PhotoWallActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
                .putExtra("pic_datas", nine).putExtra("uid", 1));
        // Recording the dialog count shows that a tap on the add tile of a full wall opens no
        // chooser.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((GridView) w.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        awaitToast("Your photo album up to 9 images");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void courseMaterialsAreUploadedAndHandedBack() throws Exception {
        logInDemo();
        // Course-material mode starts with both lists empty, so the grid holds only the add tile.
        PhotoWallActivity w = open(PhotoWallActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
                .putStringArrayListExtra("pic_datas", new ArrayList<>()).putStringArrayListExtra("pic_datas_qiniu", new ArrayList<>())
                .putExtra("ugc_mode", 1));
        GridView grid = (GridView) w.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        inDialog(R.id.choose_pic_btn).performClick();
        pickAll(w, image("page1.png"), image("page2.png"));
        // Three items means the add tile plus the two pages.
        await(() -> grid.getAdapter().getCount() == 3);
        tap(w, R.id.back);
        // The result intent carries the upload keys and the local paths, and each list is expected
        // to hold two entries.
        ArrayList<String> keys = shadowOf(w).getResultIntent().getStringArrayListExtra("course_urls_qiniu");
        assertEquals(2, keys.size());
        assertEquals(2, shadowOf(w).getResultIntent().getStringArrayListExtra("course_urls_local").size());
        // Fetching the second key under /files/ with a 200 response shows that the upload reached
        // the server.
        assertEquals(200, ((java.net.HttpURLConnection) new URL(FunChatTeacherApplication.REQ_ADDR_PER + "/files/" + keys.get(1))
                .openConnection()).getResponseCode());
    }

    /** A phone with a front camera; the recorder's file is written as a device would. */
    private static void record(Activity v) throws Exception {
        row(v, R.id.record);                                    // the first tap closes the introduction
        row(v, R.id.record);                                    // start
        // About 1.2 s of wall time passes between start and stop, so the recording has some
        // length.
        long end = System.currentTimeMillis() + 1200;
        await(() -> System.currentTimeMillis() > end);
        row(v, R.id.record);                                    // stop
        // The test writes the file at the path the screen reads, standing in for the recorder.
        write(new File(AppContants.APP_VIDEO_DIR() + "//profilevideo.mp4"));
        row(v, R.id.record);                                    // upload
    }

    /**
     * Registers camera 0 as front-facing in ShadowCamera so that the video screen finds a front
     * camera.
     */
    private static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void aRecordedVideoIsUploadedAndCanBeDeleted() throws Exception {
        frontCamera();
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_profile_video_lay);
        inDialog(R.id.capture_video).performClick();
        ProfileVideoActivity v = next(p, ProfileVideoActivity.class);
        record(v);
        // The video screen finishes itself once the upload is done.
        await(v::isFinishing);
        back(p, v);
        // Once a video is set, the row shows no text; after the delete it shows the add text
        // again.
        assertEquals("", rowText(p, R.id.userinfo_profile_video_lay));
        assertTrue(shown("video").contains("/files/"));

        row(p, R.id.userinfo_profile_video_lay);
        inDialog(R.id.delete_video).performClick();
        await(() -> string(R.string.userinfo_item_add).equals(rowText(p, R.id.userinfo_profile_video_lay)));
        assertEquals("", shown("video"));
    }

    @Test
    public void aVideoFromTheAlbumIsUploaded() throws Exception {
        MyProfileActivity p = openProfile(logInDemo());
        row(p, R.id.userinfo_profile_video_lay);
        inDialog(R.id.select_from_album).performClick();
        // Choosing the album starts ACTION_GET_CONTENT; reply() then returns the file URI of a
        // written clip.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(p).peekNextStartedActivityForResult().intent.getAction());
        reply(p, new Intent().setData(android.net.Uri.fromFile(write(new File(p.getCacheDir(), "clip.mp4")))));
        awaitToast(string(R.string.success));
        assertEquals("", rowText(p, R.id.userinfo_profile_video_lay));
        assertTrue(shown("video").endsWith(".mp4"));
    }

    @Test
    public void anExamineVideoUnder30SecondsIsNotSent() throws Exception {
        frontCamera();
        logInDemo();
        // Opens the video screen directly with the flag set to true; with it, a recording of about
        // 1.2 s draws the too-short toast.
        ProfileVideoActivity v = open(ProfileVideoActivity.class, ProfileVideoActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        record(v);
        awaitToast(string(R.string.video_is_too_short));
        // A back press does not close the screen here, and no video reaches the server.
        v.onBackPressed();
        assertFalse(v.isFinishing());
        assertEquals("", shown("video"));
    }
}
