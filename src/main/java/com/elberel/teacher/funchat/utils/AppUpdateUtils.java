/*
 * Asks the server for the latest app version and, when it is newer, shows a dialog that opens the
 * download link. checkUpdate may show a wait dialog and then issues GetAppVersionTask. Its
 * callback compares the returned versioncode with the installed version code read from
 * PackageManager. Failure toasts appear only for foreground checks, because a background check
 * leaves waitDialog null. When keyupdate is 1 the update is forced: declining it finishes the
 * activity and exits the process.
 */
package com.elberel.teacher.funchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.AppVersionMessage;
import com.elberel.teacher.funchat.net.task.GetAppVersionTask;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.elberel.teacher.funchat.views.WaitDialog;

public class AppUpdateUtils {

    private Activity context;
    private WaitDialog waitDialog;
    private String msg;

    public AppUpdateUtils(Activity context) {
        this.context = context;
    }

    /**
     * With isCheckBackground true there is no wait dialog and no toast for a failure or for being
     * up to date. Only a newer version produces visible output.
     */
    public void checkUpdate(final boolean isCheckBackground,String msg) {
        this.msg = msg;

        if (!isCheckBackground){
            waitDialog = WaitDialog.showWaitDialog(context,context.getString(R.string.please_wait),false,false);
        } else {
            waitDialog = null;
        }

        GetAppVersionTask task = new GetAppVersionTask(new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String tag, Object value) {
                // The wait dialog is closed before the result is examined, so it is gone whichever
                // branch follows.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // A null value, a value of another type, and a null after the cast are all treated
                // as a network failure.
                if (value == null) {

                    if (waitDialog != null) {
                        updateFailed(waitDialog,context, context.getString(R.string.network_not_ok));
                    }
                    return;
                }

                if (!(value instanceof AppVersionMessage)) {

                    if (waitDialog != null) {
                        updateFailed(waitDialog,context, context.getString(R.string.network_not_ok));
                    }
                    return;
                }

                AppVersionMessage version = (AppVersionMessage) value;
                if (version == null) {

                    if (waitDialog != null) {
                        updateFailed(waitDialog,context, context.getString(R.string.network_not_ok));
                    }
                    return;
                }

                int appCode = getAppVersionCode(context);

                // Example: server versioncode 12 against installed 11 shows the update dialog. A
                // server value of 11 or lower falls through to the "already newest" toast, and
                // that toast appears only in foreground mode.
                if (version.versioncode > appCode) {
                    showUpdateDialog(version);
                }else{
                    if(isCheckBackground==false){
                        ToastUtils.show(context, context.getString(R.string.kNewestVersionAlreday));
                    }
                }
            }

            @Override
            public void onLoadingFail(String tag, CError error) {

                // The same rule applies here: the failure toast appears only when a wait dialog
                // was created.
                if (waitDialog != null) {
                    updateFailed(waitDialog,context, context.getString(R.string.network_not_ok));
                }

            }
        });
        task.request();
    }

    private void updateFailed(WaitDialog waitDialog,Context context, String msg) {
        
        if(waitDialog!=null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
        ToastUtils.show(context, msg);
    }

    private void showUpdateDialog(final AppVersionMessage version) {
        AppLog.d("debug", "showUpdateDialog .. in ..  keyupdate == " + version.keyupdate);
        String title = version.title;
        String content = version.info;

        SimpleDialog dialog = new SimpleDialog(context, new SimpleDialog.onButtonClick() {

            @Override
            public void onPosBtnClick() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse(version.download);
                intent.setData(url);
                context.startActivity(intent);
            }

            @Override
            public void onNegBtnClick() {
                // Declining a forced update (keyupdate 1) finishes the activity and terminates the
                // process, so the old version cannot go on running.
                if(version.keyupdate == 1){
                    context.finish();
                    System.exit(0);
                }
            }
        }, title, content, context.getResources().getString(R.string.update), context.getResources().getString(R.string.cancel));
        // setDialogDismiss(false) is applied only to forced updates, while setCancelable(false)
        // applies to every update dialog.
        if(version.keyupdate == 1){
            dialog.setDialogDismiss(false);
        }
        dialog.setCancelable(false);

        // Showing a dialog attached to a finishing activity can fail with a bad window token, so
        // the dialog is skipped in that case.
        if(context.isFinishing()){
            return;
        }

        dialog.show();
    }

    /**
     * Returns an empty string when the name is missing or the lookup throws, because the catch
     * leaves versionName at its initial empty value.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // get manager
            PackageManager pm = context.getPackageManager();
            // get package info
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // get version
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup fails, so checkUpdate then treats any server versioncode above 0
     * as newer.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // get manager
            PackageManager pm = context.getPackageManager();
            // get package info
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // get version
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
