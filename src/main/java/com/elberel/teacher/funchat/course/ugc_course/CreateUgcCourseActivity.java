/*
 * Lets a teacher build a user-made course from a local draft, or edit or delete an existing course
 * identified by a numeric id. onCreate reads the modify flag, builds the action bar and views, and
 * then either loads the course detail from the server (id not 0) or restores the draft stored in
 * Prefs (id 0). Chosen or captured images are compressed, and cover images also go through a crop
 * step; each image is then uploaded to Qiniu one at a time, with the upload started from the token
 * callback and the resulting keys collected in mAfterQiniuKeys or coverKey. The mIsCover flag is
 * shared by every picture path and decides whether a finished image becomes the cover or a
 * material, so it must be set before the photo chooser opens. Submitting validates every field,
 * asks for confirmation and sends the joined keys in a CreateCourseTask; leaving by back saves a
 * draft only when id is 0.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.headimg.PhotoWallActivity;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.entity.UgcCourseDetail;
import com.elberel.teacher.funchat.net.task.CreateCourseTask;
import com.elberel.teacher.funchat.net.task.GetUgcCourseDetailTask;
import com.elberel.teacher.funchat.net.task.SellUgcCourseTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.AddreassUtil;
import com.elberel.teacher.funchat.utils.ImageCompressUtil;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.UIUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.AddCoverView;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SelectTeachTimeViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.elberel.teacher.funchat.views.UserInfoItemView;
import com.handmark.pulltorefresh.library.internal.CLog;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the action bar callbacks and the Qiniu token listener; the token callback, not the
 * picker result, is where each queued upload actually begins.
 */
public class CreateUgcCourseActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick, IGetQiniuTokenListener {

    /**
     * Intent extra holding the course id; an id of 0, also the default when the extra is absent,
     * puts the screen in draft mode.
     */
    private static final String REQUEST_CODE_ID = "code_id";
    private static final String KEY_IS_MODIFY = "is_modify";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each one
     * must stay distinct.
     */
    private static final int REQUEST_CODE_PHOTO_WALL = 1000;
    private static final int REQUEST_CODE_PRICE = 1001;
    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 1002;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1003;
    private static final int REQUEST_CODE_CROP = 1004;
    private static final int REQUEST_CODE_CATEGORY = 1005;

    /**
     * Fixed file name inside the image cache directory; cropPic writes the crop output here and
     * getUri reads it back, so every new crop replaces the previous one.
     */
    private static final String CROP_PHOTO_NAME = "fun_chat_c.jpg";

    private CateNode mCateNode;
    private UserInfoItemView mCategroyValue, mDurationValue, mPriceValue;
    private EditText mTitleValue, mIntroValue;
    private Button mCreate;

    private CustomDialogHelper mPopDialog;
    private View mPhotoSelectContentView;

    private File takePhotoFile;

    /**
     * True when the stored teacher type is 0; it picks the "$" or "￥" price prefix and sends
     * course type 2 instead of 1.
     */
    private boolean mIsTutor;
    /**
     * Set by the cover and materials click handlers before the picture chooser opens, and read
     * later by the album, camera, crop and upload callbacks to route the finished image.
     */
    private boolean mIsCover;
    /**
     * Read from the intent in onCreate; in this mode the right button submits changes and the
     * create button is hidden.
     */
    private boolean mIsModify;

    private AddCoverView mMaterials, mCover;

    private String mImageCache = AppContants.APP_IMAGE_CACHE_DIR();
    // 课程资料的本地路径
    private ArrayList<String> mTatalLocalPaths = new ArrayList<String>();//存地址
    // 压缩后的图片地址，上传七牛之前需要进行适当的压缩
    private List<Uri> mCompressUrls = new ArrayList<Uri>();
    // 课程资料上传七牛后的key
    private ArrayList<String> mAfterQiniuKeys = new ArrayList<String>();
    // cover的本地存放路径
    private String coverPath = "";
    // cover上传七牛后的key
    private String coverKey = "";

    /**
     * Batch counters for material uploads: mPicSize is the number of images queued and mCurIndex
     * the number already uploaded, incremented in the upload success callback.
     */
    private int mPicSize = 0;
    private int mCurIndex = 0;
    private RelativeLayout fourceFirst;
    private UserInfoItemView mCoverNull;
    private UserInfoItemView mMaterialsNull;
    private TextView mIntroSize;
    /**
     * Image currently being uploaded; upLoadPhotoToQiNiu stores it and onGetQiniuToken reads it
     * once the token arrives, so it must not change in between.
     */
    private Uri mCurUri;

    /**
     * 0 means a draft that lives in Prefs; any other value is a server course id and is also
     * passed to the create task.
     */
    private int id = 0;

    /**
     * Course detail returned by the server; assigned only on the id-not-0 path before setUpView
     * runs.
     */
    private UgcCourseDetail data;


    /**
     * Omits the modify flag, so the screen opens with mIsModify false.
     */
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, CreateUgcCourseActivity.class);
        intent.putExtra(REQUEST_CODE_ID, id);
        return intent;
    }

    public static Intent createIntent(Context context, int id, boolean modify) {
        Intent intent = new Intent(context, CreateUgcCourseActivity.class);
        intent.putExtra(REQUEST_CODE_ID, id);
        intent.putExtra(KEY_IS_MODIFY, modify);
        return intent;
    }

    /**
     * Both bars share the title; only the right button label differs, showing "done" when editing
     * an existing course.
     */
    private void initActionBar() {
        if (mIsModify) {
            new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.my_course_title, R.drawable.back_selector, 0, 0, R.string.done).show();
        } else {
            new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.my_course_title, R.drawable.back_selector, 0, 0, R.string.my_course_title_right).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Must be read before initActionBar because the flag selects the right button label;
        // initView must also run before initData, since the draft path writes straight into the
        // views.
        mIsModify = getIntent().getBooleanExtra(KEY_IS_MODIFY, false);
        // title
        initActionBar();
        // layout
        initView();
        // data
        initData();

    }

    private void initData() {

        // The teacher type is read once here and is not refreshed while the screen is open.
        mIsTutor = Prefs.getInstance().getTeacherType() == 0;

        // mPopDialog is created here and shared by the duration picker and the photo chooser;
        // initPopDialog and onDurationClick depend on it being set.
        mPopDialog = new CustomDialogHelper(this,
                R.style.MyDialogStyle);

        // Zero selects the draft path below; any other value is treated as an existing course to
        // fetch.
        id = getIntent().getIntExtra(REQUEST_CODE_ID, 0);
        //非草稿
        if (0 != id) {
            showWaittingDialog();
            // Asynchronous fetch; the waiting dialog stays up until one of the two callbacks
            // closes it. On failure the form is left empty and only a toast is shown.
            new GetUgcCourseDetailTask(id, new ILoadingFinish() {
                @Override
                public void onLoadingSuccess(String loadMore, Object data) {
                    cancelWaittingDialog();
                    // Qualified with the outer class because the callback parameter is also named
                    // data.
                    CreateUgcCourseActivity.this.data = (UgcCourseDetail) data;
                    setUpView();
                }

                @Override
                public void onLoadingFail(String loadMore, CError error) {
                    cancelWaittingDialog();
                    ToastUtils.show(CreateUgcCourseActivity.this,
                            getString(R.string.network_error));
                }
            }).request();
        }
        //草稿
        else {
            getDraft();
        }

    }

    /**
     * Fills the form from the server detail. The material keys replace the local list and the
     * cover key is taken as-is, so an unchanged course can be resubmitted without uploading again.
     * data.file must hold at least one entry because its first item becomes the thumbnail.
     */
    private void setUpView() {
        mAfterQiniuKeys.clear();
        mAfterQiniuKeys.addAll(data.file);
        coverKey = data.cover;

        mTitleValue.setText(data.title);
        mCateNode = new CateNode();
        mCateNode.id = data.cat_id;
        mCateNode.pid = data.pid;
        // The id always stays cat_id, but the displayed name prefers the parent name; only when
        // pid_name is empty does the child category name appear.
        if( data.pid_name.isEmpty() ) {
            mCateNode.name = data.cat_name;
            mCategroyValue.setContent(data.cat_name);
        } else {
            mCateNode.name = data.pid_name;
            mCategroyValue.setContent(data.pid_name);
        }

        // Stored as "<minutes> mins" because createOrModify takes the text before the first "m" as
        // the duration value.
        mDurationValue.setContent(data.totaltime + " mins");
        // The currency symbol is prepended so that onPriceClick and createOrModify can drop the
        // first character to get the bare amount.
        mPriceValue.setContent(UIUtils.getMoneySymbol() + data.price);
        mIntroValue.setText(data.description);
        //已有课程的资料和封面都已存在，隐藏空白项
        mMaterialsNull.setVisibility(View.GONE);
        mCoverNull.setVisibility(View.GONE);
        mMaterials.setVisibility(View.VISIBLE);
        mCover.setVisibility(View.VISIBLE);
        //设置资料首图和封面图
        mMaterials.setContentPhoto(data.file.get(0), false);
        mCover.setContentPhoto(data.cover, false);

        // In modify mode submission goes through the right action bar button, so the create button
        // is hidden and the duration can no longer be changed.
        if (mIsModify) {
            mCreate.setVisibility(View.GONE);
            mDurationValue.setEnabled(false);
        }

    }

    private void initView() {
        fourceFirst = (RelativeLayout) findViewById(R.id.ugc_intro_parent);
        mTitleValue = (EditText) findViewById(R.id.ugc_title_value);
        mIntroValue = (EditText) findViewById(R.id.intro_value);
        mIntroSize = (TextView) findViewById(R.id.wordSize);
        mMaterialsNull = (UserInfoItemView) findViewById(R.id.marerials_befor);
        mCoverNull = (UserInfoItemView) findViewById(R.id.cover_befor);
        mMaterials = (AddCoverView) findViewById(R.id.marerials);
        mCover = (AddCoverView) findViewById(R.id.cover);

        mCreate = (Button) findViewById(R.id.creat_ugc_course);

        mCategroyValue = (UserInfoItemView) findViewById(R.id.ugc_cate);
        mDurationValue = (UserInfoItemView) findViewById(R.id.ugc_duration);
        mPriceValue = (UserInfoItemView) findViewById(R.id.ugc_price);
        // Moves initial focus onto the intro container instead of one of the EditTexts.
        fourceFirst.requestFocus();
        //初始化，这两个界面要隐藏
        mCover.setVisibility(View.GONE);
        mMaterials.setVisibility(View.GONE);
        mMaterialsNull.setVisibility(View.VISIBLE);
        mCoverNull.setVisibility(View.VISIBLE);

        //限制输入 title
        mTitleValue.setMaxEms(50);
        mTitleValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a toast is shown once the title reaches 50 characters; this watcher does
                // not remove any text.
                if (mTitleValue.getText().length() >= 50) {
                    Toast.makeText(CreateUgcCourseActivity.this, "Already reach the limitation", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //限制输入 Intro 800
        mIntroValue.addTextChangedListener(new TextWatcher() {
            // Holds the whole text as it stands after each change; afterTextChanged measures its
            // length.
            private CharSequence temp;    //监听前的文本
            private int editStart;        //光标开始位置
            private int editEnd;        //光标结束位置
            private final int charMaxNum = 800;    //最大输入长度

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mIntroValue.getSelectionStart();
                editEnd = mIntroValue.getSelectionEnd();

                // Remaining characters are computed before any trimming, so typing an 801st
                // character briefly gives 800 - 801 = -1.
                int size = charMaxNum - temp.length();

                mIntroSize.setText(size + "");

                // When the text goes past 800 characters, the character just before the cursor is
                // deleted through the selection end, and the text is set again with the cursor
                // moved back to where the selection started.
                if (temp.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    mIntroValue.setText(s);
                    mIntroValue.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * The left button matches the back key: only draft mode (id 0) saves the current form to Prefs
     * before closing.
     */
    @Override
    public void onLeftButtonClick() {
        //如果数据为草稿，记录草稿
        if(id == 0)
        saveDraft();
        finish();
    }

    @Override
    public void onRightButtonClick() {
        // Modify mode submits through the same validation and confirmation path as the create
        // button, passing a null view.
        if (mIsModify) {
            //修改后上传(跟创建课程是同一个接口, 传入id识别即可)
            onCreateClick(null);
        } else {
            //非草稿提示
            if (id != 0) {
                showNoticeDialog();
                return;
            }
            //草稿删除
            deleteDraft();
            finish();
        }

    }

    private void showNoticeDialog() {
        new SimpleDialog(this, new SimpleDialog.onButtonClick() {

            @Override
            public void onPosBtnClick() {
                sellOrStopCourse();
            }

            @Override
            public void onNegBtnClick() {

            }

        }, getString(R.string.delete_course_notice), "Confirm", "Cancel").show();
    }

    /**
     * Action code 3 is sent for the course id; on success RESULT_OK is returned so the caller can
     * tell the course is gone, and on failure the screen stays open.
     */
    private void sellOrStopCourse() {
        showWaittingDialog();
        //3为删除
        new SellUgcCourseTask(id, 3, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String s, Object o) {
                cancelWaittingDialog();
                ToastUtils.show(mActivity, getString(R.string.delete_sell_success));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadingFail(String s, CError error) {
                cancelWaittingDialog();
                // 提示失败
                ToastUtils.show(mActivity, getString(R.string.network_error));
            }
        }).request();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed (returns true) after an optional draft save, so the default back
        // handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //草稿时保存
            if (id == 0) {
                saveDraft();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDurationClick(View v) {
        // The shared dialog may still hold the photo chooser; it is dismissed before its content
        // is replaced with the duration picker.
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        String duration = null;
        if (mDurationValue.getContentStr() != null) {
            duration = mDurationValue.getContentStr();
        }
        SelectTeachTimeViewHelper tiemView = new SelectTeachTimeViewHelper(this, new SelectTeachTimeViewHelper.
                OnTeachTimeSelectListener() {
            @Override
            public void onTeachTimeSelected(int position) {
                // Position 0 closes the dialog without any change; any other position maps to
                // array index position - 1, so position 2 shows values[1].
                if (position == 0) {
                    mPopDialog.dismiss();
                    return;
                }

                String[] values = getResources().getStringArray(R.array.create_course_duration);
                mDurationValue.setContent(values[position - 1]);
                mPopDialog.dismiss();
            }
        }, duration, 1);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopDialog.setContentView(tiemView.getView(), params);
        mPopDialog.show();
    }

    public void onCateClick(View v) {
        Intent intent = UgcCategoryActivity.createIntent(this,
                getResources().getString(R.string.title_category));
        startActivityForResult(intent, REQUEST_CODE_CATEGORY);
    }

    /**
     * The current price is passed without its first character, the currency symbol, so "$20" is
     * sent as "20".
     */
    public void onPriceClick(View v) {
        Intent intent = new Intent(this, PriceActivity.class);
        intent.putExtra("user_type", mIsTutor);
        // A non-empty content string means a price is already set; otherwise PriceActivity opens
        // without a starting value.
        if (mPriceValue.getContentStr().length() > 0) {
            intent.putExtra("value", mPriceValue.getContentStr().substring(1));
        }
        startActivityForResult(intent, REQUEST_CODE_PRICE);
    }

    /**
     * The flag must be set before the chooser opens, because every later picture callback reads
     * it.
     */
    public void onCoverClick(View v) {
        mIsCover = true;
        setPhotoDialog();

    }

    /**
     * Opens the photo wall with both parallel lists; mode 1 is used for drafts and 3 for existing
     * courses. Its result in onActivityResult replaces both lists entirely.
     */
    public void onMaterialsClick(View v) {
        mIsCover = false;
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putStringArrayListExtra("pic_datas", mTatalLocalPaths);
        intent.putStringArrayListExtra("pic_datas_qiniu", mAfterQiniuKeys);
        intent.putExtra("ugc_mode", id == 0 ? 1 : 3);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_WALL);
    }

    /**
     * Returns "" when there are no keys. Otherwise each key has the image URL prefix from Prefs
     * removed wherever it appears, and the keys are joined with commas: ["a","b"] becomes "a,b"
     * once the trailing comma is cut off.
     */
    private String getMaterialKeys() {
        if (mAfterQiniuKeys.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<>();
        String imgUrlPreStr = Prefs.getInstance().getImgUrlPreStr();

        for (String key : mAfterQiniuKeys) {
            if (key.contains(key)) {
                //去掉七牛的头部
                key = key.replace(imgUrlPreStr, "");
            }
            CLog.d("img_key", key);
            keys.add(key);
        }

        //拼接
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            builder.append(keys.get(i));
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Checks run in order and stop at the first failure with a toast. At least six material keys
     * and a non-empty coverKey are required, so every upload must have finished before a course
     * can be submitted.
     */
    public void onCreateClick(View v) {
        if (mTitleValue.getText().toString() == null || mTitleValue.getText().toString().trim().isEmpty() ) {
            ToastUtils.show(this, "Please fill in the Title");
            return;
        }
        if (mCateNode == null) {
            ToastUtils.show(this, "Please fill in the Category");
            return;
        }
        if (mDurationValue.getContentStr() == null || mDurationValue.getContentStr().trim().isEmpty() ) {
            ToastUtils.show(this, "Please fill in the Duration");
            return;
        }
        if (mPriceValue.getContentStr() == null || mPriceValue.getContentStr().trim().isEmpty()) {
            ToastUtils.show(this, "Please fill in the Price");
            return;
        }
        if (mIntroValue.getText().toString() == null || mIntroValue.getText().toString().trim().isEmpty()) {
            ToastUtils.show(this, "Please fill in the Introduction");
            return;
        }
        if (mAfterQiniuKeys.size() < 6) {
            ToastUtils.show(this, "You need to upload at least 6 materials");
            return;
        }
        if (coverKey.isEmpty()) {
            ToastUtils.show(this, "Please fill in the Cover");
            return;
        }

        // Nothing is sent until the user confirms; cancel just leaves the form as it is.
        SimpleDialog logoutDialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                createOrModify();
            }

            @Override
            public void onNegBtnClick() {

            }

        }, "Are you sure you want to submit?", "Confirm", "Cancel");
        logoutDialog.show();
    }

    private void createOrModify() {
        showWaittingDialog();

        //创建课程
        int type = mIsTutor ? 2 : 1;
        //需要传分钟
        String duration = mDurationValue.getContentStr().substring(0, mDurationValue.getContentStr().indexOf("m"));

        // For existing courses the cover key and material keys are rewritten by AddreassUtil
        // before sending; the field itself is replaced, so later submissions start from the
        // rewritten list.
        if (0 != id) {
            coverKey = AddreassUtil.formatUrl(coverKey);
            mAfterQiniuKeys = AddreassUtil.formatUrls(mAfterQiniuKeys);
        }

        // On success the draft in Prefs and the compression cache are cleared and RESULT_OK is
        // returned; on failure the form stays filled so the user can retry.
        CreateCourseTask task = new CreateCourseTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String s, Object o) {
                cancelWaittingDialog();
                //提醒
                if (mIsModify) {
                    ToastUtils.show(CreateUgcCourseActivity.this, R.string.modify_ugc_success);
                } else {
                    ToastUtils.show(CreateUgcCourseActivity.this, R.string.create_ugc_success);
                }
                deleteDraft();
                ImageCompressUtil.clearCache();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadingFail(String s, CError error) {
                cancelWaittingDialog();
                ToastUtils.show(CreateUgcCourseActivity.this, R.string.create_ugc_failed);
            }
        }, mTitleValue.getText().toString(), duration,
                mPriceValue.getContentStr().substring(1), type,
                mIntroValue.getText().toString(),
                getMaterialKeys(),
                coverKey, mCateNode.id, id, 0 == id ? true : false);
        task.request();
    }

    //从这三个函数可以看出，mCover对应的是mCoverNull
    public void onMarerilsNullClick(View v) {
        mIsCover = false;
        setPhotoDialog();
    }

    public void onCoverNullClick(View v) {
        mIsCover = true;
        setPhotoDialog();
    }

    private void setPhotoDialog() {
        // The chooser view is inflated only once and reused, so its listeners keep reading the
        // current mIsCover value.
        if (mPhotoSelectContentView == null) {
            mPhotoSelectContentView = initPhotoSelectContentView();
        }
        initPopDialog(mPhotoSelectContentView);
        mPopDialog.show();
    }

    private View initPhotoSelectContentView() {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.photo_pop_dialog_lay, null);

        final TextView takePicBtn = (TextView) view.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);

        // Both buttons request storage and camera permission first, and the dialog is dismissed
        // right after the request rather than after the grant. The album path lets the picker
        // return one image for a cover and up to 30 for materials.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takePicBtn == view) {
                    // 申请权限之后执行拍照
                    List<FZPermissionItem> permissionItems = new ArrayList<>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));

                    FZPermissionUtils.getInstance().requestPermission(CreateUgcCourseActivity.this,
                            permissionItems, new FZSimplePermissionListener() {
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

                    // 申请权限之后执行选取图片
                    List<FZPermissionItem> permissionItems = new ArrayList<>();
                    permissionItems.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    permissionItems.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(CreateUgcCourseActivity.this,
                            permissionItems, new FZSimplePermissionListener() {
                                @Override
                                public void onPermissionFinish() {
                                    //cover 为单选
                                    int maxImg = mIsCover ? 1 : 30;
                                    Intent intent = ImagePickerActivity.createIntent(CreateUgcCourseActivity.this, maxImg);
                                    startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_ALBUM);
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

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT. mPopDialog must already exist from initData,
     * because setContentView is called without a null check.
     */
    private void initPopDialog(View contentView) {
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -1, -2);
        mPopDialog.setContentView(contentView, params);
    }

    /**
     * Always writes to the same temp.jpg and deletes any old copy first, so a stale photo is never
     * mistaken for the new one; missing parent directories are created.
     */
    private void takePhoto() {
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //android 7.0 需要用FileProvider 提供内容
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// sdk版本是7.0或其以上
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);

            } else {
                uri = Uri.fromFile(takePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes each result by request code; several branches return early when no data intent
        // comes back.
        switch (requestCode) {
            case REQUEST_CODE_PRICE: {
                if (data == null) {
                    return;
                }
                String money = data.getStringExtra("price_money");
                if (money == null || money.trim().length() <= 0) {
                    return;
                }
                String price;
                // The symbol matches mIsTutor: a returned "20" is shown as "$20" for type-0
                // teachers and "￥20" otherwise.
                if (mIsTutor) {
                    price = "$" + money;
                } else {
                    price = "￥" + money;
                }
                mPriceValue.setContent(price);
                break;
            }
            // The waiting dialog stays up through compression and the whole upload chain; it
            // closes when the last upload finishes or any step fails.
            case REQUEST_CODE_SELECT_FROM_ALBUM: {
                if (data == null) {
                    return;
                }
                showWaittingDialog();
                List<String> selectPaths = data.getStringArrayListExtra("picked_image_list");
                if (selectPaths == null || selectPaths.size() <= 0) {
                    cancelWaittingDialog();
                    return;
                }
                showWaittingDialog();
                ImageCompressUtil.compressImageList(mActivity, selectPaths, new ImageCompressUtil.ProcessImgListCallBack() {
                    @Override
                    public void compressSuccess(final List<String> imgPathList) {
                        // Compression results are handled inside runOnUiThread because the code
                        // touches views and starts the next activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置封面
                                if (mIsCover) {
                                    // A cover uses only the first compressed path and goes to the
                                    // crop step before uploading.
                                    Uri selectedUrl = Uri.fromFile(new File(imgPathList.get(0)));
                                    cropPic(selectedUrl);
                                } else {
                                    //设置资料
                                    mCompressUrls.clear();
                                    for (String key :
                                            imgPathList) {
                                        Uri selectedUrl = Uri.fromFile(new File(key));
                                        mCompressUrls.add(selectedUrl);
                                    }
                                    mPicSize = mCompressUrls.size();
                                    mCurIndex = 0;
                                    upLoadPhotoToQiNiu(mCompressUrls.get(mCurIndex));
                                }
                            }
                        });
                    }
                });

                break;
            }
            case REQUEST_CODE_TAKE_PHOTO: {
                // takePhotoFile is only set by takePhoto; without it there is nothing to compress.
                if (takePhotoFile == null) {
                    return;
                }
                showWaittingDialog();
                ImageCompressUtil.compressImage(mActivity, takePhotoFile.getAbsolutePath(), new ImageCompressUtil.ProcessImgCallBack() {
                    @Override
                    public void compressSuccess(final String imgPath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri selectedUrl = Uri.fromFile(new File(imgPath));
                                if (mIsCover) {
                                    cropPic(selectedUrl);
                                } else {
                                    // A single queued image: after its upload mCurIndex becomes 1,
                                    // which equals mPicSize, so doOnEditPhoto goes straight to
                                    // showing the thumbnail.
                                    mPicSize = 1;
                                    mCurIndex = 0;
                                    upLoadPhotoToQiNiu(selectedUrl);
                                }
                            }
                        });
                    }
                });


                break;
            }
            case REQUEST_CODE_CROP: {
                // getUri records coverPath and returns the crop output URI, or null when the crop
                // file was not written.
                if (mIsCover) {
                    Uri imgUrl = getUri();
                    upLoadPhotoToQiNiu(imgUrl);
                }
                break;
            }
            case REQUEST_CODE_CATEGORY: {
                if (data == null) {
                    return;
                }

                // The selected node replaces the category; the display changes only when a node
                // actually came back.
                mCateNode = (CateNode) data.getSerializableExtra("key_select_node");
                if (mCateNode != null) {
                    mCategroyValue.setContent(mCateNode.name);
                }
                break;
            }
            case REQUEST_CODE_PHOTO_WALL: {
                //资料页返回修改后的本地路径和七牛key
                if (data == null)
                    return;

                // Both lists come back from the photo wall, which may have removed items; they
                // replace the local copies instead of being merged.
                mTatalLocalPaths = data.getStringArrayListExtra("course_urls_local");
                mAfterQiniuKeys = data.getStringArrayListExtra("course_urls_qiniu");
                //已有课程，资料已上传到七牛
                if (0 != id && mAfterQiniuKeys.size() > 0) {
                    mMaterialsNull.setVisibility(View.GONE);
                    mMaterials.setContentPhoto(mAfterQiniuKeys.get(0), false);
                    mMaterials.setVisibility(View.VISIBLE);
                    cancelWaittingDialog();
                    break;
                }

                //草稿，或者新建
                if (mTatalLocalPaths.size() > 0) {
                    mMaterialsNull.setVisibility(View.GONE);
                    //只显示一张封面图就行
                    if (new File(mTatalLocalPaths.get(0)).exists()) {
                        mMaterials.setContentPhoto(mTatalLocalPaths.get(0), true);
                        mMaterials.setVisibility(View.VISIBLE);
                        cancelWaittingDialog();
                    }
                } else {
                    mMaterialsNull.setVisibility(View.VISIBLE);
                    mMaterials.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    private void getNextPicToNet() {
        // Continues the batch with the image at mCurIndex, which counts the uploads already
        // finished.
        if (mCurIndex <= mPicSize) {
            upLoadPhotoToQiNiu(mCompressUrls.get(mCurIndex));
        }
    }

    private QiuniuToken mQiuniuToken;

    /**
     * Only records the image and asks for a token; the upload itself starts in onGetQiniuToken.
     */
    private void upLoadPhotoToQiNiu(Uri selectedUrl) {
        mCurUri = selectedUrl;
        FunChatTeacherApplication.getInstance().getQiniuToken(this);
    }

    /**
     * Adds the local path and its key to the two parallel lists in the same step. mCurIndex was
     * already incremented, so for a batch of 3 the calls go 1<3 upload, 2<3 upload, 3 shows the
     * first thumbnail and closes the dialog.
     */
    private void doOnEditPhoto(String key) {
        mTatalLocalPaths.add(mCurUri.getPath());
        mAfterQiniuKeys.add(key);
        if (mCurIndex < mPicSize) {
            getNextPicToNet();
        } else {
            //只显示一张封面
            if (new File(mTatalLocalPaths.get(0)).exists()) {
                mMaterialsNull.setVisibility(View.GONE);
                mMaterials.setVisibility(View.VISIBLE);
                mMaterials.setContentPhoto(mTatalLocalPaths.get(0), true);
            }
            cancelWaittingDialog();
        }
    }

    private Uri getUri() {
        // Reads the fixed crop file written by cropPic; its path becomes the cover preview source
        // shown after the upload succeeds.
        File output = new File(mImageCache, CROP_PHOTO_NAME);
        if (!output.exists()) {
            return null;
        }
        //记录
        coverPath = output.getAbsolutePath();
        return Uri.fromFile(output);
    }

    private void cropPic(Uri uri) {
        final File output = new File(mImageCache, CROP_PHOTO_NAME);
        if (output.exists()) {
            output.delete();
        }
        Uri cropUri = Uri.fromFile(output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri inUri = uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equalsIgnoreCase(uri.getScheme())) {
            inUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileProvider",
                    new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // Checks that some activity can handle the crop intent before starting it; otherwise a
        // toast says cropping is not supported and the cover is not uploaded.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        if (size > 0) {
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            ToastUtils.show(mActivity, R.string.not_support_crop);
        }
    }

    @Override
    public void onGetQiniuToken(boolean success, QiuniuToken token) {
        // Without a token the queued batch is dropped and the waiting dialog closed; keys already
        // uploaded stay in mAfterQiniuKeys.
        if (!success) {
            cancelWaittingDialog();
            mCompressUrls.clear();
            ToastUtils.show(mActivity, R.string.network_not_ok);
            return;
        }
        mQiuniuToken = token;
        QiniuUploadUtils.uploadPicture(this, mQiuniuToken, mCurUri,
                new CallBack() {

                    @Override
                    public void onSuccess(UploadCallRet callRet) {
                        // Counted before routing, so doOnEditPhoto compares the number of finished
                        // uploads against mPicSize.
                        mCurIndex++;
                        //是否为封面
                        if (!mIsCover) {
                            doOnEditPhoto(callRet.getKey());
                        } else {
                            // The cover key is set as soon as the upload succeeds; the preview is
                            // decoded from coverPath, which getUri filled in, and the waiting
                            // dialog closes only if that file exists.
                            coverKey = callRet.getKey();
                            //设置cover
                            if (new File(coverPath).exists()) {
                                mCoverNull.setVisibility(View.GONE);
                                mCover.setVisibility(View.VISIBLE);
                                Bitmap include = BitmapFactory.decodeFile(coverPath);
                                mCover.setViewPhotoLocal(include);
                                cancelWaittingDialog();
                            }
                        }
                    }

                    @Override
                    public void onProcess(long process, long total) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(CallRet callRet) {
                        // A failed upload stops the chain by clearing the queued images; keys
                        // uploaded earlier in the batch are kept.
                        cancelWaittingDialog();
                        mCompressUrls.clear();
                        ToastUtils.show(CreateUgcCourseActivity.this, R.string.upload_failed);
                    }
                });
    }

    /**
     * 草稿数据记录
     */
    private void saveDraft() {

        // Paths and keys are saved as separate sets, so duplicates collapse, the order is not
        // kept, and the pairing between a path and its key is not stored.
        if (mTatalLocalPaths != null) {
            HashSet<String> set = new HashSet<>();
            set.addAll(mTatalLocalPaths);
            Prefs.getInstance().setUgcMaterials(set);
        }
        if (mAfterQiniuKeys != null) {
            HashSet<String> set = new HashSet<>();
            set.addAll(mAfterQiniuKeys);
            Prefs.getInstance().setUgcMaterialsUrl(set);
        }
        // Title, duration, price, intro and cover values are saved as they are, including empty
        // strings; getDraft later skips entries that are blank.
        if (mTitleValue.getText().toString().trim() != null) {
            Prefs.getInstance().setUgcTitle(mTitleValue.getText().toString().toString());
        }
        if (mCateNode != null) {
            // A category is saved only once one has been chosen, so an earlier stored category
            // stays in place otherwise.
            Prefs.getInstance().setUgcCategory(mCateNode);
        }
        if (mDurationValue.getContentStr().trim() != null) {
            Prefs.getInstance().setUgcDuration(mDurationValue.getContentStr());
        }
        if (mPriceValue.getContentStr() != null) {
            Prefs.getInstance().setUgcPrice(mPriceValue.getContentStr());
        }
        if (mIntroValue.getText().toString() != null) {
            Prefs.getInstance().setUgcIntro(mIntroValue.getText().toString());
        }
        if (coverPath != null) {
            Prefs.getInstance().setUgcCover(coverPath);
        }
        if (coverKey != null) {
            Prefs.getInstance().setUgcCoverUrl(coverKey);
        }

    }

    /**
     * 上传完后删除草稿
     */
    private void deleteDraft() {
        //清空本地资料记录
        HashSet<String> set = new HashSet<>();
        // Resets every draft entry: both material sets to empty, text fields and cover values to
        // "", and the category to null.
        Prefs.getInstance().setUgcMaterials(set);
        //清空云资料记录
        HashSet<String> set2 = new HashSet<>();
        Prefs.getInstance().setUgcMaterialsUrl(set2);
        //标题
        Prefs.getInstance().setUgcTitle("");
        //分类
        Prefs.getInstance().setUgcCategory(null);
        //时间
        Prefs.getInstance().setUgcDuration("");
        //价格
        Prefs.getInstance().setUgcPrice("");
        //简介
        Prefs.getInstance().setUgcIntro("");
        //封面本地路径
        Prefs.getInstance().setUgcCover("");
        //封面七牛路径
        Prefs.getInstance().setUgcCoverUrl("");
    }

    /**
     * 获取草稿
     */
    private void getDraft() {
        // Each field is restored only when its stored value is non-blank, so an empty draft leaves
        // the form in the state initView set up.
        showWaittingDialog();
        //标题
        if (null != Prefs.getInstance().getUgcTitle() && Prefs.getInstance().getUgcTitle().trim().length() > 0)
            mTitleValue.setText(Prefs.getInstance().getUgcTitle());
        //分类
        mCateNode = Prefs.getInstance().getUgcCategory();
        if (null != mCateNode)
            mCategroyValue.setContent(mCateNode.name);
        //时间
        if (null != Prefs.getInstance().getUgcDuration() && Prefs.getInstance().getUgcDuration().trim().length() > 0)
            mDurationValue.setContent(Prefs.getInstance().getUgcDuration());
        //价格
        if (null != Prefs.getInstance().getUgcPrice() && Prefs.getInstance().getUgcPrice().trim().length() > 0)
            mPriceValue.setContent(Prefs.getInstance().getUgcPrice());
        //简介
        if (null != Prefs.getInstance().getUgcIntro() && Prefs.getInstance().getUgcIntro().trim().length() > 0)
            mIntroValue.setText(Prefs.getInstance().getUgcIntro());
        //添加资料记录
        if (null != Prefs.getInstance().getUgcMaterials() && Prefs.getInstance().getUgcMaterials().size() > 0) {
            // Paths are added to the current list in the set's order; the thumbnail is the first
            // path whose file still exists.
            mTatalLocalPaths.addAll(Prefs.getInstance().getUgcMaterials());
            if (mTatalLocalPaths.size() > 0) {
                //只显示一张封面图就行
                for (int i = 0; i < mTatalLocalPaths.size(); i++) {
                    if (new File(mTatalLocalPaths.get(i)).exists()) {
                        mMaterials.setContentPhoto(mTatalLocalPaths.get(i), true);
                        mMaterials.setVisibility(View.VISIBLE);
                        mMaterialsNull.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
        if (null != Prefs.getInstance().getUgcMaterialsUrl() && Prefs.getInstance().getUgcMaterialsUrl().size() > 0) {
            // Restores the uploaded keys, so a draft can meet the six-material check without
            // uploading its images again.
            mAfterQiniuKeys.addAll(Prefs.getInstance().getUgcMaterialsUrl());
        }
        //封面本地路径
        if (null != Prefs.getInstance().getUgcCover() && Prefs.getInstance().getUgcCover().trim().length() > 0) {
            // The cover preview appears only if the local file still exists, but the stored cover
            // key is restored either way, which is enough to pass validation.
            coverPath = Prefs.getInstance().getUgcCover();
            if (null != coverPath && coverPath.trim().length() > 0) {
                //设置cover
                if (new File(coverPath).exists()) {
                    mCoverNull.setVisibility(View.GONE);
                    Bitmap include = BitmapFactory.decodeFile(coverPath);
                    mCover.setViewPhotoLocal(include);
                    mCover.setVisibility(View.VISIBLE);
                }
            }
        }
        //封面七牛路径
        if (null != Prefs.getInstance().getUgcCoverUrl() && Prefs.getInstance().getUgcCoverUrl().trim().length() > 0)
            coverKey = Prefs.getInstance().getUgcCoverUrl();
        // Every step above runs on the calling thread, so the waiting dialog opened at the start
        // is closed here.
        cancelWaittingDialog();
    }
}
