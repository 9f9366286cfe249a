package com.elberel.teacher.funchat.permission;

/**
 * FZPermission监听回调
 */
public interface FZSimplePermissionListener {

    /**
     * 用户取消
     */
    void onPermissionCancle();

    /**
     * 所有权限处理完（包括同意拒绝）
     */
    void onPermissionFinish();
}
