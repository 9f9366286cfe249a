/*
 * A base for fragment-hosting Sherlock screens, with no window title and xUtils injection on
 * create. onResume and onPause repeat BaseActivity's steps: current-activity registration,
 * analytics, Bugtags, and a one-shot other-device-login dialog. A public WaitDialog is created
 * lazily. showWaittingDialog and cancelWaittingDialog both do nothing while the activity is
 * finishing, so onDestroy dismisses the dialog directly.
 */
package com.elberel.teacher.funchat.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bugtags.library.Bugtags;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.WaitDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends SherlockFragmentActivity {

    protected final String TAG = getClass().getSimpleName();

    protected BaseFragmentActivity mActivity;

    public WaitDialog mWaittingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and any subclass setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        // Registered before the login check, so the application sees this activity as current when
        // the dialog is requested.
        FunChatTeacherApplication.getInstance().setCurActivity(this);
        super.onResume();
        MobclickAgent.onResume(this);
        if (Prefs.getInstance().isOtherLogin()) {
            FunChatTeacherApplication.getInstance().showLoginDialog(
                    R.string.other_device_login, true);
        }
        // Cleared on every resume, whether or not the dialog was shown.
        Prefs.getInstance().saveOtherLogin(false);

        Bugtags.onResume(this);
        Log.e(getClass().getSimpleName(), "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here directly because cancelWaittingDialog returns early once isFinishing is
        // true.
        if (mWaittingDialog != null) {
            mWaittingDialog.dismiss();
            mWaittingDialog = null;
        }
        super.onDestroy();

    }

    /**
     * 显示等待对话框
     */
    public void showWaittingDialog() {
        // No dialog is shown once finishing. Otherwise one dialog is created and reused until it
        // is cancelled.
        if (isFinishing()) {
            return;
        }
        if (mWaittingDialog == null) {
            mWaittingDialog = new WaitDialog(this, getString(R.string.waitting));
        }
        mWaittingDialog.setCanceledOnTouchOutside(false);
        mWaittingDialog.show();
    }

    /**
     * 取消等待对话框
     */
    public void cancelWaittingDialog() {
        if (isFinishing()) {
            return;
        }
        // Dismissed whether or not it is showing, then the reference is dropped so the next show
        // builds a new dialog.
        if (mWaittingDialog != null) {
            mWaittingDialog.dismiss();
            mWaittingDialog = null;
        }
    }

}
