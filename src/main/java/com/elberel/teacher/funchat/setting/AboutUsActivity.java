/*
 * Shows an About screen whose action bar back button closes it; on start the app-name label shows
 * the app name plus a fixed build label, and tapping that label replaces the text with the
 * installed version name from AppUpdateUtils. Other screens open it through createIntent.
 */
package com.elberel.teacher.funchat.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.utils.AppUpdateUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.aboutus)
public class AboutUsActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {
    @ViewInject(R.id.tv_appname)
    private TextView tvAppName;

    /**
     * Returns an explicit intent for this screen; callers start it themselves.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen resets the label to the fixed build
        // text even after a tap showed the version name.
        tvAppName.setText(getString(R.string.app_name) + " 3.2.6 2022-01-04 17:16");
    }

    private void initActionBar() {
        new ActionBarViewHelper(this, this.getSupportActionBar(), this, R.string.settings_item_about, R.drawable.back_selector, 0, 0, 0).show();
    }

    @OnClick({R.id.tv_appname})
    public void onClickAppName(View view) {
        tvAppName.setText(AppUpdateUtils.getAppVersionName(this));
    }

    @Override
    public void onLeftButtonClick() {
        finish();

    }

    @Override
    public void onRightButtonClick() {

    }
}
