/*
 * Shows a grid of photos that the user can view, add to from the camera or album, and delete in an
 * edit mode, with behaviour chosen by an integer mode from the launching Intent. Mode 0 works
 * against the server profile: deletes go through a delete task, and each upload is registered with
 * the profile, which is then reloaded. Modes 1 and 3 keep upload keys (mode 3 with a URL prefix)
 * in courseUrlsQiNiu and hand the lists back as the result on back; mode 2 only views. Adding runs
 * a chain: picker or camera result, compression, a cached or fetched upload token, then one upload
 * at a time driven by indexNow and mBackSize. The adapter reports selected cells through
 * editPhotoCountBack, which fills removeUrls and removePositions for the delete dialog.
 */
package com.elberel.teacher.funchat.Profile.headimg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDbFactory;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.task.DeletePicTask;
import com.elberel.teacher.funchat.net.task.EditPhotoUserInfoTask;
import com.elberel.teacher.funchat.net.task.GetQiniutokenTask;
import com.elberel.teacher.funchat.net.task.GetUserDetailInfoTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.ImageCompressUtil;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoWallActivity extends BaseActivity implements View.OnClickListener, PhotoWallAdapter.EditPhotoCountBack {

    /**
     * Request codes that onActivityResult switches on to tell a camera capture from an album pick.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 3;
    /**
     * Static, so it is shared by every instance; setUpView sets it to 9 for mode 0 and 30 for
     * modes 1 and 3, while mode 2 leaves whatever value it already holds.
     */
    public static int MOST_SIZE = 10;//设置照片墙上传的照片最大值

    private GridView mGridView;
    private PhotoWallAdapter adapter;

    private ImageButton mLeftBtn;
    private Button mRighrBtn;
    private Button mPreview;
    private TextView mEmpty;

    /**
     * The list the adapter shows and the viewer receives; it is replaced with a new list object
     * after some uploads and reloads, so other references to the old list are not updated.
     */
    private ArrayList<String> mTotalPaths = new ArrayList<>();
    private int mUserId = 0;
    /**
     * True while the grid is in edit (select to delete) mode; item clicks do nothing while it is
     * set.
     */
    private boolean mState = false;
    /**
     * Target file of the last camera capture, read back in onActivityResult because the camera
     * returns no path.
     */
    private File takePhotoFile;

    private View mPhotoSelectContentView;
    private CustomDialogHelper mPopDialog;
    /**
     * Fetched on the first upload batch and reused for later batches for the life of the activity.
     */
    private QiuniuToken mQiuniuToken;

    public static final String KEY_UID = "uid";
    public static final String KEY_LOCAL_DATA = "pic_datas";
    public static final String KEY_AFTER_QINIU_DATA = "pic_datas_qiniu";
    public static final String KEY_BACK_COURSE_URLS_QINIU = "course_urls_qiniu";
    public static final String KEY_BACK_COURSE_URLS_LOCAL = "course_urls_local";

    public static final String KEY_SHOW_MODE = "ugc_mode";
    private int mode = 0;

    private ArrayList<String> courseUrlsQiNiu = new ArrayList<>();//七牛返回数据集合
    private ArrayList<String> courseUrlsLocal = new ArrayList<>();//本地数据集合

    /**
     * Selection reported by the adapter: removeUrls holds the paths, removePositions the grid list
     * indices, so deletes can be done by value or by index.
     */
    private ArrayList<String> removeUrls = new ArrayList<>();
    private List<Integer> removePositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);

        initView();
        setUpView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gridView);
        mLeftBtn = (ImageButton) findViewById(R.id.back);
        mRighrBtn = (Button) findViewById(R.id.cancel);
        mPreview = (Button) findViewById(R.id.preview);
        mEmpty = (TextView) findViewById(R.id.empty);

        mLeftBtn.setOnClickListener(this);
        mRighrBtn.setOnClickListener(this);
        mPreview.setOnClickListener(this);
    }

    private void setUpView() {
        // mTotalPaths and courseUrlsLocal are both read from the KEY_LOCAL_DATA extra, while
        // courseUrlsQiNiu holds the uploaded keys or URLs passed in.
        mTotalPaths = getIntent().getStringArrayListExtra(KEY_LOCAL_DATA);
        courseUrlsQiNiu = getIntent().getStringArrayListExtra(KEY_AFTER_QINIU_DATA);

        courseUrlsLocal = getIntent().getStringArrayListExtra(KEY_LOCAL_DATA);
        mUserId = getIntent().getIntExtra(KEY_UID, 0);
        mode = getIntent().getIntExtra(KEY_SHOW_MODE, 0);

        // In mode 3 the grid shows the uploaded URLs rather than local paths, so the display list
        // is refilled from courseUrlsQiNiu.
        if (mode == 3) {
            mTotalPaths.clear();
            mTotalPaths.addAll(courseUrlsQiNiu);
        }

        adapter = new PhotoWallAdapter(PhotoWallActivity.this, mTotalPaths, PhotoWallActivity.this, mode);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mState) {
                    // In every mode but 2 the first cell is the add tile, so it opens the source
                    // dialog, or a toast once the list holds MOST_SIZE items.
                    if (position == 0) {
                        if (mode == 2) {
                            startActivity(ImageViewerActivity.createIntent(PhotoWallActivity.this, position, mTotalPaths, AppContants.APP_IMAGE_EXPORT_DIR()));
                        } else {
                            if (mTotalPaths.size() >= MOST_SIZE) {
                                ToastUtils.show(PhotoWallActivity.this, "Your photo album up to " + MOST_SIZE + " images");
                            } else {
                                handleEditAddBtnOnClik();
                            }
                        }
                    } else {
                        // Outside mode 2 the add tile shifts the photos by one, so position 3 maps
                        // to list index 2; mode 2 has no add tile and passes the position
                        // unchanged.
                        if (mode == 2) {
                            startActivity(ImageViewerActivity.createIntent(PhotoWallActivity.this, position, mTotalPaths, AppContants.APP_IMAGE_EXPORT_DIR()));
                        } else if (mode == 1) {
                            startActivity(ImageViewerActivity.createIntent(PhotoWallActivity.this, position - 1, mTotalPaths, AppContants.APP_IMAGE_EXPORT_DIR(), true, true));
                        } else if (mode == 0) {
                            // Mode 0 gives the viewer a copy, so the viewer holds a separate list
                            // object from mTotalPaths.
                            ArrayList<String> urls = new ArrayList<>(mTotalPaths);
                            startActivity(ImageViewerActivity.createIntent(PhotoWallActivity.this, position - 1, urls, AppContants.APP_IMAGE_EXPORT_DIR()));
                        } else if (mode == 3) {
                            startActivity(ImageViewerActivity.createIntent(PhotoWallActivity.this, position - 1, mTotalPaths, AppContants.APP_IMAGE_EXPORT_DIR(), true, false));
                        }
                    }
                }
            }
        });
        if (mode == 2) {
            mRighrBtn.setVisibility(View.GONE);
        }

        if (mode == 1) {
            MOST_SIZE = 30;
        }

        if (mode == 0) {
            MOST_SIZE = 9;
        }
        if (mode == 3) {
            MOST_SIZE = 30;
        }
    }

    /**
     * true dismisses the waiting dialog, false shows it.
     */
    private void showView(boolean isCancel) {
        if (isCancel) {
            cancelWaittingDialog();
        } else {
            showWaittingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back returns RESULT_OK; modes 1 and 3 attach both lists so the caller gets the
                // uploaded keys and the displayed paths, and mode 2 returns nothing.
                if (mode == 0) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (mode == 1 || mode == 3) {

                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(KEY_BACK_COURSE_URLS_QINIU, courseUrlsQiNiu);
                    intent.putStringArrayListExtra(KEY_BACK_COURSE_URLS_LOCAL, mTotalPaths);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (mode == 2) {
                    finish();
                }

                break;
            // Toggles edit mode on the adapter and flips the button label; the preview button,
            // which triggers deleting, is only visible while editing.
            case R.id.cancel:
                if (!mState) {
                    mState = true;
                    adapter.setEditMode(true);
                    mRighrBtn.setText("Cancel");
                    mPreview.setVisibility(View.VISIBLE);
                } else {
                    mState = false;
                    adapter.setEditMode(false);
                    mRighrBtn.setText("Edit");
                    mPreview.setVisibility(View.GONE);
                }
                break;
            case R.id.preview:
                // Deleting needs at least one selected photo; the confirm dialog acts on
                // removeUrls and removePositions as they stand.
                if (removeUrls.size() > 0) {
                    showDelDialog();
                } else {
                    ToastUtils.show(PhotoWallActivity.this, "no photo selected");
                }
                break;
        }
    }

    private void showDelDialog() {
        SimpleDialog dialog = new SimpleDialog(PhotoWallActivity.this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                if (mode == 0) {
                    // Mode 0 deletes on the server first and only drops the paths from the grid on
                    // success; on failure the list is left unchanged.
                    DeletePicTask deletePicTask = new DeletePicTask(new ILoadingFinish() {
                        @Override
                        public void onLoadingSuccess(String message, Object data) {

                            mTotalPaths.removeAll(removeUrls);
                            adapter.setDataList(mTotalPaths, false);
                            removeUrls.clear();
                            adapter.setDeleteFinish();
                        }

                        @Override
                        public void onLoadingFail(String message, CError error) {
                            showView(true);
                        }
                    }, removeUrls, PhotoWallActivity.this);
                    deletePicTask.request();
                } else if (mode == 1) {
                    // Mode 1 removes the local paths by value, but the key list only by index,
                    // since keys and local paths differ while sharing positions.
                    mTotalPaths.removeAll(removeUrls);
                    courseUrlsLocal.removeAll(removeUrls);
                    adapter.setLocalDataList(mTotalPaths, false);
                    removeUrls.clear();
                    adapter.setDeleteFinish();
                    // Positions are sorted and removed from the highest down so earlier removals
                    // don't shift later ones: for selection [4, 1], index 4 goes first, then 1.
                    // intValue() selects List.remove(int) rather than remove(Object).
                    Collections.sort(removePositions);
                    for (int i = removePositions.size() - 1; i >= 0; i--) {
                        courseUrlsQiNiu.remove(removePositions.get(i).intValue());
                    }
                } else if (mode == 3) {

                    // Mode 3 removes by index from both lists in the same reverse order, keeping
                    // courseUrlsQiNiu and the displayed list aligned.
                    Collections.sort(removePositions);
                    for (int i = removePositions.size() - 1; i >= 0; i--) {
                        courseUrlsQiNiu.remove(removePositions.get(i).intValue());
                        mTotalPaths.remove(removePositions.get(i).intValue());
                    }
                    adapter.setDataList(mTotalPaths, false);
                    removeUrls.clear();
                    adapter.setDeleteFinish();
                }
            }

            @Override
            public void onNegBtnClick() {

            }
        }, getString(R.string.userinfo_del_photo_text), getString(R.string.delete_big), getString(R.string.cancel));
        dialog.show();

    }

    private void handleEditAddBtnOnClik() {
        // The dialog content view is inflated once and reused, while initPopDialog builds a fresh
        // dialog around it each time.
        if (mPhotoSelectContentView == null) {
            mPhotoSelectContentView = initPhotoSelectContentView();
        }
        initPopDialog(mPhotoSelectContentView);
        mPopDialog.show();
    }

    private View initPhotoSelectContentView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_pop_dialog_lay, null);
        final TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices ask for storage and camera permissions; the action runs only from
                // onPermissionFinish.
                if (takePicBtn == v) {
                    List<FZPermissionItem> permissionItems = new ArrayList<FZPermissionItem>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(PhotoWallActivity.this, permissionItems, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });

                    // The dialog is dismissed right after the request starts, without waiting for
                    // the permission result.
                    mPopDialog.dismiss();
                } else if (choosePicBtn == v) {
                    List<FZPermissionItem> permissionItems = new ArrayList<FZPermissionItem>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(PhotoWallActivity.this, permissionItems, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            // The picker may return only the room left: with MOST_SIZE 9 and 4
                            // photos shown it allows 5.
                            startActivityForResult(ImagePickerActivity.createIntent(PhotoWallActivity.this, MOST_SIZE - mTotalPaths.size()), REQUEST_CODE_SELECT_FROM_ALBUM);
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });


                    mPopDialog.dismiss();
                }
            }
        };
        takePicBtn.setOnClickListener(listener);
        choosePicBtn.setOnClickListener(listener);
        return view;
    }

    private void initPopDialog(View view) {

        // Any earlier dialog is dismissed before being replaced so it is not left showing.
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        // CustomDialogHelper holds the dialog, with the content view stretched to full width and
        // wrapped in height.
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopDialog.setContentView(view, params);
    }

    private void takePhoto() {
        //先生成拍照原始文件
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(),
                "temp.jpg");
        // The capture always uses the same file name, so an old image is deleted first and the
        // cache directory is created if missing.
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }
        if (!takePhotoFile.getParentFile().exists())
            takePhotoFile.getParentFile().mkdirs();

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri30 = null;
            //判断版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri30 = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);
            } else {
                imageUri30 = Uri.fromFile(takePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri30);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter with the selected list indices; these index mTotalPaths directly,
     * without the add tile offset used for clicks.
     */
    @Override
    public void editPhotoCountBack(List<Integer> pictures) {
        //设置图片删除状态和开关

        removeUrls.clear();

        for (int i = 0; i < pictures.size(); i++) {
            int pos = pictures.get(i);
            String url = mTotalPaths.get(pos);
            removeUrls.add(url);
        }

        removePositions.clear();
        removePositions.addAll(pictures);

        // The delete trigger is enabled only while something is selected.
        if (removeUrls.size() > 0) {
            mPreview.setEnabled(true);
        } else {
            mPreview.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button's result handling for the hardware back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mode == 0) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (mode == 1 || mode == 3) {

                Intent intent = new Intent();
                intent.putStringArrayListExtra(KEY_BACK_COURSE_URLS_QINIU, courseUrlsQiNiu);
                intent.putStringArrayListExtra(KEY_BACK_COURSE_URLS_LOCAL, mTotalPaths);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or captures return another result code and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_FROM_ALBUM://选择图片返回
                    if (data != null) {
                        // The picker returns its selected file paths under this key; an empty or
                        // missing list starts no upload.
                        ArrayList<String> images =
                                data.getStringArrayListExtra("picked_image_list");
                        if (images != null && images.size() > 0) {
                            // The waiting dialog is shown before compression, which can take a
                            // while for several images.
                            showView(false);
                            compressFile(images);
                        }
                    }

                    break;
                case REQUEST_CODE_TAKE_PHOTO://拍照返回
                    List<String> list = new ArrayList<>();
                    // The camera writes to takePhotoFile via EXTRA_OUTPUT and returns no path, so
                    // the fixed file name used in takePhoto() is the only record of the image.
                    if (takePhotoFile == null) {
                        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
                    }
                    list.add(takePhotoFile.getAbsolutePath());
                    compressFile(list);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * State of the current upload batch: compressed files as URIs, the index of the last one, and
     * the index being uploaded.
     */
    private List<Uri> commpressUrls = new ArrayList<>();
    /**
     * Holds the last index, not the count: three compressed files give mBackSize 2, and uploads
     * run for indices 0, 1 and 2.
     */
    private int mBackSize = 0;
    private int indexNow = 0;

    /**
     * Starts the upload at indexNow; callers advance indexNow first.
     */
    private void getNextPicToNet() {
        if (indexNow <= mBackSize) {
            upLoadPhotoToQiNiu(commpressUrls.get(indexNow), false);
        }
    }

    /**
     * 压缩图片
     */
    private void compressFile(List<String> images) {
        // Each picked or captured file is compressed, and the resulting paths start a new batch.
        ImageCompressUtil.compressImageList(mActivity, images, new ImageCompressUtil.ProcessImgListCallBack() {
            @Override
            public void compressSuccess(final List<String> imgList) {

                // The batch fields and upload calls are set from the UI thread, as the compression
                // callback may run on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commpressUrls.clear();
                        for (String url : imgList
                                ) {
                            Uri uri = Uri.fromFile(new File(url));
                            commpressUrls.add(uri);
                        }
                        // A new batch always restarts at index 0 and overwrites any earlier batch
                        // state.
                        mBackSize = commpressUrls.size() - 1;
                        indexNow = 0;
                        getQinuToken();
                    }
                });
            }
        });
    }

    private void getQinuToken() {

        // A cached token skips the token request and uploads the first file straight away.
        if (mQiuniuToken != null) {
            upLoadPhotoToQiNiu(commpressUrls.get(indexNow), false);
        } else {
            GetQiniutokenTask getQiniutokenTask = new GetQiniutokenTask(new ILoadingFinish() {
                @Override
                public void onLoadingSuccess(String message, Object data) {
                    if (data != null) {
                        mQiuniuToken = (QiuniuToken) data;
                    }
                    upLoadPhotoToQiNiu(commpressUrls.get(indexNow), false);
                }

                @Override
                public void onLoadingFail(String message, CError error) {
                    showView(true);
                    ToastUtils.show(PhotoWallActivity.this, getString(R.string.network_error));
                }
            });
            getQiniutokenTask.request();
        }

    }

    /**
     * 上传图片到七牛
     */
    private void upLoadPhotoToQiNiu(final Uri uri, final boolean isAvator) {
        // Uploads one file; every call in this activity passes false for isAvator, so mode 0
        // registers each upload as a profile picture.
        QiniuUploadUtils.uploadPicture(PhotoWallActivity.this, mQiuniuToken, uri, new CallBack() {
            @Override
            public void onStart() {
                // Shows the waiting dialog per file, which also covers camera uploads that did not
                // show it before compressing.
                showView(false);
            }

            @Override
            public void onProcess(long current, long total) {

            }

            @Override
            public void onSuccess(UploadCallRet uploadCallRet) {
                // Mode 0 hands the key to the profile update, which then advances the batch
                // itself.
                if (mode == 0) {
                    doOnLoadPhotoSuccess(uploadCallRet.getKey(), isAvator);
                } else if (mode == 1) {
                    // Mode 1 appends the compressed file's local path and its upload key together,
                    // so both lists keep matching positions.
                    courseUrlsLocal.add(uri.getPath());
                    courseUrlsQiNiu.add(uploadCallRet.getKey());

                    // While files remain, advance and upload the next; after the last, show the
                    // local list and reset the batch state.
                    if (indexNow < mBackSize) {
                        indexNow++;
                        getNextPicToNet();
                    } else {
                        mTotalPaths = courseUrlsLocal;
                        adapter.setLocalDataList(mTotalPaths, true);
                        cancelWaittingDialog();
                        commpressUrls.clear();
                        mBackSize = 0;
                        indexNow = 0;
                    }
                } else if (mode == 3) {
                    // Mode 3 stores a full URL made from the stored image URL prefix plus the
                    // upload key.
                    String preStr = Prefs.getInstance().getImgUrlPreStr();
                    courseUrlsQiNiu.add(preStr + uploadCallRet.getKey());
                    if (indexNow < mBackSize) {
                        indexNow++;
                        getNextPicToNet();
                    } else {
                        // The grid gets a copy of the URL list, so later edits to one list do not
                        // show in the other.
                        mTotalPaths = new ArrayList<>(courseUrlsQiNiu);
                        adapter.setDataList(mTotalPaths, true);
                        cancelWaittingDialog();
                        commpressUrls.clear();
                        mBackSize = 0;
                        indexNow = 0;
                    }

                }
            }

            @Override
            public void onFailure(CallRet callRet) {
                // On failure modes 1 and 3 show what was uploaded so far and drop the rest of the
                // batch; mode 0 only dismisses the dialog and shows a toast.
                if (mode == 1) {
                    mTotalPaths = courseUrlsLocal;
                    adapter.setLocalDataList(mTotalPaths, true);
                    cancelWaittingDialog();
                    commpressUrls.clear();
                    mBackSize = 0;
                    indexNow = 0;
                } else if (mode == 3) {
                    mTotalPaths = new ArrayList<>(courseUrlsQiNiu);
                    adapter.setLocalDataList(mTotalPaths, true);
                    cancelWaittingDialog();
                    commpressUrls.clear();
                    mBackSize = 0;
                    indexNow = 0;
                }
                showView(true);
                ToastUtils.show(PhotoWallActivity.this, R.string.create_ugc_failed);
            }
        });
    }

    /**
     * Records an uploaded key on the user's profile as "avatar" or "pics", then either chains the
     * next upload or, after the last, reloads the profile.
     */
    private void doOnLoadPhotoSuccess(final String kPath, final boolean isAvatar) {

        String type = isAvatar ? "avatar" : "pics";

        EditPhotoUserInfoTask task = new EditPhotoUserInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String message, Object data) {

                // The same index check as the mode 1 and 3 upload callbacks, so each file is
                // registered before the next one uploads.
                if (indexNow < mBackSize) {
                    indexNow++;
                    getNextPicToNet();
                } else {
                    // After the last file the photos are reloaded from the server rather than
                    // built locally, so the grid matches what the profile now holds.
                    if (adapter != null) {

                        refrashPhoto();
                        ToastUtils.show(PhotoWallActivity.this, getString(R.string.userinfo_upload_success));
                        commpressUrls.clear();
                        mBackSize = 0;
                        indexNow = 0;
                    }
                }
            }

            @Override
            public void onLoadingFail(String message, CError error) {
                showView(true);
                ToastUtils.show(PhotoWallActivity.this, R.string.set_avatar_failed);
            }
        }, type, kPath, null);
        task.request();
    }

    private void refrashPhoto() {
        // Fetches the user's detail by id and replaces the grid data with the server's photo list.
        GetUserDetailInfoTask task = new GetUserDetailInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String message, Object data) {
                UserDetailInfo userDetailInfo = (UserDetailInfo) data;
                if (userDetailInfo != null) {
                    mTotalPaths.clear();
                    // The old list is cleared and then replaced by a new list, so holders of the
                    // old reference see it empty.
                    mTotalPaths = new ArrayList<>(userDetailInfo.getPics());
                    // The fetched detail is merged into the stored record for that user and saved,
                    // keeping the local database in step with the server.
                    UserInfoDb dbInfo = DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(userDetailInfo.tch_id);
                    UserInfoDb userInfoDb = UserInfoDbFactory.createUserInfoDb(dbInfo,
                            userDetailInfo);
                    DataBaseHelperManager.getInstance().getUserInfoDbHelper().saveOrUpdateUserInfo(userInfoDb);
                    adapter.setDataList(mTotalPaths, true);
                }
                // The waiting dialog is dismissed whether or not data came back.
                cancelWaittingDialog();
            }

            @Override
            public void onLoadingFail(String message, CError error) {
                cancelWaittingDialog();
                ToastUtils.show(PhotoWallActivity.this, error.getmErrorDes());
            }
        }, mUserId + "", null);
        task.request();
    }
}
