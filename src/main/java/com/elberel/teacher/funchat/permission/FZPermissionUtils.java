/*
 * Lazily created singleton that filters a list of permission items down to those not yet granted
 * and shows an FZPermission dialog for the rest. The single-item and default-listener overloads
 * wrap their input and delegate to the list overloads. When the API level is below 23, the list is
 * null or empty, or everything is already granted, no dialog appears: the listener's
 * onPermissionFinish runs at once and false is returned. Otherwise the dialog is shown and true is
 * returned. mDebug only controls logging inside the listeners built by getDefaultListener.
 */
package com.elberel.teacher.funchat.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请管理
 */
public class FZPermissionUtils {

    private static final String TAG = "FZPermissionUtils";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static FZPermissionUtils mInstance;
    // 是否打印log
    private boolean mDebug = false;

    private FZPermissionUtils() {
    }

    public static FZPermissionUtils getInstance() {
        if (mInstance == null) {
            synchronized (FZPermissionUtils.class) {
                mInstance = new FZPermissionUtils();
            }
        }
        return mInstance;
    }

    /**
     * 是否打印权限日志
     */
    public void setDebug(boolean debug) {
        // Default listeners read mDebug when each callback runs, so this also affects listeners
        // created before the call.
        this.mDebug = debug;
    }

    /**
     * 申请权限，使用默认监听器
     */
    public boolean requestPermission(Context context, FZPermissionItem fzPermissionItem) {
        // The default listener is an FZPermissionListener, but it is passed through the overload
        // below whose parameter type is FZSimplePermissionListener.
        return requestPermission(context, fzPermissionItem, getDefaultListener());
    }

    /**
     * 申请权限，使用回调
     */
    public boolean requestPermission(Context context, FZPermissionItem fzPermissionItem, @NonNull FZSimplePermissionListener fzSimplePermissionListener) {
        List<FZPermissionItem> list = new ArrayList<FZPermissionItem>();
        list.add(fzPermissionItem);
        // The parameter's static type is FZSimplePermissionListener, so this always resolves to
        // the simple-listener list overload, even when the caller passed an FZPermissionListener.
        return requestPermission(context, list, fzSimplePermissionListener);
    }

    /**
     * 申请权限，使用默认回调
     *
     * @param list        要申请的权限列表
     * @param simpleListener 回调
     * @return 弹出权限申请对话框此返回true，反之返回false
     */
    public boolean requestPermission(Context context, List<FZPermissionItem> list, @NonNull FZSimplePermissionListener simpleListener) {
        // Runtime permission checks exist only from API 23 (M). On older versions, or with a null
        // or empty list, the method finishes immediately without checking anything.
        if (!isEmpty(list) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //过滤已被授予的权限
            List<FZPermissionItem> temp = new ArrayList<FZPermissionItem>();
            for (FZPermissionItem model : list) {
                // checkSelfPermission is an API 23 Context method, so it is reached only behind
                // the version check above.
                if (context.checkSelfPermission(model.getPermissionValue()) != PackageManager.PERMISSION_GRANTED) {
                    temp.add(model);
                }
            }
            //没有权限需要申请
            if (isEmpty(temp)) {
                // For example, if both camera and record-audio are already granted, temp is empty,
                // the listener is told everything is finished, and false is returned.
                simpleListener.onPermissionFinish();
                return false;
            } else {
                //申请权限
                new FZPermission.Builder(context)
                        .setTipMsg(FZPermissionConstant.getPermissionTips(temp))
                        .addItems(temp)
                        .setListener(getDefaultListener())
                        .setSimpleListener(simpleListener)
                        .build().show();
            }
            // True only means the dialog was shown; results arrive later through the listeners. In
            // this overload the caller's listener goes to setSimpleListener, and a fresh default
            // logging listener goes to setListener.
            return true;
        } else {
            // Reached below API 23 or for a null or empty list; finish is reported synchronously.
            simpleListener.onPermissionFinish();
            return false;
        }
    }

    /**
     * 申请权限
     *
     * @param list     要申请的权限列表
     * @param listener 回调
     * @return 弹出权限申请对话框此返回true，反之返回false
     */
    public boolean requestPermission(Context context, List<FZPermissionItem> list, @NonNull FZPermissionListener listener) {
        // Chosen only when the argument's static type is FZPermissionListener and a list is given.
        // Here the caller's listener itself is passed to setListener, and no simple listener is
        // set.
        if (!isEmpty(list) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //过滤已被授予的权限
            List<FZPermissionItem> temp = new ArrayList<FZPermissionItem>();
            for (FZPermissionItem model : list) {
                if (context.checkSelfPermission(model.getPermissionValue()) != PackageManager.PERMISSION_GRANTED) {
                    temp.add(model);
                }
            }
            //没有权限需要申请
            if (isEmpty(temp)) {
                // All requested permissions are already granted, so finish is reported without a
                // dialog.
                listener.onPermissionFinish();
                return false;
            } else {
                //申请权限
                new FZPermission.Builder(context)
                        .setTipMsg(FZPermissionConstant.getPermissionTips(temp))
                        .addItems(temp)
                        .setListener(listener)
                        .build().show();
            }
            // The dialog has been shown; outcomes come through the caller's listener.
            return true;
        } else {
            // No check happens below API 23 or for a null or empty list.
            listener.onPermissionFinish();
            return false;
        }
    }

    /**
     * 默认的回调实现，仅在调试模式下打印日志
     */
    private FZPermissionListener getDefaultListener() {
        // Returns a new instance on each call. Its methods only write Log.i entries, and only
        // while mDebug is true.
        return new FZPermissionListener() {
            // 拒绝权限
            @Override
            public void onPermissionDeny(FZPermissionItem fzPermissionItem) {
                if (mDebug) {
                    // The logged name comes from the item, so it may be empty for a permission
                    // FZPermissionConstant does not recognize.
                    Log.i(TAG, "用户拒绝了：" + fzPermissionItem.getPermissionName() + " 的权限申请");
                }
            }

            // 用户同意了权限
            @Override
            public void onPermissionGuarantee(FZPermissionItem fzPermissionItem) {
                if (mDebug) {
                    Log.i(TAG, "用户了通过了：" + fzPermissionItem.getPermissionName() + " 的权限申请");
                }
            }

            // 申请出错或用户取消
            @Override
            public void onPermissionCancle() {
                if (mDebug) {
                    Log.i(TAG, "申请权限是发生错误/取消");
                }
            }

            @Override
            public void onPermissionFinish() {
                if (mDebug) {
                    // Logged when every permission has been handled, including the
                    // immediate-finish paths in requestPermission.
                    Log.i(TAG, "权限授予完毕");
                }
            }

        };
    }

    /**
     * 判断集合是否为空，为空则返回true
     */
    private boolean isEmpty(List coll) {
        // A null list counts as empty, so requestPermission takes its no-dialog branch for null.
        return (coll == null || coll.size() == 0);
    }
}
