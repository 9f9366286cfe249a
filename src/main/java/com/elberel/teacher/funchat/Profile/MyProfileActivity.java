/*
 * Shows the signed-in teacher's profile and lets them edit it field by field, including the
 * avatar, a photo wall and a profile video. onCreate first renders the copy cached in the local
 * database, then getUserDetail fetches fresh details and an upload token from the server and
 * redraws the rows. Dialog-based edits (sex, teaching years, birthday) send an
 * EditCommonUserInfoTask straight from their selection callbacks. Other edits open child
 * activities whose results come back through onActivityResult, which patches mCurUserDetailInfo
 * and redraws one row. Images go from camera or album, through a crop step for avatars, to a Qiniu
 * upload, and the returned key is then registered with EditPhotoUserInfoTask.
 */
package com.elberel.teacher.funchat.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.ViewUtils;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.log.task.LOG_OUTPUT_TYPE;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.Tags.TagsEditActivity;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.Profile.entity.PicUrl;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.Profile.headimg.PhotoWallActivity;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDbFactory;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.entity.UploadReturnData;
import com.elberel.teacher.funchat.net.entity.UploadVideoRet;
import com.elberel.teacher.funchat.net.task.DeletePicTask;
import com.elberel.teacher.funchat.net.task.DeleteProfileVideoTask;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.net.task.EditPhotoUserInfoTask;
import com.elberel.teacher.funchat.net.task.GetQiniutokenTask;
import com.elberel.teacher.funchat.net.task.GetUserDetailInfoTask;
import com.elberel.teacher.funchat.net.task.UploadTask;
import com.elberel.teacher.funchat.net.task.UploadVideoTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.HorizontalListView;
import com.elberel.teacher.funchat.views.SelectDayViewHelper;
import com.elberel.teacher.funchat.views.SelectSexViewHelper;
import com.elberel.teacher.funchat.views.SelectTeachTimeViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.elberel.teacher.funchat.views.UserInfoItemView;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 我的资料页面
 **/
public class MyProfileActivity extends BaseActivity implements SelectDayViewHelper.OnTimeSelectListener,
        SelectSexViewHelper.OnSexSelectListener, SelectTeachTimeViewHelper.OnTeachTimeSelectListener,
        ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish {

    /**
     * Intent extra holding the profile owner's id; parseIntent reads it with -1 as the missing
     * value, and goToEditInfoActivity forwards it under the same key.
     */
    public static final String KEY_USER_ID = "userId";

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so all the
     * values below must stay distinct (10, 12–17, 0x9f, 2, 0x65, 0x3 and 0x0b currently are).
     * REQUEST_CODE_EDIT_INFO is shared by the text editors, the country and language pickers and
     * video capture, and those results are told apart by the returned editeType extra.
     */
    private static final int REQUEST_CODE_CROP = 10;
    public static final int REQUEST_CODE_CONTACT = 12;
    public static final int REQUEST_CODE_EDUCATION = 13;
    public static final int REQUEST_CODE_WORK_EXPERIENCE = 14;
    public static final int REQUEST_CODE_TAGS = 15;
    public static final int REQUEST_CODE_CERTIFICATE = 16;
    public static final int REQUEST_CODE_PRICE = 17;
    private static final int REQUEST_CODE_PHOTO_WALL = 0x9f;
    private static final int REQUEST_CODE_EDIT_INFO = 2;

    private final static String TAG = "MyProfileActivity";
    /**
     * The camera writes its picture into takePhotoFile, so this result is read from that file
     * rather than from the returned intent.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x65;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 0x3;
    private static final int REQUEST_CODE_SELECT_VIDEO_FROM_ABLUM = 0x0b;


    /**
     * In-memory profile. It starts as the local database copy, is replaced by each successful
     * server fetch, and is patched in place by edit results and task callbacks. Most handlers read
     * it without a null check.
     */
    private UserDetailInfo mCurUserDetailInfo;

    private ImageView mEditBtn;
    private RelativeLayout mEditedLay;

    private SwipeRefreshLayout refreshLayout;
    private UserInfoOnClickListener mUserInfoOnClickListener;

    private boolean mIsEditMode;
    private ImageView mBackBtn, mAddBtn, mDeleteBtn, mAvatarImg;

    private GetUserDetailInfoTask getUserDetailInfoTask;
    /**
     * Kept so that a new sex or teaching-years choice can cancel a request that is still pending
     * for the same field.
     */
    private EditCommonUserInfoTask mSexEditTask;
    private EditCommonUserInfoTask mTeacherYeasEditTask;
    private HorizontalListView mPhotoWallpaper;
    private PhotoWallpaperAdapter mPhotoWallpaperAdapter;


    private CustomDialogHelper mChooseSexDialog;

    private CustomDialogHelper mChooseBirthDateDialog;

    private CustomDialogHelper mChooseTeachTimeDialog;
    private CustomDialogHelper mPopDialog;
    private TextView mStarTv;
    private View mVideoUploadSelectContentView;
    private UserInfoItemView mTeachTimeLayout;
    /**
     * Pending values picked in the sex and teaching-years dialogs. The task callbacks read them,
     * and they are rolled back to the stored value when the request fails.
     */
    private int mSex;
    private int mTeachTime;
    private View mPhotoSelectContentView;
    /**
     * Set by the click listener before the chooser opens, and read when the camera, album or crop
     * result returns. True sends the image through crop and then as the avatar; false uploads it
     * straight to the photo wall.
     */
    private boolean isAvatar;
    /**
     * Uri of the picked or captured source image. getUri only checks that it is non-null before
     * returning the crop output file.
     */
    private Uri photoTempUri;
    /**
     * Fixed camera output file temp.jpg in the image cache directory; takePhoto deletes any
     * earlier copy before it launches the camera.
     */
    private File takePhotoFile;
    private View mVideoOperaSelectContentView;

    private UserInfoItemView mCountryLayout;
    private UserInfoItemView mSexLayout;
    private UserInfoItemView mNickNameLayout;
    private UserInfoItemView mBirthdayLayout;
    private UserInfoItemView mProfileVideoLayout;
    private UserInfoItemView mTeachingExpLayout;
    private UserInfoItemView mTeachingPriceLayout;
    private UserInfoItemView mEducationLayout;
    private UserInfoItemView mIntroduceYourselfLayout;
    private UserInfoItemView mSpokenLanguageLayout;
    private UserInfoItemView mInterestsLayout;
    private UserInfoItemView mTagsLayout;
    private UserInfoItemView mCertificates;
    private UserInfoItemView mContactInfo;

    /**
     * Selected photo-wall entries; each edit-mode change and each delete result clears the list.
     */
    private List<String> mSelectedPics;
    /**
     * Directory where cropPic asks the crop app to write fun_chat_t.jpg and where getUri looks for
     * it afterwards.
     */
    private String mImageCache = AppContants.APP_IMAGE_CACHE_DIR();
    /**
     * Row that the next REQUEST_CODE_EDIT_INFO result writes its text into, so every click handler
     * that uses that request code sets it before launching.
     */
    private UserInfoItemView mEditLayout;
    /**
     * Last toast shown, kept so that showToast can cancel it and the new message replaces it
     * instead of queueing behind it.
     */
    private Toast mToast;
    /**
     * Progress dialog for video uploads. It is created lazily and nulled when cancelled, so each
     * upload gets a fresh one.
     */
    private MyProgressDialog mWaittingDialogProgress;
    /**
     * Upload token for Qiniu, assigned only in onLoadingSuccess when GetQiniutokenTask reports. It
     * stays null until then and is passed as-is to every upload.
     */
    private QiuniuToken mQiuniuToken;
    private int mUserId;

    /**
     * The order matters. The local copy must exist before setupView, which calls getPicUrls on it.
     * getUserDetail is started in init before setupView binds refreshLayout and the rows, so its
     * callbacks rely on arriving after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);
        // Cached profile of the logged-in user, so the page can render before the network answers.
        mCurUserDetailInfo = getLocalUserDetail();

        // finish() only schedules closing the screen, so the remaining setup still runs even when
        // the id is missing.
        parseIntent();
        init();
        setTitleBar();
        setupView();
        // Draws the cached copy. reShowView skips a record whose tch_id is 0, so an empty cache
        // leaves the layout defaults in place.
        reShowView(mCurUserDetailInfo);
        FunChatTeacherApplication.getInstance().umengEvent("26");
        AppLog.d(TAG, "onCreate..");

    }


    /**
     * With no intent at all, mUserId keeps its field default 0 rather than -1, so the finish check
     * does not fire in that case. Only an intent lacking the extra gives -1 and closes the screen.
     */
    private void parseIntent() {
        Intent i = getIntent();
        if (i != null) {
            mUserId = i.getIntExtra(KEY_USER_ID, -1);
        }
        if(mUserId == -1){
            finish();
        }
    }

    /**
     * 初始化参数、控件
     */
    private void init() {

        // Also fetches the upload token; see getUserDetail.
        getUserDetail();
        mSelectedPics = new ArrayList<String>();
    }

    /**
     * Cancels any fetch still pending, so repeated pull-to-refresh gestures leave only the newest
     * request able to report. A new token request is sent on every call, and its result reaches
     * this activity's own onLoadingSuccess.
     */
    private void getUserDetail() {

        if (getUserDetailInfoTask != null) {
            getUserDetailInfoTask.cancel();
        }
        getUserDetailInfoTask = new GetUserDetailInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                // Stops the pull-to-refresh spinner whether or not data came back.
                refreshLayout.setRefreshing(false);
                // A null payload still overwrites the previous in-memory profile with null before
                // the check below.
                mCurUserDetailInfo = (UserDetailInfo) data;
                if (mCurUserDetailInfo != null) {
                    AppLog.d(TAG, "成功获取到用户信息 mCurUserDetailInfo == " + mCurUserDetailInfo.toString());
                    // Builds the database row from the stored row for this tch_id together with
                    // the fresh details, then saves it, so later getLocalUserDetail calls see the
                    // server data.
                    UserInfoDb userInfoDb = UserInfoDbFactory
                            .createUserInfoDb(
                                    DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(mCurUserDetailInfo.tch_id),
                                    mCurUserDetailInfo);
                    AppLog.d(TAG, "onLoadingSuccess userInfoDb: "+userInfoDb);
                    DataBaseHelperManager.getInstance().getUserInfoDbHelper().saveOrUpdateUserInfo(userInfoDb);
                    reShowView(mCurUserDetailInfo);

                } else {
                    AppLog.d(TAG, "获取到用户信息失败 mCurUserDetailInfo == null,加载本地数据 ");

                }
            }


            @Override
            public void onLoadingFail(String taskName, CError error) {
                refreshLayout.setRefreshing(false);

                AppLog.e(TAG, "用户信息获取失败 .. 开始加载本地数据 ..");
                // Falls back to the cached copy. setupView rebinds every view and builds a new
                // adapter and click listener, but reShowView is not called, so the row texts keep
                // their previous content.
                mCurUserDetailInfo = getLocalUserDetail();
                setupView();
                if (error != null) {
                    ToastUtils.show(MyProfileActivity.this, error.getmErrorDes());
                }
            }
        }, "" + mUserId, null);

        getUserDetailInfoTask.request();

        new GetQiniutokenTask(this).request();
    }

    /**
     * Maps the server sex code to a label: 1 gives the male string and 2 the female string. Any
     * other value, including 0 for "not set", returns null.
     */
    private String getSexStr(int sex) {
        if (sex == 1) {
            return getString(R.string.userinfo_sex_man);
        } else if (sex == 2) {
            return getString(R.string.userinfo_sex_woman);
        }
        return null;
    }

    /**
     * Formats a year count for the teaching-years row. 5 gives "5 Years", 1 gives "1 Years or
     * less" and 30 gives "30 Years or more". 0, negatives and values above 30 return null, which
     * callers turn into the add prompt.
     */
    private String getTeachTime(int time) {
        if (time > 1 && time < 30) {
            return time + " Years";
        } else if (time == 1) {
            return time + " Years or less";
        } else if (time == 30) {
            return time + " Years or more";
        }
        return null;
    }

    /**
     * Fills every row from one profile object. A null profile or one with tch_id 0 is ignored. The
     * photo wall is read from mCurUserDetailInfo rather than the parameter, and both callers pass
     * that same object.
     */
    private void reShowView(UserDetailInfo detailInfo) {
        if (detailInfo != null && detailInfo.tch_id != 0) {
            AppLog.d(TAG, "reShowView .. in .. mCurUserDetailInfo.nickname == " + detailInfo.nickname);

            // Saves the nickname to Prefs first and then displays it from Prefs, so the row and
            // the stored preference always agree.
            Prefs.getInstance().saveNickname(detailInfo.nickname);

            mNickNameLayout.setContent(Prefs.getInstance().getNickname());
            mSexLayout.setContent(getSexStr(detailInfo.sex));


            // teach_years is a string on the profile. It is trimmed and parsed: " 7 " becomes 7,
            // while an unparsable value such as "abc" leaves 0, which getTeachTime maps to null
            // and so to the add prompt.
            int time = 0;
            if (!TextUtils.isEmpty(detailInfo.teach_years)) {
                String str = detailInfo.teach_years.trim();
                try {
                    time = Integer.parseInt(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCountryLayout.setContent(detailInfo.region != null ? detailInfo.region.full : "");

            mStarTv.setText(detailInfo.star);
            // birthday is stored in seconds with 0 meaning unset. For example 946684800 seconds
            // becomes 946684800000 ms before formatting.
            mBirthdayLayout.setContent(detailInfo.birthday == 0L ? getString(R.string.userinfo_item_add) : getTimeString(detailInfo.birthday * 1000L));
            // These rows show only the add prompt when the field is empty, and otherwise an empty
            // string; their actual text is not printed in the row.
            formatUserItem(mInterestsLayout, TextUtils.isEmpty(detailInfo.interest) ? getString(R.string.userinfo_item_add) : "");
            formatUserItem(mTagsLayout, detailInfo.tch_tags == null || detailInfo.tch_tags.isEmpty() ? getString(R.string.userinfo_item_add) : "");
            formatUserItem(mProfileVideoLayout, TextUtils.isEmpty(detailInfo.video) ? getString(R.string.userinfo_item_add) : "");
            formatUserItem(mIntroduceYourselfLayout, TextUtils.isEmpty(detailInfo.profile) ? getString(R.string.userinfo_item_add) : "");
            formatUserItem(mTeachTimeLayout, TextUtils.isEmpty(getTeachTime(time)) ? getString(R.string.userinfo_item_add) : getTeachTime(time));

            // UserInfoControl builds the text of these rows, and a null result shows the add
            // prompt through formatUserItem.
            formatUserItem(mSpokenLanguageLayout, UserInfoControl.getLanguageLayConetent(detailInfo));
            formatUserItem(mEducationLayout, UserInfoControl.getEducationString(detailInfo));
            formatUserItem(mTeachingExpLayout, UserInfoControl.getWorkExperString(detailInfo));
            formatUserItem(mCertificates, UserInfoControl.getCertificatesString(detailInfo));
            formatUserItem(mContactInfo, UserInfoControl.getContactInfoString(detailInfo));

            formatUserItem(mTeachingPriceLayout, UserInfoControl.getPriceString(this, detailInfo));

            CustomImageLoader.getInstance().loadImage(mAvatarImg, detailInfo.avatar);


            mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
            mPhotoWallpaperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets a row's text, with null standing for "nothing yet" and shown as the add prompt. An
     * empty string shows a blank row. The right arrow is hidden in both branches.
     */
    private void formatUserItem(UserInfoItemView item, String content) {
        if (content == null) {//null为默认显示
            item.setArrorRightVisb(false);
            item.setContent(getString(R.string.userinfo_item_add));
        } else {
            item.setArrorRightVisb(false);
            item.setContent(content);
        }
    }

    /**
     * Reads the row stored for the logged-in UID from Prefs, not for mUserId, and converts it back
     * into a profile object.
     */
    private UserDetailInfo getLocalUserDetail() {
        return UserInfoDbFactory.createUserDetailInfo(
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().
                        getUserInfoDb(Prefs.getInstance().getLoginUID())
        );
    }

    /**
     * 设置标题栏
     */
    private void setTitleBar() {
        // Passes this activity as the click target, so the back icon lands in onLeftButtonClick.
        new ActionBarViewHelper(mActivity, getSupportActionBar(), this,
                R.string.menu_my_profile_text, R.drawable.back_selector, 0, 0, 0)
                .show();
    }

    /**
     * 初始化性别选择对话框
     */
    private void initSexSelectDialog(UserDetailInfo mCurUserDetailInfo) {
        if (mChooseSexDialog != null) {
            mChooseSexDialog.dismiss();
        }
        int oldSex = mCurUserDetailInfo != null ? mCurUserDetailInfo.sex : 0;
        SelectSexViewHelper selectSexViewHelper = new SelectSexViewHelper(this,
                this, oldSex);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mChooseSexDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        mChooseSexDialog.setContentView(selectSexViewHelper.getView(),
                layoutParams);


    }

    /**
     * Same pattern as the sex dialog, seeded with the stored teach_years string, or null when no
     * profile is loaded. The selection comes back in onTeachTimeSelected.
     */
    private void initTeachTimeDialog(UserDetailInfo mCurUserDetailInfo) {
        if (mChooseTeachTimeDialog != null) {
            mChooseTeachTimeDialog.dismiss();
        }
        String oldTime = mCurUserDetailInfo != null ? mCurUserDetailInfo.teach_years : null;
        SelectTeachTimeViewHelper selectSexViewHelper = new SelectTeachTimeViewHelper(this,
                this, oldTime, 2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mChooseTeachTimeDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        mChooseTeachTimeDialog.setContentView(selectSexViewHelper.getView(),
                layoutParams);


    }

    /**
     * Handles the photo-wall buttons and the avatar. The add button and the avatar open the same
     * chooser and differ only in the isAvatar flag they set first.
     */
    private class UserInfoOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_add:
                    FunChatTeacherApplication.getInstance().umengEvent("33");
                    isAvatar = false;
                    handleEditAddBtnOnClik();
                    AppLog.d(TAG, "add onClick .. , isAvatar == " + isAvatar);
                    break;

                case R.id.photo_back:
                    handleEditBackBtnOnClik();
                    break;

                case R.id.photo_delete:
                    handleEditDelBtnOnClik();
                    break;

                case R.id.photo_edit:
                    handleEditBtnOnClik();
                    break;

                case R.id.avatar:
                    FunChatTeacherApplication.getInstance().umengEvent("32");
                    isAvatar = true;
                    handleEditAddBtnOnClik();
                    AppLog.d(TAG, "avatar onClick .. , isAvatar == " + isAvatar);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 跳转到三方拍照页面
     */
    private void takePhoto() {
        //指定图片路径
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(),"temp.jpg");
        // Deletes the previous capture, so a cancelled or failed shot cannot leave an old picture
        // to be uploaded, and creates the cache directory if needed.
        if(takePhotoFile.exists()){
            takePhotoFile.delete();
        }
        if(!takePhotoFile.getParentFile().exists()){
            takePhotoFile.getParentFile().mkdirs();
        }

        try {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri tUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileProvider",
                        takePhotoFile);
            } else {
                tUri = Uri.fromFile(takePhotoFile);
            }

            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,tUri);
            startActivityForResult(getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            // Any failure here, such as no camera app, is only printed, and no result comes back.
            e.printStackTrace();
        }
    }

    //裁剪
    private void cropPic(Uri picUri) {
        // The crop output always goes to fun_chat_t.jpg in the image cache, which is where getUri
        // reads it on REQUEST_CODE_CROP.
        Uri outUri = Uri.fromFile(new File(mImageCache, "fun_chat_t.jpg"));

        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri inUri = picUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equalsIgnoreCase(picUri.getScheme())) {
            inUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileProvider",
                    new File(picUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(inUri, "image/*");
        // Asks for a square 1:1 crop scaled to 200×200 pixels and saved as JPEG.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        AppLog.d(TAG, "outputUri == " + outUri.toString());
        // The crop action is not guaranteed to have a handler. Without one the user sees a toast
        // and no avatar upload happens.
        boolean hasCropApp = getPackageManager().queryIntentActivities(intent,
                0).size() > 0;
        if (hasCropApp) {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            ToastUtils.show(mActivity, R.string.not_support_crop);
        }
    }

    /**
     * Lets any app return a video; the Uri it returns goes to doUpload from onActivityResult.
     */
    public void selectVideoFromAlbum() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO_FROM_ABLUM);
    }

    /**
     * Returns the crop output file only when a source image was chosen and the crop app actually
     * wrote the file. Otherwise it returns null, and that null is passed on to the upload.
     */
    private Uri getUri() {
        if (photoTempUri == null)
            return null;

        File file = new File(mImageCache, "fun_chat_t.jpg");
        if(!file.exists()){
            Log.e(TAG,"uploadTakePicture,file not exist..");
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Uploads one image with the current token. onStart shows the wait dialog, and success hands
     * the stored key to doOnLoadPhotoSuccess, which closes it. Failure closes it and toasts. The
     * avatar flag is captured here, so later taps cannot change where this image ends up.
     */
    private void upLoadPhotoToQiNiu(final Uri uri, final boolean avatar) {
        QiniuUploadUtils.uploadPicture(mActivity,mQiuniuToken,uri, new CallBack() {
            @Override
            public void onStart() {
                showWaittingDialog();
                AppLog.d(mActivity,TAG,"start upload to qiniu, url:"+uri,LOG_OUTPUT_TYPE.FILE_LOGCAT);
            }

            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                AppLog.d(TAG, "onSuccess .. in .. , 图片上传七牛成功, 名称 == " + ret.getKey());
                AppLog.d(mActivity,TAG,"start upload to qiniu success, key:"+ret.getKey() + ",value:" + ret.getHash(),LOG_OUTPUT_TYPE.FILE_LOGCAT);
                if(!avatar){
                    AppLog.d(TAG, "照片墙图片上传七牛成功,  == " + ret.getKey());
                }
                doOnLoadPhotoSuccess(ret.getKey(),avatar);
            }

            @Override
            public void onFailure(CallRet ret) {
                AppLog.d(TAG, "onFailure .. in .. , 图片上传失败");
                AppLog.d(mActivity,TAG,"start upload to qiniu fail, CallRet:"+ret.toString(),LOG_OUTPUT_TYPE.FILE_LOGCAT);
                cancelWaittingDialog();
                ToastUtils.show(mActivity, R.string.network_not_ok);

            }
        });

    }


    /**
     * Registers an uploaded key with the profile server as type "avatar" or "pics". For the
     * avatar, the returned base_img is shown, saved to Prefs and announced by broadcast so other
     * screens can refresh. For a photo, it is appended to the profile and the photo wall adapter
     * is reloaded.
     */
    private void doOnLoadPhotoSuccess(String relativeUrl,final boolean avatar) {
        AppLog.d(TAG, "doOnLoadPhotoSuccess .. in .. ");
        String type = avatar ? "avatar" : "pics";
        AppLog.d(mActivity,TAG,"start upload to welvonor, type:"+type+",photoKey"+relativeUrl,LOG_OUTPUT_TYPE.FILE_LOGCAT);
        EditPhotoUserInfoTask task = new EditPhotoUserInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                AppLog.d(TAG, "onLoadingSuccess .. in .. ");
                AppLog.d(mActivity,TAG,"upload to welvonor success",LOG_OUTPUT_TYPE.FILE_LOGCAT);
                cancelWaittingDialog();
                UploadReturnData uploadReturnData = (UploadReturnData) data;
                // A null payload closes the dialog but shows no toast and changes nothing.
                if (uploadReturnData == null) {
                    return;
                }
                AppLog.d(TAG, "onLoadingSuccess .. in .. 111 .. ");
                AppLog.d(mActivity,TAG,"upload to welvonor success:111",LOG_OUTPUT_TYPE.FILE_LOGCAT);

                showToast(getString(R.string.userinfo_upload_success));
                if (avatar) {
                    AppLog.d(TAG, "onLoadingSuccess .. in .. 222 .. ");
                    AppLog.d(mActivity,TAG,"upload to welvonor success:222",LOG_OUTPUT_TYPE.FILE_LOGCAT);
                    CustomImageLoader.getInstance().loadImage(mAvatarImg, uploadReturnData.base_img);
                    Prefs.getInstance().saveAvatar(uploadReturnData.base_img);
                    BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED");
                    return;
                } else {
                    //添加一张新照片
                    AppLog.d(TAG, "onLoadingSuccess .. in .. 333 .. ");
                    AppLog.d(mActivity,TAG,"upload to welvonor success:333",LOG_OUTPUT_TYPE.FILE_LOGCAT);
                    // Creates an empty profile if none is loaded, so the new photo still has a
                    // list to be added to.
                    if(mCurUserDetailInfo == null){
                        mCurUserDetailInfo = new UserDetailInfo();
                    }
                    PicUrl picUrl = new PicUrl();
                    picUrl.setmRealPicUrl(uploadReturnData.base_img);
                    mCurUserDetailInfo.addOnePhoto(picUrl);
                    if(mPhotoWallpaperAdapter != null){
                        mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
                        mPhotoWallpaperAdapter.notifyDataSetChanged();
                    }
                }
            }


            @Override
            public void onLoadingFail(String taskName, CError error) {
                AppLog.d(TAG, "onLoadingFail .. in .. ");
                AppLog.d(mActivity,TAG,"upload to welvonor fail, ErrorCode:"+error.getmErrorCode()+",ErrorDes:"+error.getmErrorDes(),LOG_OUTPUT_TYPE.FILE_LOGCAT);
                cancelWaittingDialog();
                // The same failure text is shown for photo-wall uploads as for avatars.
                ToastUtils.show(MyProfileActivity.this, R.string.set_avatar_failed);
            }
        }, type, relativeUrl, null);
        task.request();
    }

    /**
     * Uploads a picked video with the progress dialog. onProcess turns bytes into a percentage,
     * for example 2,500,000 of 10,000,000 gives 2,500,000×100/10,000,000 = 25, shown as "Upload
     * 25%". On success the key is registered before the dialog is closed.
     */
    private void doUpload(Uri video) {
        QiniuUploadUtils.uploadFile(mActivity, mQiuniuToken, video, new CallBack() {
            @Override
            public void onStart() {
                showWaittingDialogProgress();
                AppLog.d(mActivity,TAG, "start upload vedio to qiniu",LOG_OUTPUT_TYPE.FILE_LOGCAT);
            }

            @Override
            public void onProcess(long current, long total) {
                //进度条
                int i = (int) (current * 100L / total);
                mWaittingDialogProgress.updateProgressButton(i, getString(R.string.upload) + " " + i + "%");
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                AppLog.d(mActivity,TAG, "upload vedio to qiniu success",LOG_OUTPUT_TYPE.FILE_LOGCAT);
                String key = ret.getKey();
                onSuccessUpload(key);
                cancelWaittingDialogProgress();
            }

            @Override
            public void onFailure(CallRet ret) {
                AppLog.d(mActivity,TAG, "upload vedio to qiniu fail:"+ret.toString(),LOG_OUTPUT_TYPE.FILE_LOGCAT);
                cancelWaittingDialogProgress();
                ToastUtils.show(mActivity, R.string.network_not_ok);
            }
        });
    }

    /**
     * Tells the profile server about the uploaded video key. The server returns the playable video
     * URL, which is stored so the row switches from the add prompt to blank.
     */
    private void onSuccessUpload(String key) {
        UploadVideoTask task = new UploadVideoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                ToastUtils.show(mActivity, R.string.success);
                mCurUserDetailInfo.video = ((UploadVideoRet) data).video;
                formatUserItem(mProfileVideoLayout, "");
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                ToastUtils.show(mActivity, error != null ? error.getmErrorDes() : getString(R.string.fail));
            }
        }, 1, key, this);
        task.request();
    }


    /**
     * 返回图片的绝对路径
     */
    private String getImagePath(Intent data) {
        Uri uri = data.getData();
        if ("file".equalsIgnoreCase(uri.getScheme())) {//使用第三方应用打开
            String path = uri.getPath();
            return path;
        }
        String path = "";
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            path = c.getString(1);
            return path;
        }
        return "";
    }


    /**
     * 设置View 通用方法
     */
    private void setupView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetail();
            }
        });
        mPhotoWallpaperAdapter = new PhotoWallpaperAdapter(this);
        mUserInfoOnClickListener = new UserInfoOnClickListener();
        mPhotoWallpaper = (HorizontalListView) findViewById(R.id.photo_wallpaper);
        mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
        mPhotoWallpaper.setAdapter(mPhotoWallpaperAdapter);
        // Tapping any photo opens the photo wall screen with a copy of the picture list and the
        // user id; on return onActivityResult refetches the whole profile.
        mPhotoWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyProfileActivity.this, PhotoWallActivity.class);
                intent.putExtra("pic_datas", new ArrayList(mCurUserDetailInfo.getPics()));
                intent.putExtra("uid", mUserId);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_WALL);
            }
        });
        mNickNameLayout = (UserInfoItemView) findViewById(R.id.userinfo_displayname_lay);
        mSexLayout = (UserInfoItemView) findViewById(R.id.userinfo_sex_lay);

        mContactInfo = (UserInfoItemView) findViewById(R.id.userinfo_contact_info);
        mTeachTimeLayout = (UserInfoItemView) findViewById(R.id.userinfo_language_years_of_t);
        mCountryLayout = (UserInfoItemView) findViewById(R.id.userinfo_country_lay);

        mProfileVideoLayout = (UserInfoItemView) findViewById(R.id.userinfo_profile_video_lay);
        mTeachingExpLayout = (UserInfoItemView) findViewById(R.id.userinfo_teaching_experience_lay);
        mTeachingPriceLayout = (UserInfoItemView) findViewById(R.id.userinfo_teaching_price);


        mEducationLayout = (UserInfoItemView) findViewById(R.id.userinfo_education_lay);
        mIntroduceYourselfLayout = (UserInfoItemView) findViewById(R.id.userinfo_about_you);
        mSpokenLanguageLayout = (UserInfoItemView) findViewById(R.id.userinfo_language_lay);
        mInterestsLayout = (UserInfoItemView) findViewById(R.id.userinfo_interests);


        mBirthdayLayout = (UserInfoItemView) findViewById(R.id.userinfo_birthday);
        mCertificates = (UserInfoItemView) findViewById(R.id.userinfo_certificates);
        mTagsLayout = (UserInfoItemView) findViewById(R.id.userinfo_teaching_tags);
        mAvatarImg = (ImageView) findViewById(R.id.avatar);
        mStarTv = (TextView) findViewById(R.id.star_num);
        mAvatarImg.setOnClickListener(mUserInfoOnClickListener);

        mEditBtn = (ImageView) findViewById(R.id.photo_edit);
        mEditBtn.setOnClickListener(mUserInfoOnClickListener);

        mEditedLay = (RelativeLayout) findViewById(R.id.mine_edit_lay);
        // The photo edit bar starts hidden behind the edit button, and delete starts disabled
        // until photos are selected.
        mEditedLay.setVisibility(View.INVISIBLE);

        mBackBtn = (ImageView) findViewById(R.id.photo_back);
        mBackBtn.setOnClickListener(mUserInfoOnClickListener);

        mAddBtn = (ImageView) findViewById(R.id.photo_add);
        mAddBtn.setOnClickListener(mUserInfoOnClickListener);
        mAddBtn.setEnabled(true);

        mDeleteBtn = (ImageView) findViewById(R.id.photo_delete);
        mDeleteBtn.setOnClickListener(mUserInfoOnClickListener);
        mDeleteBtn.setEnabled(false);

    }

    /**
     * Formats epoch milliseconds in the default time zone as short month, day and year with no
     * space after the comma. For example, month index 4, day 12 and year 1990 give
     * "<months_for_short[4]> 12,1990".
     */
    private String getTimeString(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String mouth = formatMonth2String(calendar.get(Calendar.MONTH));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        return mouth + " " + day + "," + year;
    }

    /**
     * Expects a 0-based month as used by Calendar. Anything outside 0–11 gives an empty string
     * instead of an index error.
     */
    private String formatMonth2String(int month) {
        String[] months = getResources().getStringArray(R.array.months_for_short);
        if (month >= 0 && month < 12) {
            return months[month];
        }
        return "";
    }

    /**
     * The picker returns its choices in the "picked_image_list" extra, and only the first path is
     * used.
     */
    private void selectFromAlbum() {
        startActivityForResult(ImagePickerActivity.createIntent(MyProfileActivity.this, 1), REQUEST_CODE_SELECT_FROM_ALBUM);
    }

    /**
     * 处理昵称点击
     */
    public void onNameClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("34");
        mEditLayout = mNickNameLayout;

        goToEditInfoActivity(R.string.userinfo_item_displayname_title, mCurUserDetailInfo == null ? null
                : mCurUserDetailInfo.first_name + " " + mCurUserDetailInfo.last_name, "nickname");
    }

    /**
     * 处理性别点击
     */
    public void onGenderClick(View v) {
        // Records which row is being edited; the choice itself comes back through onSexSelected.
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("35");
        mEditLayout = mSexLayout;
        showSelectSexDialog();
    }

    /**
     * 处理国籍点击
     */

    public void onNationalityClick(View v) {
        // Passes the current region to the picker. Its result matches none of the named editeType
        // branches and so lands in the final else, which sets both the row text and region.
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("36");
        mEditLayout = mCountryLayout;
        Intent popCountryIntent = SelectCountryActivity.createIntent(mActivity, this.mCurUserDetailInfo.region);
        startActivityForResult(popCountryIntent, REQUEST_CODE_EDIT_INFO);
    }


    /**
     * Opens either the upload chooser or the preview/replace/delete chooser, depending on whether
     * a video is already stored.
     */
    public void onProfileVideoClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("41");
        mEditLayout = mProfileVideoLayout;
        handleOnProfileVideoClick();
    }


    /**
     * The result returns under REQUEST_CODE_EDUCATION, with the edited profile in the "userDetail"
     * extra.
     */
    public void onEducationClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("38");
        Intent popIntent = EditInfo2Activity.createEducationIntent(this, getString(R.string.education), mCurUserDetailInfo);
        startActivityForResult(popIntent, REQUEST_CODE_EDUCATION);
    }


    public void onLanguageClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("37");
        mEditLayout = mSpokenLanguageLayout;

        // Copies the list, so the picker gets its own list rather than the profile's. It also
        // creates an empty profile when none is loaded, so the result branch has an object to
        // write the language into.
        ArrayList<Language> curLanguages = new ArrayList<Language>();
        if (mCurUserDetailInfo == null) {
            mCurUserDetailInfo = new UserDetailInfo();
        }
        if (mCurUserDetailInfo.language != null) {
            curLanguages.addAll(mCurUserDetailInfo.language);
        }
        Intent popSpokenLanguageIntent = SelectSpokenLanguageActivity.createIntent(mActivity, curLanguages);
        startActivityForResult(popSpokenLanguageIntent, REQUEST_CODE_EDIT_INFO);
    }


    public void onYearsClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        // Looks the row up again if setupView has not bound it yet, so the result has a row to
        // update.
        if(mTeachTimeLayout == null){
            mTeachTimeLayout = (UserInfoItemView) findViewById(R.id.userinfo_language_years_of_t);
        }
        mEditLayout = mTeachTimeLayout;
        showSelectTeachTimeDialog();
    }

    public void onWorkExpClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("39");
        Intent popIntent = EditInfo2Activity.createWorkExpIntent(this, getString(R.string.userinfo_item_teaching_experience_title), mCurUserDetailInfo);
        startActivityForResult(popIntent, REQUEST_CODE_WORK_EXPERIENCE);
    }

    /**
     * Unlike the others, this handler has no double-tap guard. The result is read back from the
     * local database rather than from the intent.
     */
    public void onPriceClick(View v) {
        startActivityForResult(FZPriceSetActivity.createIntent(this), REQUEST_CODE_PRICE);
    }

    public void onTagsClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;

        // Tags are only editable with a network connection; the result is read back from Prefs in
        // onActivityResult.
        if (isNetworkAvailable(this)) {
            Intent intent = new Intent(this, TagsEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TAGS);
        } else {
            ToastUtils.show(mActivity, "Unable to save. Please check your network");
        }
    }

    public void onAboutYouClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("40");
        mEditLayout = mIntroduceYourselfLayout;
        goToEditInfoActivity(R.string.userinfo_item_about_you,
                mCurUserDetailInfo != null ? mCurUserDetailInfo.profile : null, "profile");
    }

    /**
     * The result returns under REQUEST_CODE_CERTIFICATE with the edited profile in "userDetail".
     */
    public void onCertificateClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        startActivityForResult(CertificateActivity.createIntent(this, mCurUserDetailInfo), REQUEST_CODE_CERTIFICATE);
    }

    public void onContactInfoClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        Intent i = EditInfo2Activity.createContactInfoIntent(MyProfileActivity.this, getString(R.string.userinfo_item_contact_info), mCurUserDetailInfo);
        startActivityForResult(i, REQUEST_CODE_CONTACT);
    }

    /**
     * 处理兴趣点击
     */
    public void onInterestsClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        FunChatTeacherApplication.getInstance().umengEvent("42");

        mEditLayout = mInterestsLayout;
        goToEditInfoActivity(R.string.interests,
                mCurUserDetailInfo != null ? mCurUserDetailInfo.interest : null, "interest");
    }

    /**
     * 处理生日点击
     */
    public void onBirthdayClick(View v) {
        // Rebuilds the date dialog each time, so it opens on the currently stored birthday.
        if (ViewUtils.isFastDoubleClick()) return;
        initTimeSelectDialog();
        mChooseBirthDateDialog.show();
    }

    /**
     * The content views are inflated once and cached, while the shared pop dialog is rebuilt
     * around them each time.
     */
    private void handleOnProfileVideoClick() {
        if (TextUtils.isEmpty(mCurUserDetailInfo.video)) {
            if (mVideoUploadSelectContentView == null) {
                mVideoUploadSelectContentView = initVideoUploadView();

            }
            initPopDialog(mVideoUploadSelectContentView);
            mPopDialog.show();

        } else {
            if (mVideoOperaSelectContentView == null) {
                mVideoOperaSelectContentView = initVideoOperateView();
            }
            initPopDialog(mVideoOperaSelectContentView);
            mPopDialog.show();
        }

    }


    /**
     * Enters photo edit mode: it swaps the edit button for the add/back/delete bar and starts with
     * no photos selected.
     */
    private void handleEditBtnOnClik() {
        mEditBtn.setVisibility(View.GONE);
        mEditedLay.setVisibility(View.VISIBLE);
        mIsEditMode = true;

        mSelectedPics.clear();
        mAddBtn.setEnabled(true);
    }

    /**
     * Leaves edit mode and clears the selection flags on the profile's photos, so the redrawn wall
     * shows nothing selected.
     */
    private void handleEditBackBtnOnClik() {
        mEditBtn.setVisibility(View.VISIBLE);
        mEditedLay.setVisibility(View.INVISIBLE);
        mIsEditMode = false;
        mSelectedPics.clear();

        mCurUserDetailInfo.clearSecletedPics();
        mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
        mPhotoWallpaperAdapter.notifyDataSetChanged();
        mAddBtn.setEnabled(true);


    }

    /**
     * Replaces the one dialog shared by the photo and video choosers, dismissing the old one first
     * so two never stay open.
     */
    private void initPopDialog(View contentView) {
        AppLog.d(TAG,"initPopDialog..");
        if(mPopDialog != null){
            mPopDialog.dismiss();
        }
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopDialog.setContentView(contentView, layoutParams);
    }

    /**
     * Both choices ask for storage and camera permission first, and the camera or album only opens
     * once the permission request finishes. Cancelling does nothing. The chooser closes right
     * away, before the permission result arrives.
     */
    private View initPhotoSelectContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.photo_pop_dialog_lay, null);

        final TextView takePicBtn = (TextView) contentView.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) contentView.findViewById(R.id.choose_pic_btn);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (takePicBtn == v) {
                    List<FZPermissionItem> permissionItems = new ArrayList<>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(MyProfileActivity.this, permissionItems, new FZSimplePermissionListener(){
                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });
                    mPopDialog.dismiss();
                } else if (choosePicBtn == v) {
                    List<FZPermissionItem> permissionItems = new ArrayList<>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(MyProfileActivity.this, permissionItems, new FZSimplePermissionListener(){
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
                }
            }
        };

        takePicBtn.setOnClickListener(onClickListener);
        choosePicBtn.setOnClickListener(onClickListener);
        return contentView;
    }


    /**
     * Every button first closes the chooser, which is why Cancel needs no case of its own.
     */
    private View initVideoOperateView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_video_operate, null);

        final TextView previewVideoBtn = (TextView) contentView.findViewById(R.id.preview_video);
        final TextView uploadVideoBtn = (TextView) contentView.findViewById(R.id.upload_video);
        final TextView deleteVideoBtn = (TextView) contentView.findViewById(R.id.delete_video);
        final TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancel);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopDialog != null) {
                    mPopDialog.dismiss();
                }
                switch (v.getId()) {
                    case R.id.upload_video:
                        if (mVideoUploadSelectContentView == null) {
                            mVideoUploadSelectContentView = initVideoUploadView();
                        }
                        initPopDialog(mVideoUploadSelectContentView);
                        mPopDialog.show();
                        break;

                    // Opens the stored video URL in any app that can play video/mp4; the result is
                    // not tracked.
                    case R.id.preview_video:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(mCurUserDetailInfo.video);
                        intent.setDataAndType(data, "video/mp4");
                        startActivity(intent);
                        break;
                    case R.id.delete_video:
                        // The result reaches this activity's onLoadingSuccess under
                        // DeleteProfileVideoTask.TAG, which clears the video field.
                        new DeleteProfileVideoTask(MyProfileActivity.this).request();
                        break;

                }
            }
        };

        previewVideoBtn.setOnClickListener(onClickListener);
        uploadVideoBtn.setOnClickListener(onClickListener);
        deleteVideoBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
        return contentView;
    }

    /**
     * Recording a new video goes through REQUEST_CODE_EDIT_INFO and is handled by the "video"
     * editeType branch, while an album pick goes through REQUEST_CODE_SELECT_VIDEO_FROM_ABLUM.
     */
    private View initVideoUploadView() {
        AppLog.d(TAG,"initVideoUploadView..");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_video_upload, null);

        final TextView captureVideoBtn = (TextView) contentView.findViewById(R.id.capture_video);
        final TextView selectFromAlbumBtn = (TextView) contentView.findViewById(R.id.select_from_album);
        final TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancel);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopDialog.dismiss();
                switch (v.getId()) {
                    case R.id.capture_video:
                        startActivityForResult(ProfileVideoActivity.createIntent(MyProfileActivity.this, false), REQUEST_CODE_EDIT_INFO);
                        break;
                    case R.id.select_from_album:
                        selectVideoFromAlbum();
                        break;
                }
            }
        };

        captureVideoBtn.setOnClickListener(onClickListener);
        selectFromAlbumBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);

        return contentView;
    }

    /**
     * Shared by the add button and the avatar; the caller must set isAvatar before this runs.
     */
    private void handleEditAddBtnOnClik() {
        if (mPhotoSelectContentView == null) {
            mPhotoSelectContentView = initPhotoSelectContentView();
        }
        initPopDialog(mPhotoSelectContentView);
        mPopDialog.show();
    }

    /**
     * Asks for confirmation and then deletes every photo currently flagged as selected. The task
     * reports to this activity under DeletePicTask.TAG.
     */
    private void showDelDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {

            @Override
            public void onPosBtnClick() {
                new DeletePicTask(MyProfileActivity.this, mCurUserDetailInfo.getSelectedPics(), MyProfileActivity.this).request();
            }

            @Override
            public void onNegBtnClick() {

            }
        }, getString(R.string.userinfo_del_photo_text), getString(R.string.delete_big),
                getString(R.string.cancel));
        simpleDialog.show();
    }

    private void handleEditDelBtnOnClik() {
        // With no photo selected, only a toast is shown and no dialog opens.
        if (mCurUserDetailInfo.getSelectedPics() == null || mCurUserDetailInfo.getSelectedPics().size() == 0) {
            ToastUtils.show(mActivity, R.string.no_photo_selected);
            return;
        } else {
            showDelDialog();
        }
    }

    /**
     * Cancels the previous toast, so fast repeated messages replace each other at the centre of
     * the screen instead of queueing.
     */
    private void showToast(String text) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    /**
     * Receives results from tasks that were given this activity as their listener and tells them
     * apart by taskName. It stores the upload token, updates the photo wall after a delete, and
     * clears the video field after a video delete. In the UploadTask branch, isAvatar is read at
     * completion time, not when the upload started.
     */
    @Override
    public void onLoadingSuccess(String taskName, Object data) {
        AppLog.d(mActivity,TAG, "upload vedio to welvonor success, taskName:" +taskName,LOG_OUTPUT_TYPE.FILE_LOGCAT);
        AppLog.d(TAG, "onLoadingSuccess .. in .. ");
        AppLog.d(TAG, "taskName == " + taskName);
        if (TextUtils.equals(taskName, UploadTask.TAG)) {//添加照片、设置头像
            FunChatTeacherApplication.getInstance().umengEvent("27");
            showToast(getString(R.string.userinfo_upload_success));
            UploadReturnData uploadItem = (UploadReturnData) data;
            if (isAvatar) {
                Prefs.getInstance().saveAvatar(uploadItem.base_img);
                BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED");
            }
        } else if (TextUtils.equals(taskName, EditCommonUserInfoTask.TAG)) {
            FunChatTeacherApplication.getInstance().umengEvent("28");
        } else if (TextUtils.equals(taskName, DeletePicTask.TAG)) {//删除照片
            FunChatTeacherApplication.getInstance().umengEvent("29");//删除照片
            // The deleted photos are dropped from the profile, and delete goes back to disabled
            // because nothing is selected any more.
            mSelectedPics.clear();
            mCurUserDetailInfo.delSelectedPics();
            mAddBtn.setEnabled(true);
            mDeleteBtn.setEnabled(false);
            showToast(getString(R.string.delete_success));
            mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
            mPhotoWallpaperAdapter.notifyDataSetChanged();
        } else if (TextUtils.equals(taskName, DeleteProfileVideoTask.TAG)) {
            ToastUtils.show(mActivity, R.string.delete_success);
            mCurUserDetailInfo.video = null;
            formatUserItem(mProfileVideoLayout, getString(R.string.userinfo_item_add));
        } else if (GetQiniutokenTask.TAG.equals(taskName)) {
            mQiuniuToken = (QiuniuToken) data;
        }
    }

    /**
     * When a photo delete fails, the selection is cleared and the wall is redrawn with every photo
     * still present. A failed token request is not handled here, so mQiuniuToken stays as it was.
     */
    @Override
    public void onLoadingFail(String taskName, CError error) {
        AppLog.e(TAG, "onLoadingFail .. in ..");
        AppLog.e(TAG, "taskName == " + taskName);
        if (TextUtils.equals(taskName, DeletePicTask.TAG)) {
            mSelectedPics.clear();
            mCurUserDetailInfo.clearSecletedPics();
            mAddBtn.setEnabled(true);
            mDeleteBtn.setEnabled(false);
            mPhotoWallpaperAdapter.setPhotoUrls(mCurUserDetailInfo.getPicUrls());
            mPhotoWallpaperAdapter.notifyDataSetChanged();
        } else if (TextUtils.equals(taskName, EditCommonUserInfoTask.TAG)) {
            ToastUtils.show(mActivity, error.getmErrorDes());
        }else if (TextUtils.equals(taskName, UploadTask.TAG)) {
            AppLog.d(mActivity,TAG, "upload to welvonor fail, taskName:" +taskName+" ,ErrorCode:"+error.getmErrorCode()+",ErrorDes:"+error.getmErrorDes(),LOG_OUTPUT_TYPE.FILE_LOGCAT);
            ToastUtils.show(mActivity, R.string.userinfo_upload_fail);

        }
    }


    /**
     * 初始化显示时间选择dialog
     */
    private void initTimeSelectDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if(mCurUserDetailInfo != null){
            calendar.setTimeInMillis(mCurUserDetailInfo.birthday * 1000L);
        }
        SelectDayViewHelper selectDayViewHelper = new SelectDayViewHelper(this, this, true, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mChooseBirthDateDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        mChooseBirthDateDialog.setContentView(selectDayViewHelper.getView(), layoutParams);
    }


    /**
     * The picker gives a 1-based month. For example 1990, 5, 12 sets 12 May 1990 at local midnight
     * and sends its epoch seconds as "birthday". The row, the profile and the local database are
     * updated only after the server accepts the change.
     */
    @Override
    public void onTimeSelected(int mYear, int mMonth, int mDay) {
        BugTagsLog.d(TAG, "onTimeSelected,year:" + mYear + ",month:" + mMonth + ",day:" + mDay);
        if(mChooseBirthDateDialog != null){
            mChooseBirthDateDialog.dismiss();
        }
        //生日
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(mYear, mMonth - 1, mDay, 0, 0, 0);
        Date date = calendar.getTime();
        final String birthday = formatMonth2String(mMonth - 1) + " " + mDay + "," + mYear;
        BugTagsLog.d(TAG, "onTimeSelected,birthday:" + birthday);
        final long dateTime = date.getTime() / 1000;
        BugTagsLog.d(TAG, "onTimeSelected,dateTime:" + dateTime);
        EditCommonUserInfoTask task = new EditCommonUserInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                mBirthdayLayout.setContent(birthday);
                if (mCurUserDetailInfo != null) {
                    mCurUserDetailInfo.birthday = dateTime;
                    UserInfoDb userInfoDb = UserInfoDbFactory.createUserInfoDb(
                            DataBaseHelperManager.getInstance().getUserInfoDbHelper().getUserInfoDb(mCurUserDetailInfo.tch_id),
                            mCurUserDetailInfo);
                    DataBaseHelperManager.getInstance().getUserInfoDbHelper().saveOrUpdateUserInfo(userInfoDb);
                }
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                String errorDes = error != null ? error.getmErrorDes() : getString(R.string.fail);
                ToastUtils.show(MyProfileActivity.this, errorDes);
            }
        }, "birthday", "" + dateTime, null);
        task.request();
    }


    @Override
    public void onTimeCancleed() {
        if(mChooseBirthDateDialog != null){
            mChooseBirthDateDialog.dismiss();
        }
    }

    /**
     * 跳转到编辑信息的界面
     *
     * @param editeWhat  需要编辑的信息,title使用的资源id
     * @param oriContent 原来的内容
     * @param editeType  需要编辑的信息类型
     */
    private void goToEditInfoActivity(final int editeWhat, String oriContent, final String editeType) {
        Intent i = new Intent(MyProfileActivity.this, EditInfoActivity.class);
        i.putExtra("editeWhat", editeWhat);
        i.putExtra("oriContent", oriContent);
        i.putExtra("editeType", editeType);
        i.putExtra(KEY_USER_ID, mUserId);
        startActivityForResult(i, REQUEST_CODE_EDIT_INFO);
    }


    /**
     * 显示性别选择dialog
     */
    private void showSelectSexDialog() {
        initSexSelectDialog(mCurUserDetailInfo);
        mChooseSexDialog.show();
    }

    /**
     * 显示教学年数选择dialog
     */
    private void showSelectTeachTimeDialog() {
        initTeachTimeDialog(mCurUserDetailInfo);
        mChooseTeachTimeDialog.show();
    }

    /**
     * Any result other than RESULT_OK is dropped, so cancelled pickers and editors change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d(TAG, "onActivityResult, isAvatar == " + isAvatar +", requestCode == " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {

            case REQUEST_CODE_EDIT_INFO://选择国籍后回调、编辑信息后回调
                String newContent = data.getStringExtra("newContent");
                String editeType = data.getStringExtra("editeType");
                if ("nickname".equals(editeType)) {
                    // The row text is read back from Prefs, not from newContent. The name is split
                    // at the first space: "Ana Maria Lopez" gives first name "Ana" and last name
                    // "Maria Lopez". With no space only first_name changes and last_name keeps its
                    // old value.
                    mEditLayout.setContent(Prefs.getInstance().getNickname());
                    int index = newContent.indexOf(' ');
                    if (index != -1) {
                        mCurUserDetailInfo.first_name = newContent.substring(0, index).trim();
                        mCurUserDetailInfo.last_name = newContent.substring(index).trim();
                    } else {
                        mCurUserDetailInfo.first_name = newContent;
                    }
                }else  if ("teach_experience".equals(editeType)) {
                    mCurUserDetailInfo.teach_experience = newContent;
                }
                else  if ("education".equals(editeType)) {
                    UserDetailInfo detailInfo = (UserDetailInfo) data.getSerializableExtra("userDetail");
                    if (detailInfo != null) {
                        mCurUserDetailInfo.neweducation = detailInfo.neweducation;
                    }
                    formatUserItem(mEducationLayout, UserInfoControl.getEducationString(mCurUserDetailInfo));
                } else if ("interest".equals(editeType)) {
                    mCurUserDetailInfo.interest = newContent;
                    formatUserItem(mInterestsLayout, TextUtils.isEmpty(mCurUserDetailInfo.interest) ? getString(R.string.userinfo_item_add) : "");
                } else if ("profile".equals(editeType)) {
                    mCurUserDetailInfo.profile = newContent;
                    if (!TextUtils.isEmpty(mCurUserDetailInfo.profile)) {
                        mIntroduceYourselfLayout.setContent("");
                    }
                } else if ("video".equals(editeType)) {
                    mCurUserDetailInfo.video = data.getStringExtra("video");
                    // The row switches from the add prompt to blank only when the editor reports
                    // the have_uploaded text.
                    if (data.getStringExtra("newContent").equals(getString(R.string.have_uploaded))) {
                        formatUserItem(mProfileVideoLayout, "");
                    }
                } else if("Language".equals(editeType)){
                    mCurUserDetailInfo.language = (List<Language>)data.getSerializableExtra("Language");
                    formatUserItem(mSpokenLanguageLayout,UserInfoControl.getLanguageLayConetent(mCurUserDetailInfo));
                }else {
                    // Reached by the country picker and by any editeType not matched above; it
                    // writes newContent to the row last clicked and reads a country extra.
                    mEditLayout.setContent(newContent);
                    mCurUserDetailInfo.region = (Country)data.getSerializableExtra("country");
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                // The field can be null again if the activity was recreated while the camera was
                // open, so it is rebuilt from the same fixed path.
                if (takePhotoFile == null) {
                    takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
                }
                photoTempUri = Uri.fromFile(takePhotoFile);
                if (isAvatar) {
                    cropPic(photoTempUri);
                } else {
                    upLoadPhotoToQiNiu(photoTempUri, false);
                }
                break;
            case REQUEST_CODE_SELECT_VIDEO_FROM_ABLUM:
                if (data != null) {
                    doUpload(data.getData());
                } else {
                    ToastUtils.show(mActivity, "video not found");
                }
                break;
            // Only the first picked image is used. An empty list is ignored, and a missing intent
            // ends the method.
            case REQUEST_CODE_SELECT_FROM_ALBUM:
                if(data == null){
                    return;
                }
                List<String> picked_image_list = data.getStringArrayListExtra("picked_image_list");
                if(picked_image_list != null && picked_image_list.size() > 0){
                    photoTempUri = Uri.fromFile(new File(picked_image_list.get(0)));
                    if (isAvatar) {
                        cropPic(photoTempUri);
                    } else {
                        upLoadPhotoToQiNiu(photoTempUri, false);
                    }
                }
                break;
            // cropPic is only started for avatars, so this upload normally carries isAvatar true.
            // getUri can return null if the crop app wrote nothing.
            case REQUEST_CODE_CROP:
                AppLog.d(TAG, "REQUEST_CODE_CROP, getUri() == " + getUri());
                upLoadPhotoToQiNiu(getUri(),isAvatar);
                break;

            // The contact, education, work-experience and certificate results copy a single field
            // from the returned profile into the current one, and the row is redrawn even when no
            // data came back.
            case REQUEST_CODE_CONTACT:
                if (data != null) {
                    UserDetailInfo detailInfo = (UserDetailInfo) data.getSerializableExtra("userDetail");
                    if (detailInfo != null) {
                        mCurUserDetailInfo.contact_info = detailInfo.contact_info;
                    }
                }
                formatUserItem(mContactInfo, UserInfoControl.getContactInfoString(mCurUserDetailInfo));
                break;
            case REQUEST_CODE_EDUCATION:
                if (data != null) {
                    UserDetailInfo detailInfo = (UserDetailInfo) data.getSerializableExtra("userDetail");
                    if (detailInfo != null) {
                        mCurUserDetailInfo.neweducation = detailInfo.neweducation;
                    }
                }
                formatUserItem(mEducationLayout, UserInfoControl.getEducationString(mCurUserDetailInfo));
                break;
            case REQUEST_CODE_WORK_EXPERIENCE:
                if (data != null) {
                    UserDetailInfo detailInfo = (UserDetailInfo) data.getSerializableExtra("userDetail");
                    if (detailInfo != null) {
                        mCurUserDetailInfo.newteach_experience = detailInfo.newteach_experience;
                    }
                }
                formatUserItem(mTeachingExpLayout, UserInfoControl.getWorkExperString(mCurUserDetailInfo));
                break;
            case REQUEST_CODE_TAGS:
                if (Prefs.getInstance().getTags().isEmpty()) {
                    formatUserItem(mTagsLayout, getString(R.string.userinfo_item_add));
                } else {
                    formatUserItem(mTagsLayout, "");
                }
                break;
            case REQUEST_CODE_CERTIFICATE:
                if (data != null) {
                    UserDetailInfo detailInfo = (UserDetailInfo) data.getSerializableExtra("userDetail");
                    if(detailInfo != null){
                        mCurUserDetailInfo.certificates = detailInfo.certificates;
                    }
                }
                formatUserItem(mCertificates, UserInfoControl.getCertificatesString(mCurUserDetailInfo));
                break;
            // The price screen's result is read from the local database. This replaces the whole
            // profile object, so any in-memory edit not yet written there is replaced too.
            case REQUEST_CODE_PRICE:
                mCurUserDetailInfo = getLocalUserDetail();
                formatUserItem(mTeachingPriceLayout, UserInfoControl.getPriceString(this, mCurUserDetailInfo));
                break;
            // Returning from the photo wall refetches the profile, since photos may have been
            // changed there.
            case REQUEST_CODE_PHOTO_WALL:
                showWaittingDialog();
                getUserDetail();
                cancelWaittingDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen and then still passes the key to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleFinsh();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void handleFinsh() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    /**
     * 0 means nothing was picked, so no request is sent. A previous teaching-years request is
     * cancelled first. On success the value is stored as a string and written to the local
     * database under the login UID. On failure mTeachTime goes back to the parsed stored value.
     */
    @Override
    public void onTeachTimeSelected(int time) {
        if(mChooseTeachTimeDialog != null){
            mChooseTeachTimeDialog.dismiss();
        }
        mTeachTime = time;
        if (mTeachTime == 0) {
            return;
        }
        if (mTeacherYeasEditTask != null) {
            mTeacherYeasEditTask.cancel();
        }
        mTeacherYeasEditTask = new EditCommonUserInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                mCurUserDetailInfo.teach_years = Integer.toString(mTeachTime);
                formatUserItem(mTeachTimeLayout, TextUtils.isEmpty(getTeachTime(mTeachTime)) ? getString(R.string.userinfo_item_add) : getTeachTime(mTeachTime));
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().updateTeachYears(Prefs.getInstance().getLoginUID(), mCurUserDetailInfo.teach_years);
                ToastUtils.show(mActivity, R.string.modify_success);
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                if (mCurUserDetailInfo != null) {
                    try {
                        mTeachTime = Integer.parseInt(mCurUserDetailInfo.teach_years);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.show(mActivity, error.getmErrorDes());
            }
        }, "teach_years", "" + mTeachTime, this);
        mTeacherYeasEditTask.request();
    }


    /**
     * 0 means nothing was picked, so no request is sent. Any pending sex request is cancelled. On
     * success the profile, the local database row and the label are updated together. On failure
     * mSex is rolled back to the stored sex.
     */
    @Override
    public void onSexSelected(int sex) {
        if(mChooseSexDialog != null){
            mChooseSexDialog.dismiss();
        }
        mSex = sex;
        if (mSex == 0) {
            return;
        }
        if (mSexEditTask != null) {
            mSexEditTask.cancel();
        }
        mSexEditTask = new EditCommonUserInfoTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String taskName, Object data) {
                if(mCurUserDetailInfo == null){
                    mCurUserDetailInfo = new UserDetailInfo();
                }
                mCurUserDetailInfo.sex = mSex;
                DataBaseHelperManager.getInstance().getUserInfoDbHelper().updateSex(Prefs.getInstance().getLoginUID(),mCurUserDetailInfo.sex);
                mSexLayout.setContent(getSexStr(mCurUserDetailInfo.sex));
                ToastUtils.show(mActivity, R.string.modify_success);
            }

            @Override
            public void onLoadingFail(String taskName, CError error) {
                mSex = mCurUserDetailInfo.sex;
                ToastUtils.show(mActivity, error.getmErrorDes());
            }
        }, "sex", "" + sex, this);
        mSexEditTask.request();
        Log.d(TAG, "onSexSelected,sex:" + sex);
    }

    /**
     * Reuses the existing dialog if there is one, and blocks outside taps so the upload cannot be
     * dismissed by accident.
     */
    private void showWaittingDialogProgress() {
        if (mWaittingDialogProgress == null) {
            mWaittingDialogProgress = new MyProgressDialog(this, getString(R.string.wait), true);
        }
        mWaittingDialogProgress.setCanceledOnTouchOutside(false);
        mWaittingDialogProgress.show();
    }

    private void cancelWaittingDialogProgress() {
        if (mWaittingDialogProgress != null) {
            mWaittingDialogProgress.dismiss();
            mWaittingDialogProgress = null;
        }
    }

    /**
     * Returns true as soon as any network reported by the system is in the CONNECTED state, and
     * false when there is no connectivity service or no connected network.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
