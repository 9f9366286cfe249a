/*
 * Runs the profile-completion screen, which collects an avatar, a region and spoken languages
 * before sending the profile. A Qiniu upload token is requested in onCreate and stored when this
 * activity's own onLoadingSuccess is called. The photo path runs from the chooser dialog through a
 * permission request, then the camera or album picker, then the system crop action, then upload of
 * the cropped file to Qiniu. The returned key is saved through EditPhotoUserInfoTask. Region and
 * language come back through onActivityResult from the selector activities, and the Next button
 * checks all three before CompleteProfileTask runs.
 */
package com.elberel.teacher.funchat.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.log.task.LOG_OUTPUT_TYPE;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.entity.UploadReturnData;
import com.elberel.teacher.funchat.net.task.CompleteProfileTask;
import com.elberel.teacher.funchat.net.task.EditPhotoUserInfoTask;
import com.elberel.teacher.funchat.net.task.GetQiniutokenTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.RoundImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Views marked with ViewInject and methods marked with OnClick are wired from this layout by the
 * xutils annotations, so the fields are filled only after BaseActivity sets up the content view.
 */
@ContentView(R.layout.activity_profile_complete)
public class ProfileCompleteActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick
        ,ILoadingFinish{
    private static final String TAG = "ProfileCompleteActivity";

    /**
     * Each request code picks a branch in onActivityResult, so the codes must stay distinct from
     * each other.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 6445;
    private static final int REQUEST_CODE_CROP = 644;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 64645;
    private static final int REQUEST_CODE_SELECT_REGION = 6466;
    private static final int REQUEST_CODE_SELECT_LANGUAGE = 6468;
    /**
     * Built as non-cancelable in init, so during an upload it closes only from the Qiniu success
     * or failure callbacks.
     */
    private MyProgressDialog mWaitDialog;

    private ArrayList<Language> languageArrayList;
    /**
     * Set only from SelectCountryActivity's result; the text shown from initCountryStr does not
     * fill it, so Next still needs a region picked on that screen.
     */
    private Country country;
    private Uri uploadPhotoUri;
    private QiuniuToken mQiuniuToken;
    private CustomDialogHelper mPopDialog;
    /**
     * Holds the cropped image, written by cropPic as fun_chat_t.jpg and read back by
     * upLoadPhotoToQiNiu under the same name, so both names must match.
     */
    private String mImageCache = AppContants.APP_IMAGE_CACHE_DIR();
    /**
     * The file the camera writes into; it is also used by the take-photo result branch.
     */
    private File takePhotoFile;

    @ViewInject(R.id.iv_add_photo)
    private RoundImageView mIvAddPhoto;
    @ViewInject(R.id.tv_addphoto)
    private TextView tvAddPhoto;
    @ViewInject(R.id.tv_show_region)
     private TextView mTvShowRegion;

    /**
     * Non-empty once an avatar exists, either loaded from Prefs or set after a successful upload;
     * onBtnNextClick requires it.
     */
    private String avatar;

    private String initCountryStr;

    /**
     * The extra keys "Language" and "country" must match the keys read back in init.
     */
    public static Intent createIntent(Context context,ArrayList<Language> languageArrayList,String country){
        Intent intent = new Intent(context, ProfileCompleteActivity.class);
        intent.putExtra("Language", languageArrayList);
        intent.putExtra("country",country);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init reads the intent extras that loadDataFromLocal shows, and the
        // token request starts early so mQiuniuToken is likely set before a cropped photo needs
        // uploading.
        super.onCreate(savedInstanceState);
        init();
        initActionBar();
        loadDataFromLocal();
        //获取七牛token
        new GetQiniutokenTask(this).request();

    }

    private void init() {
        mWaitDialog = new MyProgressDialog(this, getString(R.string.please_wait), true);
        mWaitDialog.setCancelable(false);
       Intent intent =  getIntent();
       if (intent!=null){
           // The cast assumes the sender stored an ArrayList<Language>, as createIntent does; a
           // missing extra leaves the list null, which onBtnNextClick treats as "no language".
           languageArrayList = (ArrayList<Language>) intent.getSerializableExtra("Language");
           initCountryStr = intent.getStringExtra("country");
       }
    }

    private void loadDataFromLocal() {

        // A stored avatar counts as already set, so the photo label is hidden and the avatar check
        // in onBtnNextClick passes without a new upload.
        avatar = Prefs.getInstance().getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            CustomImageLoader.getInstance().loadImage(mIvAddPhoto, avatar);
            tvAddPhoto.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(initCountryStr)){
            mTvShowRegion.setText(initCountryStr);

        }
    }

    /**
     * initialize the actionbar UI
     */
    private void initActionBar() {
        new ActionBarViewHelper(this,getSupportActionBar(), this, R.string.you, 0, 0, 0, 0).show();
    }

    @OnClick(R.id.iv_add_photo)
    public void onAddPhotoClick(View view){
        initPopDialog();
        mPopDialog.show();
    }
    @OnClick(R.id.tv_add_region)
    public void onAddRegionClick(View view){
        // Passes the current country, which stays null until a region has been picked once.
        startActivityForResult(SelectCountryActivity.createIntent(ProfileCompleteActivity.this, country), REQUEST_CODE_SELECT_REGION);
    }
    @OnClick(R.id.tv_add_spokenLanguage)
    public void onAddSpokenLanguageClick(View view){
        // Sends the current list so the language screen can start from it; the edited list comes
        // back under REQUEST_CODE_SELECT_LANGUAGE.
        startActivityForResult(SelectSpokenLanguageActivity.createIntent(ProfileCompleteActivity.this,languageArrayList),REQUEST_CODE_SELECT_LANGUAGE);
    }

    @OnClick(R.id.btn_next)
    public void onBtnNextClick(View view){
        // The checks run in order avatar, region, language, and the first missing item stops the
        // flow with its own toast, so at most one message appears per tap.
        if(TextUtils.isEmpty(avatar)){
            ToastUtils.show(ProfileCompleteActivity.this,R.string.please_add_avatar);
            return;
        }
        if(country == null){
            ToastUtils.show(ProfileCompleteActivity.this,R.string.please_set_your_region);
            return;
        }
        if(languageArrayList == null || languageArrayList.size()==0){
            ToastUtils.show(ProfileCompleteActivity.this,R.string.please_choose_your_language);
            return;
        }

        // The anonymous listener handles only this task's result, apart from the activity-level
        // listener that stores the Qiniu token.
        new CompleteProfileTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object result) {
                ToastUtils.show(ProfileCompleteActivity.this,getString(R.string.bind_success));
                Intent intent = new Intent();
                // Announces the completed profile to any receiver registered for this action
                // before the screen moves on.
                intent.setAction("com.elberel.teacher.funchat.COMPLETE_PROFILE");
                sendBroadcast(intent);

                //跳转至完善功能视频页面
                startActivityForResult(ProfileVideoActivity.createIntent(ProfileCompleteActivity.this,true),720);
                // Finishing right after the launch leaves the video page in place of this screen.
                finish();
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                ToastUtils.show(ProfileCompleteActivity.this,error.getmErrorDes());
            }
        },this).request();
    }



    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity leaves every field unchanged, for example a
        // half-finished crop or an empty album pick.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_REGION:
                country = (Country) data.getSerializableExtra("country");
                // Shows the full name of the country returned by SelectCountryActivity under its
                // "country" key.
                mTvShowRegion.setText(country.full);
                break;
            case REQUEST_CODE_SELECT_LANGUAGE:
                languageArrayList = (ArrayList<Language>) data.getSerializableExtra("Language");
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                // takePhotoFile is null when this instance did not run takePhoto, for example
                // after being recreated while the camera was open, so the same temp.jpg path is
                // rebuilt.
                if (takePhotoFile == null) {
                    takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
                }
                // uploadPhotoUri stays a file URI here; cropPic converts it for newer Android
                // versions.
                uploadPhotoUri = Uri.fromFile(takePhotoFile);
                cropPic(uploadPhotoUri);
                break;
            // The crop app has already written fun_chat_t.jpg through EXTRA_OUTPUT, so the upload
            // reads that file rather than the intent data.
            case REQUEST_CODE_CROP://返回裁剪后的图片
                upLoadPhotoToQiNiu();
                break;
            case REQUEST_CODE_SELECT_FROM_ALBUM:
                System.out.println("xzh.chat...REQUEST_CODE_SELECT_FROM_ALBUM");
                if (data == null)
                    return;

                // The picker was opened for one image, so only the first path is used; an empty
                // list leads to no crop.
                List<String> pathList = data.getStringArrayListExtra("picked_image_list");
                if (pathList != null && pathList.size() > 0) {
                    uploadPhotoUri = Uri.fromFile(new File(pathList.get(0)));
                    cropPic(uploadPhotoUri);
                }
                break;

        }
    }

    /**
     * 弹窗显示
     */
    private void initPopDialog() {
        // Any earlier dialog is dismissed and a new one is built on every tap, so listeners never
        // pile up on an old view.
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_pop_dialog_lay, null, true);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        mPopDialog.setContentView(view, viewParams);
        TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);

        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches ask for storage and camera permission, and the action runs only
                // from onPermissionFinish; a cancel does nothing.
                if (takePicBtn == v) {
                    List<FZPermissionItem> permissionList = new ArrayList<FZPermissionItem>();
                    permissionList.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionList.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(ProfileCompleteActivity.this, permissionList, new FZSimplePermissionListener() {
                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });
                    // The dialog closes as soon as the request is made and does not wait for the
                    // permission result.
                    mPopDialog.dismiss();
                } else if (choosePicBtn == v) {
                    List<FZPermissionItem> permissionList = new ArrayList<FZPermissionItem>();
                    permissionList.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionList.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(ProfileCompleteActivity.this, permissionList, new FZSimplePermissionListener() {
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

        takePicBtn.setOnClickListener(mClickListener);
        choosePicBtn.setOnClickListener(mClickListener);
    }

    // 本地选择照片
    private void selectFromAlbum() {
        // The argument 1 matches the single-image use in the album result branch, which reads only
        // the first path.
        startActivityForResult(ImagePickerActivity.createIntent(this, 1), REQUEST_CODE_SELECT_FROM_ALBUM);
    }

    // 拍照
    private void takePhoto() {
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
        // 若该文件存在则删除重新创建
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }

        // The cache directory may not exist yet, and the camera app cannot write into a missing
        // folder.
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }
        Intent intent;
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);
            } else {
                uri = Uri.fromFile(takePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            // Any failure, including no camera app, is only printed, so the user sees no photo and
            // no message.
            e.printStackTrace();
        }
    }

    private void cropPic(Uri mPhotoPath) {
        Uri fileUri;
        // The crop output always goes to one fixed file, so each new crop overwrites the last one.
        fileUri = Uri.fromFile(new File(mImageCache, "fun_chat_t.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri inUri = mPhotoPath;
        // Only file URIs are converted on N and above, and the read grant lets the crop app open
        // the content URI; album and camera URIs both reach here as file URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equalsIgnoreCase(mPhotoPath.getScheme())) {
            inUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileProvider",
                    new File(mPhotoPath.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values force a square crop, and the output is scaled to 200 by 200 pixels
        // as JPEG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Starting an intent that no app can handle would throw ActivityNotFoundException, so the
        // app list is checked first and a toast is shown instead.
        boolean hasCropApp = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (hasCropApp) {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            ToastUtils.show(mActivity, R.string.not_support_crop);
        }
    }

    private void upLoadPhotoToQiNiu() {
        // A null uploadPhotoUri means no photo was chosen in this instance, so nothing is uploaded
        // even if an old crop file is still there.
        if(uploadPhotoUri == null){
            return;
        }

        File file = new File(mImageCache, "fun_chat_t.jpg");
        if(!file.exists()){
            Log.e(TAG, "uploadTakePicture,file not exist..");
            return;
        }
        // Relies on mQiuniuToken, which is set only when the token request from onCreate has
        // succeeded.
        QiniuUploadUtils.uploadPicture(mActivity, mQiuniuToken, Uri.fromFile(file),
                new CallBack() {

                    @Override
                    public void onStart() {
                        mWaitDialog.show();
                        AppLog.d(mActivity, TAG, "start upload photo to qiniu", LOG_OUTPUT_TYPE.FILE_LOGCAT);
                    }

                    @Override
                    public void onProcess(long current, long total) {
                        // Computed in long before narrowing, so for example 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        final int percent = (int) (current * 100 / total);
                        AppLog.d(mActivity, TAG, "upload photo to qiniu process:" + percent, LOG_OUTPUT_TYPE.FILE_LOGCAT);

                        // Posted to the UI thread so the progress dialog is updated there whatever
                        // thread the callback runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.updateProgressButton(percent, getString(R.string.upload) + " " + percent + "%");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(UploadCallRet ret) {
                        AppLog.d(mActivity, TAG, "upload photo to qiniu success, UploadCallRet:"
                                + ret.getKey() + ":" + ret.getHash(), LOG_OUTPUT_TYPE.FILE_LOGCAT);
                        // The Qiniu key is passed to the server next; the avatar is set only after
                        // that second request succeeds.
                        doOnLoadPhotoSuccess(ret.getKey());
                        mWaitDialog.dismiss();
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        AppLog.d(mActivity, TAG, "upload photo to qiniu fail, CallRet:"
                                + ret.toString(), LOG_OUTPUT_TYPE.FILE_LOGCAT);
                        mWaitDialog.dismiss();
                        ToastUtils.show(mActivity, R.string.network_not_ok);
                    }
                });
    }

    private void doOnLoadPhotoSuccess(String pictureKey) {
        // Sends the uploaded key under the field name "avatar" so the server records the new
        // picture.
        new EditPhotoUserInfoTask(new ILoadingFinish() {

                    @Override
                    public void onLoadingSuccess(String taskName, Object result) {
                        AppLog.d(mActivity, TAG,
                                "upload photo to welvonor success, taskName:" + taskName, LOG_OUTPUT_TYPE.FILE_LOGCAT);


                    UploadReturnData   uploadReturnData = (UploadReturnData) result;
                        // A null result ends the handler quietly, so the avatar field and the view
                        // stay as they were.
                        if (uploadReturnData==null){
                            return;
                        }

                        CustomImageLoader.getInstance().loadImage(mIvAddPhoto, uploadReturnData.base_img);
                        // The base image becomes the avatar that onBtnNextClick checks, while
                        // Prefs stores the thumbnail, so the two can hold different URLs.
                        avatar = uploadReturnData.base_img;
                        tvAddPhoto.setVisibility(View.GONE);
                        Prefs.getInstance().saveAvatar(((UploadReturnData) result).thumb_img);
                        // Lets other screens refresh their avatar after the change.
                        BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED");

                    }

                    @Override
                    public void onLoadingFail(String taskName, CError error) {
                        AppLog.d(mActivity, TAG, "upload photo to welvonor fail, taskName:" + taskName +
                                        " ,ErrorCode:"
                                        + error.getmErrorCode() + ",ErrorDes:" + error.getmErrorDes(),
                                LOG_OUTPUT_TYPE.FILE_LOGCAT);
                        ToastUtils.show(ProfileCompleteActivity.this, R.string.set_avatar_failed);
                    }
                }, "avatar", pictureKey, this)
                .request();
    }

    @Override
    public void onLoadingSuccess(String taskName, Object result) {
        // The cast assumes the result is the QiuniuToken from the GetQiniutokenTask started in
        // onCreate; the upload later reads this field.
        mQiuniuToken = (QiuniuToken) result;

    }

    @Override
    public void onLoadingFail(String taskName, CError error) {
        ToastUtils.show(ProfileCompleteActivity.this, R.string.userinfo_upload_fail);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Not calling super means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
