/*
 * Fills the main menu's nickname, star count and total online time from the LoginBean it was built
 * with. It finds the views in the given activity and returns without changes if either object is
 * null.
 */
package com.elberel.teacher.funchat.main;

import android.app.Activity;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.LoginBean;

public class MainMenuUI {
    private static final String TAG = "MainMenuUI";
    private Activity mActivity;
    private LoginBean mLoginBean;

    public MainMenuUI(MainActivity activity, LoginBean bean) {
        mActivity = activity;
        mLoginBean = bean;
    }

    /**
     * 初始化界面
     */
    public void setupMenuView() {
        if (mLoginBean == null || mActivity == null) {
            AppLog.d(TAG, "setupMenuView mLoginBean == null || mActivity == null");
            return;
        }
        TextView nickname = (TextView) mActivity.findViewById(R.id.tv_nick_name);
        TextView tvstart = (TextView) mActivity.findViewById(R.id.tv_start);
        
        nickname.setText(mLoginBean.nickname);
        // Appending "" turns the star count into text, so it is shown as text rather than taken as
        // a resource id.
        tvstart.setText(mLoginBean.star + "");
        String time = mActivity.getString(R.string.total_ours);
        TextView tvTime = (TextView) mActivity.findViewById(R.id.tv_time);
        
        // The localized total-hours label is followed by total_online, formatted by TimeUtil as
        // hours and minutes.
        tvTime.setText(time + TimeUtil.getShowHourMinuteEnglish(mLoginBean.total_online));


    }
}
