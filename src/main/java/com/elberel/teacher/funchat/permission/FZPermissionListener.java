package com.elberel.teacher.funchat.permission;

/**
 * FZPermission监听回调
 */
public interface FZPermissionListener extends FZSimplePermissionListener {

    /**
     * 权限拒绝
     */
    void onPermissionDeny(FZPermissionItem fzPermissionItem);

    /**
     * 权限同意
     */
    void onPermissionGuarantee(FZPermissionItem fzPermissionItem);
}
