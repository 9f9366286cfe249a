/*
 * Filters a list of runtime permissions down to those not yet granted, then either hands the rest
 * to FZPermissionActivity or reports completion at once. Builder collects the context, tip
 * message, items and two optional listeners, and build wraps it. show does the work and reads the
 * builder's state at call time. Below Android 6.0 (M), or when every item is already granted, both
 * non-null listeners get onPermissionFinish directly. Otherwise the listeners go into the
 * activity's static fields and the remaining items and tip travel in the Intent extras.
 */
package com.elberel.teacher.funchat.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动态权限工具类
 */

public class FZPermission {

    /**
     * show removes granted items from this builder's list in place, so the builder is changed by
     * each call.
     */
    Builder mBuilder;

    FZPermission(Builder builder) {
        this.mBuilder = builder;
    }


    /**
     * 显示弹窗
     */
    public void show() {
        try {
            // Before M, permissions are granted at install, so no activity is started and
            // completion is reported immediately.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ) {
                if (mBuilder.mListener != null) {
                    mBuilder.mListener.onPermissionFinish();
                }
                if (mBuilder.mSimpleListener != null) {
                    mBuilder.mSimpleListener.onPermissionFinish();
                }

            } else {
                //去掉已经拥有的权限
                Iterator<FZPermissionItem> iterator = mBuilder.mItems.listIterator();
                // Removing through the iterator keeps the loop from throwing
                // ConcurrentModificationException. For example, given A (granted) and B (not
                // granted), only B is left.
                while (iterator.hasNext()) {
                    FZPermissionItem item = iterator.next();
                    if (isPermissioned(mBuilder.mContext, item.mPermissionValue)) {
                        iterator.remove();
                    }
                }

                if (mBuilder.mItems.size() > 0) {
                    // Listeners are passed through static fields rather than the Intent. Another
                    // show before the activity ends replaces them, and the activity nulls them in
                    // onDestroy.
                    FZPermissionActivity.setListener(mBuilder.mListener);
                    FZPermissionActivity.setSimpleListener(mBuilder.mSimpleListener);
                    Intent intent = new Intent(mBuilder.mContext, FZPermissionActivity.class);
                    // NEW_TASK lets a non-Activity context, such as the application, start the
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The list is read back with getSerializableExtra, so the items travel as a
                    // Serializable extra.
                    intent.putExtra(FZPermissionActivity.PERMISSION_NAMES, mBuilder.mItems);
                    intent.putExtra(FZPermissionActivity.TIP_MSG, mBuilder.mTipMsg);
                    mBuilder.mContext.startActivity(intent);
                } else {
                    if (mBuilder.mListener != null) {
                        mBuilder.mListener.onPermissionFinish();
                    }
                    if (mBuilder.mSimpleListener != null) {
                        mBuilder.mSimpleListener.onPermissionFinish();
                    }
                }

            }


        } catch (Exception e) {
            // Any exception is only logged, so neither listener is called on that path.
            Log.e(FZPermission.class.getSimpleName(), "error: " + e.getMessage());
        }

    }


    /**
     * 检查是否已经拥有权限
     */
    public static boolean isPermissioned(Context context, String permissionName) {
        // Below M, permissions count as granted, which also makes show skip the request.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ) {
            return true;
        }

        return context.checkSelfPermission(permissionName)
                == PackageManager.PERMISSION_GRANTED;
    }



    public static class Builder {
        Context mContext;
        String mTipMsg; //弹窗提示内容
        ArrayList<FZPermissionItem> mItems = new ArrayList<>();
        FZPermissionListener mListener;  //用于检测权限的详细回调
        FZSimplePermissionListener mSimpleListener; //用于检测权限的简单回调


        public Builder(Context context) {
            this.mContext = context;
        }



        public Builder setSimpleListener(FZSimplePermissionListener listener) {
            this.mSimpleListener = listener;
            return this;
        }

        public Builder setListener(FZPermissionListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * A null or empty list is ignored. Duplicates are not filtered.
         */
        public Builder addItems(List<FZPermissionItem> items) {
            if (items != null && items.size() > 0) {
                mItems.addAll(items);
            }
            return this;
        }

        public Builder addItem(FZPermissionItem item) {
            if (item != null) {
                mItems.add(item);
            }
            return this;
        }

        public Builder setTipMsg(String msg) {
            this.mTipMsg = msg;
            return this;
        }



        /**
         * The builder is not copied, so the FZPermission and later builder calls share mItems.
         */
        public FZPermission build() {
            return new FZPermission(this);
        }


    }


}
