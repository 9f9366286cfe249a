/*
 * Robolectric tests of ImageViewerActivity's save button. One writes an 8x8 PNG to the cache,
 * opens the viewer on its file URL, waits until it counts as loaded, and expects exactly one
 * non-empty .jpg in the save folder. The other points the viewer at a file that is never written
 * and expects the wait toast with nothing saved. setUp prepares the global ImageLoader and the
 * save path before each test. open builds the activity and pumps the main looper until its image
 * view is ready.
 */
package com.obnolia.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnolia.imagepicker.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageViewerActivityTest {
    private Application app;
    private File saveDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Only a path: nothing here creates the folder, so the second test accepts the folder not
        // existing at all.
        saveDir = new File(app.getCacheDir(), "saved");
    }

    /** Opens the viewer on url and waits until its page is up, and loaded when loaded is true. */
    private Activity open(String url, boolean loaded) throws Exception {
        Activity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                ImageViewerActivity.createIntent(app, url, saveDir.getPath())).setup().get();
        // Polls for up to 10 seconds, idling the main looper every 20 ms so posted loading work
        // can finish; past the deadline it returns anyway, and the test's asserts fail instead.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            View image = activity.findViewById(R.id.touchImageView);
            // A non-null tag on the image view is taken as the sign that the picture loaded; with
            // loaded false, the view merely existing is enough.
            if (image != null && (!loaded || image.getTag() != null)) {
                break;
            }
        }
        return activity;
    }

    @Test
    public void saveWritesTheLoadedPicture() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = open("file://" + picture.getPath(), true);

        activity.findViewById(R.id.base_right_btn).performClick();

        File[] saved = saveDir.listFiles();
        assertEquals(1, saved.length);
        // The saved copy is a .jpg even though the source was a PNG.
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void saveBeforeThePictureLoadsOnlyAsksToWait() throws Exception {
        Activity activity = open("file://" + new File(app.getCacheDir(), "missing.png").getPath(), false);

        activity.findViewById(R.id.base_right_btn).performClick();

        assertEquals(activity.getString(R.string.image_loading_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(!saveDir.exists() || saveDir.list().length == 0);
    }
}
