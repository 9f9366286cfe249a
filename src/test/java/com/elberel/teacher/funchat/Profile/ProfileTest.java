package com.elberel.teacher.funchat.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.Prefs;
import com.obnolia.imagepicker.ImagePickerActivity;

import kankan.wheel.widget.WheelView;

/** Steps a user takes on the profile screens, and the server's copy of the profile. */
abstract class ProfileTest extends AppTest {

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** Logs in as the demo teacher and grants what the photo buttons ask for. */
    static int logInDemo() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Prefs.getInstance().getLoginUID();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens my profile as the side menu does, and lets it load. */
    static MyProfileActivity openProfile(int uid) {
        MyProfileActivity p = open(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class).putExtra("userId", uid));
        long end = System.currentTimeMillis() + 800;   // the profile and the upload token load
        await(() -> System.currentTimeMillis() > end);
        return p;
    }

    /** Opens the screen that from started for a result, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> c) {
        ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started", r);
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        return open(c, r.intent);
    }

    /** Hands the result of the finished child back to its caller. */
    static void back(Activity parent, Activity child) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Answers the last intent started for a result, as the camera, picker or crop app would. */
    static Intent reply(Activity a, Intent data) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started", r);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        return r.intent;
    }

    /** The picker returns one picked image. */
    static void pick(Activity a, File image) {
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        ArrayList<String> list = new ArrayList<>();
        list.add(image.getPath());
        reply(a, new Intent().putStringArrayListExtra("picked_image_list", list));
    }

    /** The camera writes its photo where the screen asked and returns OK. */
    static void shoot(Activity a, File where) throws Exception {
        Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        write(where);
        reply(a, new Intent());
    }

    /** A device with a crop app: it writes the square to EXTRA_OUTPUT and returns OK. */
    static void allowCrop() throws Exception {
        ComponentName crop = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(crop);
        IntentFilter f = new IntentFilter("com.android.camera.action.CROP");
        f.addDataType("image/*");
        pm.addIntentFilterForActivity(crop, f);
    }

    static void crop(Activity a) throws Exception {
        Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", i.getAction());
        write(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        reply(a, new Intent());
    }

    static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return f;
    }

    static File image(String name) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A tap on a row that ignores taps within 500 ms of the last one. */
    static void row(Activity a, int id) throws InterruptedException {
        Thread.sleep(510);
        tap(a, id);
    }

    /** The action bar's right button (save). */
    static void save(Activity a) {
        tap(a, R.id.actionbar_right_lay);
    }

    /** The text a profile row shows. */
    static String rowText(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id).findViewById(R.id.userinfo_content)).getText().toString();
    }

    /** The first view of class c under root. */
    static <T extends View> T find(View root, Class<T> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the button of the last dialog that shows text. */
    static void tapInDialog(String text) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
    }

    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void spin(int wheel, int item) {
        ((WheelView) inDialog(wheel)).setCurrentItem(item);
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The server's copy of the logged-in teacher's profile. */
    static JSONObject show() {
        try {
            return new JSONObject(post("/teacher/show?token=" + Prefs.getInstance().getAccessToken(), "test")).getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A text field of the server's copy of the profile: a key, or an object's key after a dot. */
    static String shown(String key) {
        try {
            int dot = key.indexOf('.');
            return dot < 0 ? show().getString(key) : show().getJSONObject(key.substring(0, dot)).getString(key.substring(dot + 1));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
