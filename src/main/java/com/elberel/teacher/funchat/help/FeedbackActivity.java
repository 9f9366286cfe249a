/*
 * Collects feedback text, capped at 400 bytes in GBK, and up to four album photos, then sends them
 * with FeedbackTask. With no photos the task is sent at once. Otherwise upLoadPhotosToQiNiu resets
 * the counters and asks the application for an upload token. onGetQiniuToken then uploads the
 * first photo, and mCallBack uploads the rest one at a time, collecting returned keys in
 * mPhotoKeys until mDownLoadIndex reaches the photo count. Only then is the task sent with those
 * keys and a log archive request posted; onLoadingSuccess and onLoadingFail close the waiting
 * dialog and clear the keys.
 */
package com.elberel.teacher.funchat.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.net.task.FeedbackTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.ByteLimitFilter;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCli;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obnolia.imagepicker.ImagePickerActivity;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity  implements ActionBarViewHelper.OnActionBarButtonClick
            , ILoadingFinish, IGetQiniuTokenListener {
    
    private static final String TAG = "FeedbackActivity";

    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 1;
    
    /**
     * Largest number of photos; passed to the grid adapter and used by getRemainderLength.
     */
    private static final int mMaxLength = 4;
    /**
     * Counted in GBK bytes, not characters; enforced by ByteLimitFilter and shown as a countdown
     * in mTvLength.
     */
    private static final int CONTENT_MAX_LENGTH = 400;
    
    @ViewInject(R.id.tv_length)         private TextView mTvLength;
    @ViewInject(R.id.settings_feedback_et)     private EditText etContent;
    @ViewInject(R.id.feedback_gridView) private GridView feedback_gridView;
    @ViewInject(R.id.btn_submit)
    private Button mBtnSubmit;
    
    /**
     * Local paths of picked photos in upload order; mDownLoadIndex indexes into it.
     */
    private ArrayList<String> mTempPaths; //临时路径
    /**
     * Keys returned by successful uploads, in the same order; cleared after every request and
     * after a failed upload.
     */
    private ArrayList<String> mPhotoKeys; //图片网络路径
    
    private ReportGridAdapter mAdapter;

    /**
     * Photos uploaded so far in the current batch, which is also the index of the next one.
     */
    private int mDownLoadIndex;// 发送图片完成后的下标
    private boolean mIsFailure;
    /**
     * Set before the token is fetched, so onGetQiniuToken knows which photo to send first.
     */
    private Uri mCurUri;

    /**
     * Kept so later uploads in the batch reuse the token without fetching it again.
     */
    private QiuniuToken mQiniuToken;
    
    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        
        BtnEnableUtil.setBtnClickableListener(mBtnSubmit, etContent);
        setupView();
        
        // Shows a network error toast on opening when no network is available.
        getNet(FeedbackActivity.this);
    }
    
    private void setupView() {
        int length;
        try {
            // Counts GBK bytes so the label matches the filter: "ab" plus two Chinese characters
            // is 2 + 4 = 6 bytes, shown as 394. If the charset is missing, the character count is
            // used instead.
            length = etContent.getText().toString().getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            length = etContent.getText().toString().length();
        }
        mTvLength.setText(CONTENT_MAX_LENGTH - length + "");
        
        InputFilter[] filters = {new ByteLimitFilter("GBK", CONTENT_MAX_LENGTH)};
        etContent.setFilters(filters);
        
        etContent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length;
                try {
                    length = s.toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    length = s.length();
                }
                // Recomputed on every change, so typing, deleting and pasting all refresh the
                // remaining count.
                mTvLength.setText(CONTENT_MAX_LENGTH - length + "");
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        mTempPaths = new ArrayList<String>();
        mPhotoKeys = new ArrayList<String>();
        mAdapter = new ReportGridAdapter(FeedbackActivity.this, mTempPaths, mMaxLength);
        feedback_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        feedback_gridView.setAdapter(mAdapter);
        mAdapter.setListener(new IReportPhotoListener() {
            @Override
            public void onPhotoCick(int position) {
                AppLog.d(TAG, "onPhotoCick:" + position + ", fileUrl == " + mTempPaths.get(position));
				if (mTempPaths == null || mTempPaths.size() <= 0)
					return;

				ArrayList<String> paths = new ArrayList<String>();
				for (int i = 0; i < mTempPaths.size(); i++) {
					paths.add("file://" + mTempPaths.get(i));
				}

				startActivity(ImageViewerActivity
						.createIntent(FeedbackActivity.this, position, paths,
								AppContants.APP_IMAGE_EXPORT_DIR()));
				paths.clear();
            }
            @Override
            public void onDeleteClick(int position) {
                // position indexes mTempPaths directly; update() redraws the grid after the
                // change.
                mTempPaths.remove(position);
                mAdapter.update();
            }
            @Override
            public void onAddClick(int position) {
                AppLog.d(TAG, "onAddClick:" + position);
				// The picker is told how many more photos fit, so the total stays within four;
				// results arrive in onActivityResult.
				startActivityForResult(
						ImagePickerActivity
								.createIntent(FeedbackActivity.this, getRemainderLength()),
						REQUEST_CODE_SELECT_FROM_ALBUM);

            }
        });
    }
    
    /**还能够选几张图片*/
    private int getRemainderLength() {
        // For example, with one photo picked, 4 - 1 = 3 more may be chosen.
        if (mTempPaths != null) {
            return mMaxLength - mTempPaths.size();
        }
        
        return mMaxLength;
    }
    
    private void initActionBar() {
        ActionBarViewHelper helper = new ActionBarViewHelper(FeedbackActivity.this
                , getSupportActionBar()
                , this
                , R.string.setting_feedback
                , R.drawable.back_selector
                , 0
                , 0
                , 0
                );
        helper.show();
    }
    
    private boolean checkInput() {
        //不能为空
        if (StringUtils.isAllWhiteSpace(etContent.getText().toString())) {
            ToastUtils.show(this, R.string.input_error_notnull);
            return false;
        }
        
        return true;
    }
    
    @OnClick(R.id.btn_submit)
    public void onClickSubmit(View view) {
        // Only non-blank text is sent; with photos, the task waits until every upload succeeds.
        if (checkInput()) {
            
            if (!mTempPaths.isEmpty()) {
                upLoadPhotosToQiNiu(mTempPaths);
            } else {
                FeedbackTask task = new FeedbackTask(etContent.getText().toString(), null, FeedbackActivity.this, null);
                task.request();
            }
        }
    }
    
    /**上传图片到七牛, 并获取返回的网络路径*/
    private void upLoadPhotosToQiNiu(ArrayList<String> paths) {
        // Each submit starts a new batch at the first photo; the upload itself begins in
        // onGetQiniuToken.
        mIsFailure = false;
        mDownLoadIndex = 0;
		mCurUri = Uri.fromFile(new File(paths.get(mDownLoadIndex)));
        FunChatTeacherApplication.getInstance().getQiniuToken(this);
    }
    
    /**
     * @param 
     * srcPath: 原图片路径
     * destPath: 图片保存路径
     */
    public String compressImageByPixel(String srcPath, String destPath) {
        
        final int  maxSize = 400;
        
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight and returns no bitmap; the flag is cleared
        // before the real decode.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w =  newOpts.outWidth;
        int h = newOpts.outHeight ;
        
        // Images under 400 px on both sides are returned as they are, with no file written.
        if (w < maxSize && h < maxSize) {
            return srcPath;
        }
        
        //以较长的一边计算采样率
        int be = 1;
        // The sample size is the longer side divided by 400, plus one: for 3000 x 2000, 3000 / 400
        // = 7, so inSampleSize is 8 and the decode is about 375 x 250. If no side is greater than
        // both the other and 400, as with 500 x 500 or 400 x 300, be stays 1 and the sample is 2.
        if (w > h && w > maxSize) {
            be = (int) (newOpts.outWidth / (float) maxSize);
        } else if (w < h && h > maxSize) {
            be = (int) (newOpts.outHeight / (float) maxSize);
        }
        newOpts.inSampleSize = be + 1;

        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888 ;

        /* 下面两个字段需要组合使用 */
        newOpts.inPurgeable = true ;
        newOpts.inInputShareable = true ;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();         
        // Re-encoded as JPEG at quality 100, so the size saving comes only from the smaller pixel
        // size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  

        boolean isFail = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(destPath));
            fos.write(baos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
            isFail = true;
        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                isFail = true;
            }
        }
        
        // Any failure while writing or closing falls back to the original path.
        if (isFail) {
            return srcPath;
        }
        
        return destPath;
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
        
    }

    @Override
    public void onLoadingSuccess(String tag, Object obj) {
        
        // Closes the dialog opened by the first upload's onStart and clears the keys, so a later
        // submit starts with an empty list.
        cancelWaittingDialog();
        mPhotoKeys.clear();
        ToastUtils.show(this, R.string.success);
        finish();
    }

    @Override
    public void onLoadingFail(String tag, CError err) {
        
        cancelWaittingDialog();
        mPhotoKeys.clear();
        // The screen stays open with its text and photos, so the user can submit again.
        ToastUtils.show(this, err.getmErrorDes());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_FROM_ALBUM) {
            System.out.println("xzh.chat...REQUEST_CODE_SELECT_FROM_ALBUM");

			if (Activity.RESULT_OK != resultCode || data == null) {
				return;
			}
			List<String> imageList = data
					.getStringArrayListExtra("picked_image_list");

			if (imageList != null && imageList.size() > 0) {
				// Picked paths are appended after existing ones; the picker was limited to the
				// remaining count.
				mTempPaths.addAll(imageList);
				mAdapter.update();
			}
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGetQiniuToken(boolean isSuccess, QiuniuToken token) {
        if (!isSuccess) {
            // Without a token no upload starts, and the batch begins again on the next submit.
            ToastUtils.show(mActivity, R.string.network_not_ok);
        } else {
            this.mQiniuToken = token;
        	QiniuUploadUtils.uploadPicture(mActivity, token, mCurUri, mCallBack);
        }
    }
    
    private CallBack mCallBack = new CallBack() {
		
		@Override
		public void onSuccess(UploadCallRet ret) {
		    AppLog.d(TAG, "onSuccess .. in .. , 图片上传七牛成功, 名称 == " + ret.getKey());

			// The count is raised before the check: with three photos, the third success makes it
			// 3, equal to the size, and the task is sent with three keys.
			mDownLoadIndex++;
			mPhotoKeys.add(ret.getKey());

			if (mDownLoadIndex == mTempPaths.size()) {
    			FeedbackTask task = new FeedbackTask(etContent.getText().toString(), mPhotoKeys, FeedbackActivity.this, null);
    			task.request();
                
                // 如果有justalk日志，上报
                FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        uploadCyvabexLog(etContent.getText().toString());
                    }
                });
			}
    		// 上传下一张图片, 直到所有图片都上传七牛成功
    		else {
    			mCurUri = Uri.fromFile(new File(mTempPaths.get(mDownLoadIndex)));
    			QiniuUploadUtils.uploadPicture(mActivity, mQiniuToken, mCurUri, mCallBack);
    		}
		}
		
		@Override
		public void onStart() {
			// onStart fires for every upload, but only the first photo of a batch opens the
			// waiting dialog.
			if (mDownLoadIndex == 0) {
				showWaittingDialog();
			}
		}
		
		@Override
		public void onProcess(long current, long total) {
		}
		
		@Override
		public void onFailure(CallRet ret) {
		    AppLog.d(TAG, "onFailure .. in .. , 图片上传失败");
			// One failed upload ends the batch: the remaining photos are not sent, the keys are
			// dropped and the next submit starts from the first photo.
			mDownLoadIndex = 0;
			mPhotoKeys.clear();
			mIsFailure = true;
			
			cancelWaittingDialog();
			ToastUtils.show(mActivity, R.string.network_not_ok);
		}
	};
    
    /**上传justalk日志*/
    private void uploadCyvabexLog(String memo) {
        // if not logined
        if (MtcCli.Mtc_CliGetState() != 2)
        {
            AppLog.d(TAG, "uploadCyvabexLog,not logined..");
            return;
        }
        
        // Looks in the external cache directory when there is one, else the internal one, under
        // mtc/log; nothing is sent if that folder is missing.
        File cacheDir = getExternalCacheDir();
        // can use internal cache dir for log, the default log directory
        String logPath = (cacheDir != null) ? cacheDir.getAbsolutePath()
                : getCacheDir().getAbsolutePath();
        logPath += "/mtc/log/";
        File logpathdir = new File(logPath);
        if (!logpathdir.exists())
            return;
        
        String timestamp = "";
        // hh is the 12-hour clock, so morning and evening times give the same digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmm", Locale.US);
        Date now = new Date();
        timestamp = sdf.format(now);
        
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionCode = null;
        if (info != null) {
            versionCode = Integer.toString(info.versionCode);
        } else {
            versionCode = "";
        }
        // With version code 12 the name reads "<package>_12_<timestamp>_a.tgz"; a missing package
        // entry leaves the version empty.
        String archivename = getPackageName() + "_"
                + versionCode + "_"
                + timestamp + "_a"
                +".tgz";
        
        // The request names one directory, the log path, plus the device id and the feedback text
        // as memo; a JSON error abandons it.
        JSONArray paths = new JSONArray();
        paths.put(logPath);
        JSONObject pkg = new JSONObject();
        try {
            pkg.put("ArchiveName", archivename);
            pkg.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            pkg.put("Memo", memo);
            pkg.put("Paths", paths);
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MtcAcv.Mtc_AcvCommitJ(0, pkg.toString());
    }

    public boolean getNet(Context context) {
        ConnectivityManager cwjManager = (ConnectivityManager) context
        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager == null){
            ToastUtils.show(this, context.getString(R.string.network_error));
            return false;
        }
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available; every other case
        // shows the same error toast.
        if (info != null && info.isAvailable()) {
            return true;
        }
        ToastUtils.show(this, context.getString(R.string.network_error));
        return false;
    }
}
