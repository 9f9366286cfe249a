/*
 * Serializable value pairing an Android permission string with the label and tip shown for it. The
 * one-argument constructor derives both texts through FZPermissionConstant, while the other
 * constructors take them from the caller. No setters exist, so values are fixed once constructed.
 */
package com.elberel.teacher.funchat.permission;

import java.io.Serializable;

/**
 * 权限model
 */
public class FZPermissionItem implements Serializable {

    /**
     * The permission string that FZPermissionUtils passes to checkSelfPermission.
     */
    String mPermissionValue;
    String mPermissionName;
    String mPermissionTip;

    /**
     * Leaves the tip null.
     */
    public FZPermissionItem(String mPermissionValue, String mPermissionName) {
        this.mPermissionName = mPermissionName;
        this.mPermissionValue = mPermissionValue;
    }

    public FZPermissionItem(String mPermissionValue, String mPermissionName, String mPermissionTip) {
        this.mPermissionName = mPermissionName;
        this.mPermissionValue = mPermissionValue;
        this.mPermissionTip = mPermissionTip;
    }

    /**
     * For a permission FZPermissionConstant does not know, name and tip become empty strings.
     */
    public FZPermissionItem(String mPermissionValue) {
        this.mPermissionValue = mPermissionValue;
        this.mPermissionName = FZPermissionConstant.getPermissionName(mPermissionValue);
        this.mPermissionTip = FZPermissionConstant.getPermissionTip(mPermissionValue);
    }

    public String getPermissionValue() {
        return mPermissionValue;
    }

    public String getPermissionName() {
        return mPermissionName;
    }

    public String getPermissionTip() {
        return mPermissionTip;
    }
}
