/*
 * Launch screen: it starts GetCommonDataService and, when conditions allow, uploads logs, then
 * chooses a route by the stored login. With a complete saved login it turns on the online-state
 * check, starts the call server and MainActivity, and then reports the push id before closing.
 * Without one it opens LoginActivity and closes at once.
 */
package com.elberel.teacher.funchat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvonor.publicutils.SDCardUtils;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.SendJPushinfo;
import com.elberel.teacher.funchat.service.GetCommonDataService;
import com.elberel.teacher.funchat.utils.LogUploadUtils;
import com.elberel.teacher.funchat.utils.Prefs;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 启动页，检测网络，保存一些信息，初始化数据
 * 
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    protected static final String TAG = "SplashActivity";
    public static final String CLASS_ALL_NAME = "com.elberel.teacher.funchat.login.SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, GetCommonDataService.class));
        uploadLog();

        if (checkHasLogin()) {
            startTXManageService(); // 进入主页面
            sendJpushid();
        } else {// 进入登录页面
            startActivity(LoginActivity.createIntent(this));
            finish();
        }

    }

    private boolean checkHasLogin() {
        // A saved login counts only if all three hold: a non-empty access token, a non-zero UCID
        // and a non-empty rate. For example, token "abc" with UCID 0 returns false and leads to
        // the login screen.
        String accessToken = Prefs.getInstance().getAccessToken();
        AppLog.d(TAG, "onCreate accessToken:" + accessToken);
        return accessToken == null || "".equals(accessToken) || Prefs.getInstance().getUCID() == 0
                || TextUtils.isEmpty(Prefs.getInstance().getRate()) ? false : true;
    }

    private void uploadLog() {
//        如果之前，1.没获取不到network,或是用户设置了log不可上传，或是外部存储不可获取，则不能进行上传。

        if (!SystemUtils.isNetworkAvailable(this) || !Prefs.getInstance().isUpLogBeAllow()
                || !SDCardUtils.isSDCardUsable()) {
            return;
        }
        LogUploadUtils.getInstance(this).upLoadLog();

    }

    private void startTXManageService() {

        // The splash is not closed here. sendJpushid closes it, so the splash stays in the back
        // stack until the push-id step ends.
        BugTagsLog.d(TAG, "startTXManageService,need check online state.");
        Prefs.getInstance().setCheckOnlineState(true);
        FunChatTeacherApplication.getInstance().startJustTalkServer();
        Intent mIntent = MainActivity.createtIntent(this);
        startActivity(mIntent);

    }

    private void sendJpushid() {
        //在用登录后保存的jpushid发往服务端
        boolean savedJpushId=Prefs.getInstance().isJPushInfoSuccess();
        String spJpushId=FunChatTeacherApplication.getInstance().getJpushId();
        AppLog.d(TAG, "saveUserInfo jpushId:" + spJpushId + " flag:" +savedJpushId);
        if (savedJpushId || spJpushId==null || spJpushId.isEmpty()) {
            finish();
        } else {
            ILoadingFinish mLoadingFinish = new ILoadingFinish() {

                public void onLoadingSuccess(String action, Object result) {
                    // Both callbacks store the outcome and close the splash. A false flag after a
                    // failure means the send is tried again on the next launch.
                    Prefs.getInstance().saveIsJPushInfoSuccess(true);
                    finish();
                }

                public void onLoadingFail(String action, CError error) {
                    Prefs.getInstance().saveIsJPushInfoSuccess(false);
                    finish();
                }

            };
            SendJPushinfo mSendJPushinfo = new SendJPushinfo(mLoadingFinish, spJpushId);
            mSendJPushinfo.request();
        }
    }

}
