/*
 * Settings screen that routes each row tap to another screen, the app store page, a log upload or
 * logout. onClick matches the tapped view by reference against the fields set in initView. Logout
 * is confirmed through SimpleDialog, then ends calling and login state, clears stored tokens and
 * flags, and opens LoginActivity before this screen finishes. This activity is also the LogoutTask
 * listener and shows its result as a toast. onCreate checks connectivity and warns when no network
 * is available.
 */
package com.elberel.teacher.funchat.more;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.help.HelpActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.LogoutTask;
import com.elberel.teacher.funchat.service.UploadLogService;
import com.elberel.teacher.funchat.setting.AboutUsActivity;
import com.elberel.teacher.funchat.setting.MessageSettigsActivity;
import com.elberel.teacher.funchat.setting.ModifyPsdActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;

public class MoreActivity extends BaseActivity implements View.OnClickListener, ILoadingFinish,
        ActionBarViewHelper.OnActionBarButtonClick {

    /** 修改密码 */
    private TextView mModifyPsdTv;
    /** 关于我们 */
    private TextView mAboutTv;
    /** 给个好评 */
    private TextView mGoodCommentTv;
    /** 退出登录 */
    private Button mLogoutBtn;
    /** 消息设置温馨提醒 */
    private TextView mMsgSettingsTv;
    /** 使用说明 */
    private TextView mHelp;
    /** 上传日志 */
    private TextView mUploadLog;

    /**
     * The QPY link label and its companion row view; both are shown only when the stored teacher
     * type is 1.
     */
    private TextView mLinkQpy;
    private View mlink_qpy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        initActionBar();
        initView();
        getNet(this);
    }

    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this, "MORE", R.drawable.back_selector, 0, 0, 0).show();
    }

    private void initView() {
        mlink_qpy = findViewById(R.id.link_qpy);
        mLinkQpy = (TextView) this.findViewById(R.id.more_link_qupeiyin);
        mHelp = (TextView) this.findViewById(R.id.help);
        mModifyPsdTv = (TextView) findViewById(R.id.settings_modify_psd);
        mAboutTv = (TextView) findViewById(R.id.settings_about);
        mGoodCommentTv = (TextView) findViewById(R.id.settings_good_comment);
        mLogoutBtn = (Button) findViewById(R.id.settings_logout);
        mUploadLog = (TextView) findViewById(R.id.settings_upload_log);
        mModifyPsdTv.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mAboutTv.setOnClickListener(this);
        mGoodCommentTv.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mLinkQpy.setOnClickListener(this);
        mUploadLog.setOnClickListener(this);
        mMsgSettingsTv = (TextView) findViewById(R.id.settings_msg_notice);
        mMsgSettingsTv.setOnClickListener(this);

        if (Prefs.getInstance().getTeacherType() == 1) {
            mlink_qpy.setVisibility(View.VISIBLE);
            mLinkQpy.setVisibility(View.VISIBLE);
        } else {
            mLinkQpy.setVisibility(View.GONE);
            mlink_qpy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so a view handled here must be one of the fields assigned
        // in initView.
        if (v == mModifyPsdTv) {
            // Each tracked action reports its own event code to the application's analytics hook
            // before navigating.
            FunChatTeacherApplication.getInstance().umengEvent("46");
            Intent intent = new Intent(this, ModifyPsdActivity.class);
            startActivity(intent);
        } else if (v == mAboutTv) {
            FunChatTeacherApplication.getInstance().umengEvent("47");
            Intent intent = AboutUsActivity.createIntent(this);
            startActivity(intent);
        } else if (v == mGoodCommentTv) {
            try {
                // Opens this app's store page through the market scheme. When no installed app
                // handles it, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);

            } catch (ActivityNotFoundException e) {
                ToastUtils.show(this, "Couldn't launch the market !");
            }
        } else if (v == mLogoutBtn) {
            FunChatTeacherApplication.getInstance().umengEvent("48");
            // Logout runs only from the dialog's positive button; the negative button does nothing
            // here.
            new SimpleDialog(this, new SimpleDialog.onButtonClick() {

                @Override
                public void onPosBtnClick() {
                    logout();
                }

                @Override
                public void onNegBtnClick() {

                }
            }, getString(R.string.sure_to_exit), getString(R.string.confirm), getString(R.string.cancel)).show();
        } else if (v == mMsgSettingsTv) {
            goToMessageSettingsActivity();
        } else if (v == mHelp) {
            goToHelpActivity();
        } else if (v == mLinkQpy) {
            goToLinkQpyActivity();
        } else if (v == mUploadLog) {
            // The log upload runs in UploadLogService, so this screen stays usable while it works.
            startService(UploadLogService.createIntent(mActivity, true));
        }
    }

    private void goToLinkQpyActivity() {
        Intent intent = new Intent(this, LinkQPYAccountActivity.class);
        startActivity(intent);
    }

    private void goToMessageSettingsActivity() {
        Intent intent = new Intent(this, MessageSettigsActivity.class);
        startActivity(intent);
    }

    private void goToHelpActivity() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    private void logout() {
        // The notification id used is the launcher icon's resource id, so only a notification
        // posted with that id is cancelled.
        cancelNotify(R.drawable.ic_launcher);
        CyvabexLoginControl.getInstance().logout();
        // The server logout request is created and sent with this activity as its listener before
        // the stored access token is cleared.
        new LogoutTask(this).request();
        Prefs.getInstance().saveAccessToken("");
        FunChatTeacherApplication.getInstance().stopJustTalkServer();
        Prefs.getInstance().setOnline(false);// 老师离线

        Prefs.getInstance().saveIsJPushInfoSuccess(false);
        Prefs.getInstance().setForceLogouted(false); // 同时恢复强制登出标志
        // RESULT_OK tells a caller that started this screen for a result that the user has logged
        // out. LoginActivity is then opened and this screen finishes.
        setResult(RESULT_OK);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void cancelNotify(int id) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @Override
    public void onLoadingSuccess(String tag, Object obj) {
        // Only the LogoutTask tag gets a success toast, while a failure from any task shows its
        // error description.
        if ("LogoutTask".equals(tag)) {
            ToastUtils.show(this, R.string.logout_success);
        }
    }

    @Override
    public void onLoadingFail(String tag, CError error) {
        ToastUtils.show(this, error.getmErrorDes());
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    // 获取网络情况
    public boolean getNet(Context context) {
        // Returns true only when an active network exists and reports itself available; otherwise
        // it shows the network_error toast and returns false. onCreate calls it only for that
        // toast.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            ToastUtils.show(this, context.getString(R.string.network_error));
            return false;
        } else {
            // getActiveNetworkInfo returns null when no connection is active, which falls through
            // to the toast below.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        ToastUtils.show(this, context.getString(R.string.network_error));
        return false;
    }

}
