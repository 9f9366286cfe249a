/*
 * Runs one log upload per start request on its own thread. It zips a log folder, fetches an upload
 * token if none is held, then hands the zip to Qiniu's IO.putFile under a name built from the
 * login UID and the current time. The paths are fixed once in onCreate, and the starting intent
 * decides whether results show as toasts.
 */
package com.elberel.teacher.funchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.ZipUtil;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Zips the CyvaBex log folder and uploads it to Qiniu. The token is fetched once and reused while
 * this service instance lives.
 */
public class UploadLogService extends Service {

    /**
     * Intent extra that onStartCommand reads. Callers build the intent through createIntent.
     */
    private static final String KEY_IS_SHOW_TOAST = "is_show_toast";

    private Context mContext;
    /**
     * Each start request overwrites this, and an upload's callbacks read it later. A newer start
     * can therefore change whether an earlier upload shows a toast.
     */
    private boolean mIsShowToast;
    private String mLogPath;
    private String mLogZipPath;

    /**
     * Cached upload token. It stays null until the first fetch that returns a token.
     */
    private QiuniuToken mQiuniuToken;

    public static Intent createIntent(Context c, boolean isShowToast) {
        Intent intent = new Intent(c, UploadLogService.class);
        intent.putExtra(KEY_IS_SHOW_TOAST, isShowToast);
        return intent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Logs are read from <external cache, else internal cache>/mtc and zipped to mtc.zip beside
        // that folder.
        File cacheDir = getExternalCacheDir();
        // Uses the internal cache when external storage gives no cache folder. Either way the
        // paths end in .../mtc and .../mtc.zip.
        mLogPath = ((cacheDir != null) ? cacheDir : getCacheDir()).getPath() + File.separator + "mtc";
        mLogZipPath = mLogPath + ".zip";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, does nothing.
        if (intent != null) {
            mIsShowToast = intent.getBooleanExtra(KEY_IS_SHOW_TOAST, false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Zipping runs first. If it throws, the catch skips both the token fetch
                        // and the upload.
                        ZipUtil.zipFolder(mLogPath, mLogZipPath);

                        if (mQiuniuToken == null) {
                            // A null token means no upload and no toast, and the next start tries
                            // the fetch again.
                            FunChatTeacherApplication.getInstance().getQiniuToken(new IGetQiniuTokenListener() {
                                @Override
                                public void onGetQiniuToken(boolean isSuccess, QiuniuToken qiuniuToken) {
                                    if (qiuniuToken != null) {
                                        mQiuniuToken = qiuniuToken;
                                        uploadQiniu();
                                    }
                                }
                            });
                        } else {
                            uploadQiniu();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadQiniu() {
        // The name is "ql_t", the login UID, "_", a 14-digit yyyyMMddHHmmss stamp in GMT+8, and
        // ".zip". For example, UID 42 gives ql_t42_ followed by fourteen digits and .zip.
        String fileName = "";
        {
            Date d1 = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String s = format.format(d1);
            fileName = "ql_t" +
                    Prefs.getInstance().getLoginUID() +
                    "_" +
                    s +
                    ".zip";
        }
        AppLog.d("UploadLog", fileName);
        Authorizer auth = new Authorizer();
        auth.setUploadToken(mQiuniuToken.file_token);
        Uri localUri = Uri.fromFile(new File(mLogZipPath));
        // Uploads the zip under that name with the cached token. The progress and start callbacks
        // do nothing, so only success or failure can show a toast.
        IO.putFile(mContext, auth, fileName, localUri, null, new CallBack() {
            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                if (mIsShowToast) {
                    ToastUtils.show(mContext, "upload success");
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(CallRet ret) {
                if (mIsShowToast) {
                    ToastUtils.show(mContext, "upload fail " + ret.getStatusCode());
                }
            }
        });
    }
}
