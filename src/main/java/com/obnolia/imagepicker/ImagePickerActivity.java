/*
 * Lets the user pick up to a maximum number of pictures and hands back their file paths. onCreate
 * restores earlier picks, checks that storage is mounted and that reading images is allowed, then
 * loadImages reads the media store on a worker thread, groups the pictures into folders and shows
 * the folder list. Fragments call back into showFolder, showPreview, pickImageAction and
 * unPickImageAction, which all work on the one shared mPickedList. Every change to the picks
 * rebuilds the bottom strip and refreshes a shown grid. Confirm returns the picked paths with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.obnolia.imagepicker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks up to maxCount pictures from the device's media store, folder by folder, and returns
 * their paths in the result extra "picked_image_list".
 */
public class ImagePickerActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * createIntent writes this extra and onCreate reads it, falling back to 1 when the caller set
     * none.
     */
    private static final String EXTRA_MAX_COUNT = "max_count";
    /**
     * One key is used for two things: the saved state holds the FileInfo list under it, and the
     * result Intent holds a list of path strings under it.
     */
    private static final String EXTRA_PICKED_IMAGE_LIST = "picked_image_list";
    /**
     * onRequestPermissionsResult matches on this code and ignores every other code.
     */
    private static final int REQUEST_READ_IMAGES = 1;

    /**
     * pickImageAction checks the count against this limit, and updatePickResult shows it as
     * "picked/max".
     */
    private int mMaxCount;
    /**
     * Keeps the picks in the order they were made, which is also the order of the returned paths.
     * indexOfPicked keeps out any path already present, ignoring case.
     */
    private final ArrayList<Entity.FileInfo> mPickedList = new ArrayList<>();
    /**
     * Stays an empty list until the query finishes, and is then swapped in whole on the UI thread,
     * so getFolderList returns an empty list before loading ends.
     */
    private ArrayList<Entity.FolderInfo> mFolderList = new ArrayList<>();

    private View mBackBtn;
    private TextView mTitleTv;
    private View mCancelBtn;
    private CheckBox mCheckStatus;
    private View mPreviewBtn;
    private TextView mConfirmBtn;
    private TextView mMaxCountTv;
    private LinearLayout mPickResultLayout;
    private View mLoadingProgress;
    private DisplayImageOptions mThumbOptions;

    /**
     * maxCount is not checked: with 0 or less, pickImageAction refuses every picture, because size
     * >= max always holds.
     */
    public static Intent createIntent(Context context, int maxCount) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The folders are read anew each time, so no fragment is restored; the picks are.
        super.onCreate(null);
        setContentView(R.layout.activity_image_picker);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        // One set of options serves both this activity's strip and the fragments (through
        // getThumbOptions). It caches thumbnails in memory and shows the default image while
        // loading, on failure and for an empty URI.
        mThumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.default_image)
                .showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image).build();

        mBackBtn = findViewById(R.id.back);
        mTitleTv = (TextView) findViewById(R.id.title);
        mCancelBtn = findViewById(R.id.cancel);
        mCheckStatus = (CheckBox) findViewById(R.id.check_status);
        mPreviewBtn = findViewById(R.id.preview);
        mConfirmBtn = (TextView) findViewById(R.id.confirm);
        mMaxCountTv = (TextView) findViewById(R.id.max_count);
        mPickResultLayout = (LinearLayout) findViewById(R.id.pick_result);
        mLoadingProgress = findViewById(R.id.loading_progress);
        mBackBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // The picks are restored before updatePickResult runs, so the strip and the count show
        // them at once.
        if (savedInstanceState != null) {
            ArrayList<Entity.FileInfo> picked = savedInstanceState.getParcelableArrayList(EXTRA_PICKED_IMAGE_LIST);
            if (picked != null) {
                mPickedList.addAll(picked);
            }
        }
        // Runs even with no picks, so the count reads "0/max" and confirm and preview start
        // disabled.
        updatePickResult();

        // Without mounted storage the activity shows a toast and finishes, so the caller gets the
        // default RESULT_CANCELED.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ImagePickerUtils.showToast(this, getString(R.string.no_sd_card_please_insert_sd_card));
            finish();
            return;
        }
        // Android 13 and later ask for READ_MEDIA_IMAGES, while earlier versions ask for
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Before Android 6 permissions are granted at install time, so loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_IMAGES) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Nothing can be picked without reading the pictures.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these picks back, so they survive being recreated.
        outState.putParcelableArrayList(EXTRA_PICKED_IMAGE_LIST, mPickedList);
    }

    private void loadImages() {
        // The progress view stays visible until the UI-thread callback below hides it.
        mLoadingProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The content resolver query runs here, off the UI thread.
                final ArrayList<Entity.FolderInfo> folders = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing by now, for example after cancel, the
                        // result is dropped and no fragment is added.
                        if (isFinishing()) {
                            return;
                        }
                        mLoadingProgress.setVisibility(View.GONE);
                        mFolderList = folders;
                        // commitAllowingStateLoss is used because this can run after
                        // onSaveInstanceState, where a plain commit throws. The folder list is not
                        // put on the back stack, so back from it leaves the activity.
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, new FolderListFragment()).commitAllowingStateLoss();
                    }
                });
            }
        }).start();
    }

    /**
     * The first folder holds every picture, newest first; then one folder per directory, in the
     * order of their newest pictures.
     */
    private ArrayList<Entity.FolderInfo> queryFolders() {
        Entity.FolderInfo all = new Entity.FolderInfo(getString(R.string.lastest_image));
        // LinkedHashMap keeps insertion order, and the rows come newest first, so each directory
        // takes its place from its newest picture.
        LinkedHashMap<String, Entity.FolderInfo> dirs = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose path is null or empty are skipped.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // The same FileInfo object goes into both the "all" folder and its directory's
                    // folder.
                    Entity.FileInfo file = new Entity.FileInfo(path);
                    all.fileList.add(file);
                    File dir = new File(path).getParentFile();
                    // Folders are keyed by full directory path, so "/a/DCIM/x.jpg" and
                    // "/b/DCIM/y.jpg" form two folders, both named "DCIM". A path with no parent
                    // goes to one folder named "/".
                    String dirPath = dir == null ? "" : dir.getPath();
                    Entity.FolderInfo folder = dirs.get(dirPath);
                    if (folder == null) {
                        folder = new Entity.FolderInfo(dir == null ? "/" : dir.getName());
                        dirs.put(dirPath, folder);
                    }
                    folder.fileList.add(file);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                cursor.close();
            }
        }
        ArrayList<Entity.FolderInfo> folders = new ArrayList<>();
        // The "all" folder is always first, so a null or empty cursor still yields a list with one
        // empty folder.
        folders.add(all);
        folders.addAll(dirs.values());
        return folders;
    }

    ArrayList<Entity.FolderInfo> getFolderList() {
        return mFolderList;
    }

    DisplayImageOptions getThumbOptions() {
        return mThumbOptions;
    }

    /**
     * folderIndex indexes getFolderList, where 0 is all pictures. The back stack entry lets back
     * return to the folder list.
     */
    void showFolder(int folderIndex) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, GridViewFragment.newInstance(folderIndex))
                .addToBackStack(null).commit();
    }

    void showPreview(ArrayList<Entity.FileInfo> files, int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ViewPagerFragment.newInstance(files, position))
                .addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        // Acts like system back: it pops a grid or preview, and with nothing left to pop it leaves
        // the activity.
        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mCancelBtn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == mPreviewBtn) {
            if (!mPickedList.isEmpty()) {
                // The pager gets a copy, so the list handed to it is not mPickedList itself.
                showPreview(new ArrayList<>(mPickedList), 0);
            }
        } else if (v == mConfirmBtn) {
            // The paths keep pick order.
            ArrayList<String> paths = new ArrayList<>();
            for (Entity.FileInfo file : mPickedList) {
                paths.add(file.path);
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_PICKED_IMAGE_LIST, paths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public CheckBox getCheckStatus() {
        return mCheckStatus;
    }

    public boolean containPicture(Entity.FileInfo file) {
        return indexOfPicked(file) >= 0;
    }

    /**
     * A linear scan with a case-insensitive match, so "/x/A.jpg" and "/x/a.jpg" count as one pick.
     */
    private int indexOfPicked(Entity.FileInfo file) {
        for (int i = 0; i < mPickedList.size(); i++) {
            if (mPickedList.get(i).path.equalsIgnoreCase(file.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the picture to the picks; refuses it (and says so) when maxCount are already picked.
     */
    public boolean pickImageAction(Entity.FileInfo file) {
        // An existing pick returns true with no toast and no change, so true always means "picked
        // now".
        if (containPicture(file)) {
            return true;
        }
        // For example, with max 9 and 9 already picked, the tenth is refused with a toast and
        // false.
        if (mPickedList.size() >= mMaxCount) {
            ImagePickerUtils.showToast(this, getString(R.string.picture_count_reach_limit, mMaxCount));
            return false;
        }
        mPickedList.add(file);
        onPicksChanged();
        return true;
    }

    public void unPickImageAction(Entity.FileInfo file) {
        int index = indexOfPicked(file);
        // A file that is not picked is ignored.
        if (index < 0) {
            return;
        }
        mPickedList.remove(index);
        onPicksChanged();
        // After the strip and grid update, a shown pager is told as well, since onPicksChanged
        // refreshes only a grid.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        if (current instanceof ViewPagerFragment) {
            ((ViewPagerFragment) current).unPickImageAction(file);
        }
    }

    /** Sets the title bar's box to whether the shown picture is picked. */
    public void toggleCheckStatues(Entity.FileInfo file) {
        // Only reads the picks and never changes them.
        mCheckStatus.setChecked(containPicture(file));
    }

    private void onPicksChanged() {
        updatePickResult();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        if (current instanceof GridViewFragment) {
            ((GridViewFragment) current).refresh();
        }
    }

    /** The strip of picked pictures, the count and the buttons that need a pick. */
    private void updatePickResult() {
        // The strip is rebuilt from scratch on each change, and each item's delete button unpicks
        // its own file.
        mPickResultLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Entity.FileInfo file : mPickedList) {
            View item = inflater.inflate(R.layout.image_picker_bottom_picked_item, mPickResultLayout, false);
            ImageLoader.getInstance().displayImage("file://" + file.path, (ImageView) item.findViewById(R.id.image), mThumbOptions);
            item.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unPickImageAction(file);
                }
            });
            mPickResultLayout.addView(item);
        }
        // For example, 3 picks with max 9 read "3/9".
        mMaxCountTv.setText(mPickedList.size() + "/" + mMaxCount);
        mConfirmBtn.setEnabled(!mPickedList.isEmpty());
        mPreviewBtn.setEnabled(!mPickedList.isEmpty());
    }

    public void setTitleText(String text) {
        mTitleTv.setText(text);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // String.valueOf turns a null title into the text "null".
        setTitleText(String.valueOf(title));
    }

    public void setBackBtnVisible(boolean visible) {
        mBackBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxVisible(boolean visible) {
        mCheckStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtnVisible(boolean visible) {
        mCancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPreViewBtnVisible(boolean visible) {
        mPreviewBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
