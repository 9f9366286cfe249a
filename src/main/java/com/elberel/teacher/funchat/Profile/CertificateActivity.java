/*
 * Shows a teacher's certificate slots in a grid and lets each slot be filled, replaced, previewed
 * or cleared. A tap on a cell stores the slot index in mPosition and opens an add or an edit menu.
 * A camera or album result then comes back through onActivityResult, which fetches an upload
 * token; onGetQiniuToken uploads the image with mCallBack, and the returned key is submitted for
 * that slot with EditCommonUserInfoTask. Deleting skips the upload and submits an empty string for
 * the slot. On success, onLoadingSuccess saves the info to the local database, rebuilds the
 * adapter's list and sets the updated user detail as the activity result.
 */
package com.elberel.teacher.funchat.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.entity.CertificateInfo;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.HeaderGridView;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own action bar, grid click, request-result and token listener, so every step of the
 * upload chain returns to a method of this class.
 */
public class CertificateActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick, AdapterView.OnItemClickListener, ILoadingFinish, IGetQiniuTokenListener {


    private static final String TAG = CertificateActivity.class.getSimpleName();
    private static final String INTENT_KEY_TITLE = "intent_key_title";
    public static final String KEY_USER_DETAIL = "userDetail";
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 2;
    private static final String STATE_KEY_POSITION = "state_key_position";
    private static final String STATE_KEY_TAKE_PHOTO_PATH = "state_key_take_photo_path";
    private CertificateInfo mCertificateInfo;
    private HeaderGridView mGridView;
    /**
     * One entry per certificate slot, built by UserInfoControl.getCertificate from userDetailInfo;
     * the grid position after header cells indexes into it.
     */
    private List<UserInfoControl.Certificate> mList;
    private CertificateAdapter mCertificateAdapter;
    private String mTitle;
    /**
     * Image chosen by the last camera or album result; upLoadPhotosToQiNiu checks it and
     * onGetQiniuToken uploads it.
     */
    private Uri uploadPhotoUri;
    /**
     * File the camera app writes into; saved and restored through the instance state so a result
     * that arrives after recreation can still find it.
     */
    private File takePhotoFile;
    /**
     * Slot being edited, from 0 upward; getCertificateInfo maps it to a certificate field, and it
     * is kept across recreation with takePhotoFile.
     */
    private int mPosition = 0;
    private CustomDialogHelper mPopDialog;
    private QiuniuToken mQiniuToken;
    /**
     * Detail passed in by createIntent; its certificates object is changed and sent back as the
     * result after a successful save.
     */
    private UserDetailInfo userDetailInfo;


    /**
     * The detail goes in as a Serializable extra under KEY_USER_DETAIL, which parseIntent reads
     * back.
     */
    public static Intent createIntent(Context context, UserDetailInfo userDetailInfo) {
        Intent intent = new Intent(context, CertificateActivity.class);
        intent.putExtra(KEY_USER_DETAIL, userDetailInfo);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificates);
        parseIntent();
        // Restores the slot and camera file so an onActivityResult delivered to a recreated
        // activity writes to the right slot and reads the right file.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(STATE_KEY_POSITION, 0);
            String photoPath = savedInstanceState.getString(STATE_KEY_TAKE_PHOTO_PATH);
            if (photoPath != null)
                takePhotoFile = new File(photoPath);
        }
        // init looks up mGridView and adds its header before stepView sets the adapter on it, so
        // this order must be kept.
        init();
        setTitleBar();
        stepView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY_POSITION, mPosition);
        if (takePhotoFile != null)
            outState.putString(STATE_KEY_TAKE_PHOTO_PATH, takePhotoFile.getAbsolutePath());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        userDetailInfo = (UserDetailInfo) intent.getSerializableExtra(KEY_USER_DETAIL);
        if (userDetailInfo != null)
            mList = UserInfoControl.getCertificate(userDetailInfo);
    }

    private void init() {
        mGridView = (HeaderGridView) findViewById(R.id.gridview_certificates);
        // A 200 by 20 spacer used as the grid header; it takes a full row of cells, which is why
        // onItemClick subtracts header count times column count.
        View mHeaderView = new View(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(200, 20);
        mHeaderView.setLayoutParams(param);
        mGridView.addHeaderView(mHeaderView);
    }

    private void stepView() {
        mCertificateAdapter = new CertificateAdapter(this, mList);
        mGridView.setAdapter(mCertificateAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void setTitleBar() {
        mTitle = "CERTIFICATES";
        // The left button is the back arrow that finishes the activity; the right button has no
        // action.
        ActionBarViewHelper helper = new ActionBarViewHelper(mActivity, getSupportActionBar(), this,
                mTitle, R.drawable.back_selector, 0, 0, 0);
        helper.show();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    /**
     * Menu for an empty slot: take a photo or choose one from the album.
     */
    private void showAddDialog() {
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopDialog.setContentView(getAddMenuView(), layoutParams);
        mPopDialog.show();
    }

    /**
     * Menu for a filled slot, which also offers preview and delete; any dialog still shown is
     * dismissed first so only one exists.
     */
    private void showEditDialog() {
        if (mPopDialog != null)
            mPopDialog.dismiss();
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopDialog.setContentView(getEditMenuView(), layoutParams);
        mPopDialog.show();
    }

    private View getAddMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_pop_dialog_lay, null, true);

        final TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both choices ask for storage and camera permissions first and act only in
                // onPermissionFinish; a cancel does nothing. The dialog closes at once without
                // waiting for the permission answer.
                if (takePicBtn == view) {
                    List<FZPermissionItem> list = new ArrayList<>();
                    list.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    list.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(CertificateActivity.this, list, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {
                        }
                    });
                    mPopDialog.dismiss();
                } else if (choosePicBtn == view) {
                    List<FZPermissionItem> list = new ArrayList<>();
                    list.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    list.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(CertificateActivity.this, list, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            selectFromAlbum();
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

    private View getEditMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_pop_dialog_edit, null, true);

        final TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);
        final TextView tvPreview = (TextView) view.findViewById(R.id.tv_preview);
        final TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (takePicBtn == view) {
                    List<FZPermissionItem> list = new ArrayList<>();
                    list.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    list.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(CertificateActivity.this, list, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {
                        }
                    });
                    mPopDialog.dismiss();
                } else if (choosePicBtn == view) {
                    List<FZPermissionItem> list = new ArrayList<>();
                    list.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    list.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(CertificateActivity.this, list, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            selectFromAlbum();
                        }

                        @Override
                        public void onPermissionCancle() {
                        }
                    });
                    mPopDialog.dismiss();
                    mPopDialog.dismiss();
                } else if (tvPreview == view) {
                    // Opens the image viewer on the current slot's stored image, with the export
                    // directory for saving it.
                    startActivity(ImageViewerActivity.createIntent(CertificateActivity.this, mList.get(mPosition).baseImg, AppContants.APP_IMAGE_EXPORT_DIR()));
                    mPopDialog.dismiss();
                } else if (tvDelete == view) {
                    // The dialog is closed before the delete request starts its waiting dialog.
                    mPopDialog.dismiss();
                    deleteCertificateInfo();
                }
            }
        };

        takePicBtn.setOnClickListener(listener);
        choosePicBtn.setOnClickListener(listener);
        tvPreview.setOnClickListener(listener);
        tvDelete.setOnClickListener(listener);
        return view;
    }


    private void takePhoto() {
        // The same temp.jpg is reused for every shot; the old file is deleted and missing parent
        // directories are created before the camera writes to it.
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }
        try {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过File对象得到Uri对象
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
            }
            startActivityForResult(it, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectFromAlbum() {
        // The picker's result is read under REQUEST_CODE_SELECT_FROM_ALBUM in onActivityResult.
        startActivityForResult(ImagePickerActivity.createIntent(this, 1),
                REQUEST_CODE_SELECT_FROM_ALBUM);
    }

    /**
     * Writes the URL into the current slot of the certificate info, serializes it with
     * UserInfoControl and sends it as the "certificates" field; the outcome comes back through
     * onLoadingSuccess or onLoadingFail.
     */
    private void addCertificateInfo(String url) {
        mCertificateInfo = getCertificateInfo(url);
        String submitString = UserInfoControl.getCertificateSubmitInfo(mCertificateInfo);
        new EditCommonUserInfoTask(this, "certificates", submitString, null).request();
    }

    /**
     * An empty URL clears the slot. The waiting dialog is shown here because no upload callback
     * runs on this path to show it.
     */
    private void deleteCertificateInfo() {
        showWaittingDialog();
        addCertificateInfo("");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Converts the adapter position to a slot index. Example: with one header and 3 columns,
        // the header fills positions 0 to 2, so position 5 becomes 5 - 1 * 3 = 2, the third slot.
        mPosition = position - mGridView.getHeaderViewCount() * mGridView.getNumColumns();
        // An empty image means the slot has no certificate yet, so only add options are offered.
        if (TextUtils.isEmpty(mList.get(mPosition).baseImg)) {
            showAddDialog();
        } else {
            showEditDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves every field as it was and starts nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO: {
                // With EXTRA_OUTPUT set the camera writes to takePhotoFile and the result intent
                // carries no image, so the file saved before launch is used. A plain file URI is
                // fine here because it stays inside this app.
                uploadPhotoUri = Uri.fromFile(takePhotoFile);
                upLoadPhotosToQiNiu();
            }

            break;
            case REQUEST_CODE_SELECT_FROM_ALBUM: {
                if (data == null) {
                    return;
                }
                // The picker returns file paths in "picked_image_list"; only the first one is
                // uploaded.
                ArrayList<String> temList = data.getStringArrayListExtra("picked_image_list");
                if (temList != null && temList.size() > 0) {
                    uploadPhotoUri = Uri.fromFile(new File(temList.get(0)));
                }
                upLoadPhotosToQiNiu();
            }
            break;
        }
    }

    /**
     * Uploading needs a token first, so this only asks the application for it; onGetQiniuToken
     * continues the chain.
     */
    private void upLoadPhotosToQiNiu() {
        if (uploadPhotoUri == null) {
            return;
        }
        //获取七牛 上传 文件的 凭证
        FunChatTeacherApplication.getInstance().getQiniuToken(this);
    }

    private CertificateInfo getCertificateInfo(String url) {
        // This changes the certificates object held by userDetailInfo in place, before the request
        // runs. With no certificates yet, the first one starts a new, empty info.
        CertificateInfo mCertificateInfo = userDetailInfo != null ? userDetailInfo.certificates : null;
        if (null == mCertificateInfo)
            mCertificateInfo = new CertificateInfo();
        // Slots 0 to 4 map to setTesol, setCelta, setTesl, setTefl and setOther in grid order; any
        // other position returns the info unchanged.
        switch (mPosition) {
            case 0:
                mCertificateInfo.setTesol(url);
                break;
            case 1:
                mCertificateInfo.setCelta(url);
                break;
            case 2:
                mCertificateInfo.setTesl(url);
                break;
            case 3:
                mCertificateInfo.setTefl(url);
                break;
            case 4:
                mCertificateInfo.setOther(url);
                break;
            default:
                break;
        }
        return mCertificateInfo;
    }


    /**
     * Upload callbacks. The waiting dialog opened in onStart stays up through onSuccess and the
     * edit request that follows, and closes in onLoadingSuccess, onLoadingFail or onFailure.
     */
    private CallBack mCallBack = new CallBack() {
        @Override
        public void onStart() {
            if (!isFinishing()) {
                showWaittingDialog();
            }
        }
        @Override
        public void onSuccess(UploadCallRet uploadCallRet) {
            AppLog.d(TAG, "onSuccess .. in .. , 图片上传七牛成功, 名称 == " + uploadCallRet.getKey());
            // The upload key, not a full URL, is what gets stored in the slot's certificate field.
            addCertificateInfo(uploadCallRet.getKey());
        }

        @Override
        public void onProcess(long l, long l1) {
        }

        @Override
        public void onFailure(CallRet callRet) {
            // A failed upload closes the dialog and leaves the slot and the server data unchanged.
            cancelWaittingDialog();
            ToastUtils.show(mActivity, R.string.network_not_ok);
        }
    };

    @Override
    public void onGetQiniuToken(boolean success, QiuniuToken token) {
        // A failed token fetch stops before any upload starts, so there is no waiting dialog to
        // close.
        if (!success) {
            ToastUtils.show(mActivity, R.string.network_not_ok);
            return;
        }
        mQiniuToken = token;
        QiniuUploadUtils.uploadPicture(mActivity, mQiniuToken, uploadPhotoUri, mCallBack);
    }


    @Override
    public void onLoadingSuccess(String tag, Object object) {
        AppLog.d(TAG, "onLoadingSuccess .. in .. ");
        cancelWaittingDialog();
        DataBaseHelperManager.getInstance().getUserInfoDbHelper()
                .updateCertificate(Prefs.getInstance().getLoginUID(), mCertificateInfo);
        userDetailInfo.certificates = mCertificateInfo;
        mList = UserInfoControl.getCertificate(userDetailInfo);
        mCertificateAdapter.setData(mList);
        Intent intent = new Intent();
        intent.putExtra(KEY_USER_DETAIL, userDetailInfo);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onLoadingFail(String tag, CError cError) {
        AppLog.d(TAG, "onLoadingFail .. in .. ");
        cancelWaittingDialog();
        ToastUtils.show(mActivity, R.string.network_not_ok);
    }
}
