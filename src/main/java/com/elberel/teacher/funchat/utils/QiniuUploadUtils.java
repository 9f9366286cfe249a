/*
 * Uploads local files to Qiniu storage through its SDK's IO class. Each upload method checks the
 * token, sets it on an Authorizer, builds a key from the current date, time and logged-in user ID,
 * calls onStart on the callback and starts the transfer; the callback then receives the SDK's
 * progress and result. uploadPic first fetches a token through the application object, and
 * uploadVideo returns a handle for cancelUploadTask.
 */
package com.elberel.teacher.funchat.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.dao.IGetQiniuTokenListener;
import com.elberel.teacher.funchat.net.entity.QiuniuToken;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QiniuUploadUtils {
    /**
     * 上传图片
     **/
    public static void uploadPic(final String filePath, final CallBack callBack) {
        // isSuccess is not checked; a null token reaches uploadPicture, which toasts and returns
        // without calling the callback.
        FunChatTeacherApplication.getInstance().getQiniuToken(new IGetQiniuTokenListener() {
            @Override
            public void onGetQiniuToken(boolean isSuccess, QiuniuToken token) {
                uploadPicture(FunChatTeacherApplication.getInstance(), token, Uri.fromFile(new File(filePath)), callBack);
            }
        });
    }

    /**
     * 上传视频
     */
    public static void uploadFile(Activity context, QiuniuToken token, Uri uri, CallBack back) {
        if (token == null) {
            ToastUtils.show(context, R.string.network_not_ok);
            return;
        }
        Authorizer authorizer = new Authorizer();
        authorizer.setUploadToken(token.file_token);
        int uid = Prefs.getInstance().getLoginUID();
        // The key is a date folder, the separator, then millis and UID joined with no gap, e.g.
        // UID 42 appends "42" right after the millis value; the extension sets the file type.
        String randomStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + System
                .currentTimeMillis() + uid;
        String key = randomStr + ".mp4";
        // onStart runs synchronously before the transfer begins, so it fires even if putFile fails
        // later.
        back.onStart();
        IO.putFile(context, authorizer, key, uri, null, back);
    }

    /**
     * 上传图片用于消息体中
     */
    public static void upMsgloadFile(Context context, String token, Uri uri, CallBack back) {
        // Unlike the others, this takes the raw token string.
        if (token == null) {
            ToastUtils.show(context, R.string.common_net_unavailable);
            return;
        }
        Authorizer authorizer = new Authorizer();
        int uid = Prefs.getInstance().getLoginUID();
        authorizer.setUploadToken(token);
        String randomStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + System
                .currentTimeMillis() + uid;
        String key = randomStr + ".jpg";
        back.onStart();
        IO.putFile(context, authorizer, key, uri, null, back);
    }

    /**
     * 上传图片
     */
    public static void uploadPicture(Context context, QiuniuToken token, Uri uri, CallBack back) {
        if (token == null) {
            ToastUtils.show(context, R.string.network_not_ok);
            return;
        }
        Authorizer authorizer = new Authorizer();
        int uid = Prefs.getInstance().getLoginUID();
        // Pictures use picture_token, while the video paths use file_token.
        authorizer.setUploadToken(token.picture_token);
        String randomStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + System
                .currentTimeMillis() + uid;
        String key = randomStr + ".jpg";
        back.onStart();
        IO.putFile(context, authorizer, key, uri, null, back);
    }

    /**
     * 上传视频
     */
    public UploadTaskExecutor uploadVideo(Activity context, QiuniuToken token, Uri uri, CallBack callBack) {
        // Returns null on a missing token, and cancelUploadTask dereferences its argument, so
        // callers must check before cancelling.
        if (token == null) {
            ToastUtils.show(context, R.string.network_not_ok);
            return null;
        }
        Authorizer authorizer = new Authorizer();
        authorizer.setUploadToken(token.file_token);
        int uid = Prefs.getInstance().getLoginUID();
        String randomStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + System
                .currentTimeMillis() + uid;
        String key = randomStr + ".mp4";
        callBack.onStart();
        // Unlike the static methods, this goes through an IO instance whose putVideo returns the
        // task executor used for cancelling.
        IO ios = new IO();
        return ios.putVideo(context, authorizer, key, uri, null, callBack);
    }

    public void cancelUploadTask(UploadTaskExecutor ute) {
        ute.cancel();
    }
}
