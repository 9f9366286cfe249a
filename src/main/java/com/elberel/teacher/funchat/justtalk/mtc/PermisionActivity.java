/*
 * Shows a dialog saying the floating-window permission is not granted, so a minimized video chat
 * will not work. Both of the dialog's buttons simply close this activity.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.os.Bundle;
import android.view.Window;

import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.views.SimpleDialog;

public class PermisionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both callbacks finish the activity, so either button returns the user to the previous
        // screen.
        SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                PermisionActivity.this.finish();
            }

            @Override
            public void onNegBtnClick() {
                PermisionActivity.this.finish();
            }
        },"悬浮窗权限未开启","你的手机没有授权老外趣聊获得悬浮窗权限，视频聊天最小化不能正常使用。","查看开启方法","取消");
        dialog.show();
    }

}
