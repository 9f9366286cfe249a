/*
 * Requests the runtime permissions passed in its Intent, reports each outcome to static listeners,
 * then finishes. onCreate loads the items and tip, then clicks btnOpen in code, which hides the
 * tip layout and requests every remaining permission value. onRequestPermissionsResult drops
 * granted items and calls per-item grant or deny callbacks. It then reports cancel if anything
 * remains, or finish if nothing does. A second path, reached only from reRequestPermission, offers
 * the app settings screen, and onActivityResult rechecks real permission state when the user
 * returns. Every ending calls finish, and onDestroy clears the shared listeners.
 */
package com.elberel.teacher.funchat.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import java.util.ArrayList;
import java.util.ListIterator;

public class FZPermissionActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys shared with FZPermission.show, which fills them.
     */
    public static final String PERMISSION_NAMES = "permission_names";
    public static final String TIP_MSG = "tip_msg";
    LinearLayout mLayoutDialog;
    TextView mTextMsg, mBtnOpen;


    String mAppName = null;

    /**
     * Static so FZPermission can set them before the activity exists. Every ending path calls each
     * non-null one.
     */
    static FZPermissionListener sListener;
    static FZSimplePermissionListener sSimpleListener;
    /**
     * Holds items not yet granted. It shrinks as grants arrive, and its size decides between
     * cancel and finish.
     */
    ArrayList<FZPermissionItem> mItems = new ArrayList<>(); //存放需要检测的权限

    /**
     * The request codes route results: 1 and 2 to onRequestPermissionsResult, 3 to
     * onActivityResult.
     */
    final static int REQUEST_PERMISION = 1; //请求码
    final static int REQUEST_PERMISION_RE = 2; //重新请求码
    final static int REQUEST_SETTING = 3; //请求码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        ApplicationInfo applicationInfo = getApplicationInfo();
        mAppName = applicationInfo.loadLabel(getPackageManager()).toString();

        initData();
        // initView must run before the programmatic click below, because onClick hides
        // mLayoutDialog, which stays null until initView assigns it.
        initView();

        //开始检测权限
        findViewById(R.id.btnOpen).performClick();
    }

    private void initData() {
        //初始化待检测权限的列表
        if (getIntent().getSerializableExtra(PERMISSION_NAMES) != null) {
            // The cast is unchecked because the extra returns as Serializable. A missing or empty
            // extra leaves mItems empty.
            @SuppressWarnings("unchecked")
            ArrayList<FZPermissionItem> items = (ArrayList<FZPermissionItem>) getIntent().getSerializableExtra(PERMISSION_NAMES);
            if(items != null && items.size()>0) {
                mItems.addAll(items);
            }
        }
    }

    private void initView() {


        mLayoutDialog = (LinearLayout) findViewById(R.id.layoutDialog);
        // Clicks on the layout reach onClick, which has a case only for btnOpen, so they do
        // nothing.
        mLayoutDialog.setOnClickListener(this);

        mTextMsg = (TextView) findViewById(R.id.textMsg);
        mBtnOpen = (TextView) findViewById(R.id.btnOpen);
        mBtnOpen.setOnClickListener(this);

        mTextMsg.setText(getIntent().getStringExtra(TIP_MSG));
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btnOpen:
                //开始检测权限
                mLayoutDialog.setVisibility(View.GONE);

                // Asks for every value in mItems, in list order.
                requestPermission(getPermissionValues(), REQUEST_PERMISION);
                break;
        }
    }


    /**
     * 请求权限
     * @param permissionNames 权限名
     * @param requestCode 请求码
     */
    void requestPermission(String[] permissionNames , int requestCode) {
        // FZPermission.show starts this activity only on M or later, so below M nothing is
        // requested and no result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionNames , requestCode);
        }
    }


    /**
     * 重新请求权限
     * @param item 需要重新请求的权限
     */
    @Deprecated
    void reRequestPermission(final FZPermissionItem item) {
        // Shows the item's tip. Cancel ends through onPermissionCancle in showAlertDialog, while
        // confirm asks again for this one permission under REQUEST_PERMISION_RE.
        showAlertDialog(item.mPermissionTip, "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //请求权限
                requestPermission(new String[]{item.mPermissionValue} , REQUEST_PERMISION_RE);
            }
        });
    }


    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        switch (requestCode) {
            case REQUEST_PERMISION:

                try {

                    // permissions and grantResult are parallel arrays, so index pairs each result
                    // with its name. Empty arrays skip the loop, leaving mItems unchanged.
                    for (int index = 0; index < grantResult.length; index++) {

                        FZPermissionItem item = getPermissionItem(permissions[index]);

                        // Names not found in mItems are skipped.
                        if(item != null) {
                            // Example: request A and B, A granted and B denied. A is removed,
                            // Guarantee(A) and Deny(B) fire, and size 1 leads to
                            // onPermissionCancle.
                            if (grantResult[index] == PackageManager.PERMISSION_GRANTED) {
                                //权限申请成功
                                mItems.remove(item); //移除权限
                                onPermissionGuarantee(item);
                            } else {
                                onPermissionDeny(item);
                            }
                        }

                    }

                    // Any item still listed, even one absent from the results, makes the outcome
                    // cancel.
                    if (mItems.size() > 0) {
                        //部分权限成功
                        onPermissionCancle();
                    } else {
                        //全部权限成功
                        onPermissionFinish();
                    }


                } catch (Exception e) {
                    // On failure, listeners still hear cancel and the activity finishes.
                    e.printStackTrace();
                    onPermissionCancle();
                }

                break;


            case REQUEST_PERMISION_RE:

                try {

                    // Only the first result is read, since reRequestPermission asks for one
                    // permission. Empty arrays throw here and end in cancel.
                    FZPermissionItem item = getPermissionItem(permissions[0]);

                    if(item != null) {
                        if (grantResult[0] == PackageManager.PERMISSION_DENIED) {
                            // "拒绝" cancels through showAlertDialog, while "去设置" opens this app's
                            // details in Settings. onPermissionDeny below fires immediately,
                            // before the user chooses.
                            showAlertDialog(item.mPermissionTip, "拒绝", "去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        //跳转到设置权限，然后结束
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        // The return from Settings arrives in onActivityResult
                                        // under REQUEST_SETTING.
                                        startActivityForResult(intent, REQUEST_SETTING);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onPermissionCancle();
                                    }
                                }
                            });

                            onPermissionDeny(item);

                        } else {
                            //权限申请成功
                            mItems.remove(item); //移除权限

                            onPermissionGuarantee(item);

                            // Same rule as above: any item left means cancel, none means finish.
                            if (mItems.size() > 0) {
                                //部分权限成功
                                onPermissionCancle();
                            } else {
                                //全部权限成功
                                onPermissionFinish();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onPermissionCancle();
                }
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SETTING:
                // resultCode is ignored. The real grant state is rechecked instead.
                mLayoutDialog.setVisibility(View.GONE);

                // Drops items now granted, so what remains decides the outcome.
                checkPermission(); //重新检测权限

                if (mItems.size() > 0) {
                    //部分权限成功
                    onPermissionCancle();
                } else {
                    //全部权限成功
                    onPermissionFinish();
                }

                break;
        }
    }

    /**
     * Notifies both listeners, then finishes. The finish leads to onDestroy, which nulls the
     * static listeners.
     */
    void onPermissionCancle() {

        if (sListener != null) {
            sListener.onPermissionCancle();
        }
        if(sSimpleListener != null) {
            sSimpleListener.onPermissionCancle();
        }

        finish();

    }

    void onPermissionFinish() {

        if (sListener != null) {
            sListener.onPermissionFinish();
        }
        if(sSimpleListener != null) {
            sSimpleListener.onPermissionFinish();
        }

        finish();
    }

    /**
     * 检测到拒绝
     * @param item
     */
    void onPermissionDeny(FZPermissionItem item) {
        // Per-item grant and deny go only to the detailed listener. The simple listener sees only
        // overall finish or cancel.
        if (sListener != null) {
            sListener.onPermissionDeny(item);
        }
    }

    /**
     * 检测到允许
     * @param item
     */
    void onPermissionGuarantee(FZPermissionItem item) {

        if (sListener != null) {
            sListener.onPermissionGuarantee(item);
        }
    }


    /**
     * 根据权限名获取权限
     */
    FZPermissionItem getPermissionItem(String permissionName) {
        // Linear search that returns the first item whose value equals the name, or null if none
        // does.
        for(FZPermissionItem item : mItems) {
            if(item.mPermissionValue.equals(permissionName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 检查权限
     */
    void checkPermission() {
        // Removal goes through the iterator so the loop can keep going.
        ListIterator<FZPermissionItem> iterator = mItems.listIterator();
        while (iterator.hasNext()) {
            FZPermissionItem item = iterator.next();
            // Below M nothing is removed, so remaining items lead to cancel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(item.mPermissionValue) == PackageManager.PERMISSION_GRANTED) {
                    //去掉已经申核的权限
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 获取权限值
     */
    String[] getPermissionValues() {
        // Array order matches mItems. An empty list gives a zero-length array.
        String[] permissionNames = new String[mItems.size()];
        for(int index = 0 ; index < mItems.size() ;index++) {
            permissionNames[index] = mItems.get(index).mPermissionValue;
        }

        return permissionNames;
    }


    /**
     * 显示弹窗
     * @param msg 弹窗内容
     * @param negativeMsg 左按钮内容
     * @param positiveMsg 右按钮内容
     * @param positiveListener 右按钮事件
     */
    void showAlertDialog(String msg , String negativeMsg ,String positiveMsg ,DialogInterface.OnClickListener positiveListener) {
        // Not cancelable, so only a button closes it. The negative button always reports cancel
        // and finishes the activity.
        new AlertDialog.Builder(this).setTitle("权限申请")
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPermissionCancle();
                    }
                }).setPositiveButton(positiveMsg, positiveListener).create().show();
    }


    /**
     * Called by FZPermission.show before starting this activity. Replacing it while an activity is
     * open changes who receives that activity's results.
     */
    public static void setListener(FZPermissionListener listener) {
        sListener = listener;
    }

    public static void setSimpleListener(FZSimplePermissionListener listener) {
        sSimpleListener = listener;
    }

    @Override
    public void onBackPressed() {
        //返回键不响应
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the static listeners so they are not kept after this activity ends. The next show
        // sets them again.
        setListener(null);
        setSimpleListener(null);
    }
}
