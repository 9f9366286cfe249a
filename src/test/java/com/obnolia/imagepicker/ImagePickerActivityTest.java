/*
 * Runs the image picker on a fake media store and checks that it returns only as many paths as its
 * limit allows. MediaProvider takes the place of the picture table under the media store
 * authority: the test inserts three paths, and the picker's query reads them back. The test waits
 * for the folder list to load, opens the all-pictures entry, checks three pictures with a limit of
 * two, and reads the result intent.
 */
package com.obnolia.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerActivityTest {

    /** The media store's picture table, as far as the picker reads it: the path of each picture. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Inserted paths in order; each one's id is its 1-based position.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, and each row holds only the path. addRow
            // needs one value per column, so only a one-column query is served.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id appended to the uri is the new list size, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void returnsThePickedPathsUpToMaxCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picker loads thumbnails through the image loader, which must be initialised first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // The media store counts as mounted, and the read permission is granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registering under the media store authority sends the resolver's picture queries and
        // inserts to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/Pictures/c.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The limit passed is 2, though three pictures are available.
        Activity activity = Robolectric.buildActivity(ImagePickerActivity.class, ImagePickerActivity.createIntent(app, 2)).setup().get();
        ListView folders = null;
        // Folders load asynchronously, so the main looper is idled every 20 ms for up to 10
        // seconds until the list appears.
        for (long end = System.currentTimeMillis() + 10000; folders == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            folders = (ListView) activity.findViewById(R.id.folder_list);
        }
        // All pictures, then one folder per directory.
        assertEquals(3, folders.getAdapter().getCount());
        // Entry 0 is the all-pictures folder, whose grid shows all three pictures.
        shadowOf(folders).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.check_status).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking the third picture goes past the limit of 2, so the picker shows the limit toast
        // instead of adding it.
        assertEquals(activity.getString(R.string.picture_count_reach_limit, 2), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the first two picks come back, in the order they were checked.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("picked_image_list"));
    }
}
