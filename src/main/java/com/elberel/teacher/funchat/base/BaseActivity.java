/*
 * A common base for SherlockActivity screens. On create it stores itself as mActivity and runs
 * xUtils view injection. On resume it registers as the application's current activity, notifies
 * the analytics agent and Bugtags, and shows the other-device-login dialog if the preference flag
 * is set. Every touch event is also passed to Bugtags. It owns one lazily created progress dialog,
 * shown by showWaittingDialog and dismissed by cancelWaittingDialog, which onDestroy also calls.
 */
package com.elberel.teacher.funchat.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockActivity;
import com.bugtags.library.Bugtags;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.Prefs;
import com.handmark.pulltorefresh.library.internal.CLog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基础类
 * 
 */
public class BaseActivity extends SherlockActivity {
    protected final String TAG = getClass().getSimpleName();

    protected BaseActivity mActivity;
    private MyProgressDialog mWaittingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CLog.d(TAG, "onCreate");
        mActivity = this;

        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        // Set first, so the application's current activity is already this one when
        // showLoginDialog is called below.
        FunChatTeacherApplication.getInstance().setCurActivity(this);
        super.onResume();
        MobclickAgent.onResume(this);
        if (Prefs.getInstance().isOtherLogin()) {
            FunChatTeacherApplication.getInstance().showLoginDialog(
                    R.string.other_device_login, true);
        }
        // The flag is cleared on every resume, whether or not the dialog was shown, so each set
        // produces at most one prompt.
        Prefs.getInstance().saveOtherLogin(false);

        // Bugtags
        Bugtags.onResume(this);
        Log.e(getClass().getSimpleName(), "onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Bugtags
        Bugtags.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.d(TAG, "onDestroy");
        cancelWaittingDialog();
    }

    /**
     * 显示等待对话框
     */
    protected void showWaittingDialog() {
        // mActivity is set in onCreate, so nothing is shown before that.
        if (mActivity != null) {
            if (mWaittingDialog == null) {
                mWaittingDialog = new MyProgressDialog(mActivity,
                        mActivity.getString(R.string.wait));
            }
            // The same dialog is reused across calls, and tapping outside does not dismiss it.
            mWaittingDialog.setCanceledOnTouchOutside(false);
            try {
                // Nothing is shown on a finishing activity. Any exception from show is caught and
                // printed rather than thrown to the caller.
                if (mActivity.isFinishing()) {
                    return;
                }
                mWaittingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void cancelWaittingDialog() {
        // It is dismissed only while showing. Otherwise the reference is kept
        // for reuse.
        if (mActivity != null && mWaittingDialog != null
                && mWaittingDialog.isShowing()) {
            mWaittingDialog.dismiss();
            // Dropping the reference makes the next showWaittingDialog build a new dialog.
            mWaittingDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is offered to Bugtags before normal dispatch, and the framework's result is
        // returned unchanged.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
