/*
 * Maps Android permission strings to the display names and explanatory tips shown when asking the
 * user for them. getPermissionName and getPermissionTip are parallel if-else chains over the same
 * eight permissions, and both return an empty string for empty or unrecognized input.
 * FZPermissionItem's one-argument constructor fills its name and tip from these two lookups.
 * getPermissionTips joins the tips of a list of items into the message text that FZPermissionUtils
 * hands to the request dialog.
 */
package com.elberel.teacher.funchat.permission;

import android.Manifest;
import android.text.TextUtils;

import java.util.List;

/**
 * 权限名称及提示文案
 */
public final class FZPermissionConstant {

    /**
     * 文件读写权限名称（WRITE_EXTERNAL_STORAGE）
     */
    public static final String NAME_WRITE_EXTERNAL_STORAGE = "文件访问权限";
    public static final String TIPS_WRITE_EXTERNAL_STORAGE_IMPORTANT = "文件访问权限，拒绝后将会导致APP无法正常使用";
    public static final String TIPS_WRITE_EXTERNAL_STORAGE = "文件访问权限，允许后用于缓存音视频、选择图片等";
    /**
     * 文件读写权限名称（READ_EXTERNAL_STORAGE）
     */
    public static final String NAME_READ_EXTERNAL_STORAGE = "文件访问权限";
    /**
     * Uses the same name text as the write permission, so both storage permissions appear under
     * one label.
     */
    public static final String TIPS_READ_EXTERNAL_STORAGE = "文件读写权限，允许后用于缓存音视频、选择图片等";
    /**
     * 读取通讯录权限名称（READ_CONTACTS）
     */
    public static final String NAME_READ_CONTACTS = "读取通讯录";
    public static final String TIPS_READ_CONTACTS = "读取通讯录，为您找出通讯录中的趣配音好友";
    /**
     * 获取手机号码权限名称（READ_PHONE_STATE）
     */
    public static final String NAME_READ_PHONE_STATE = "获取手机号码、IMEI、IMSI";
    /**
     * The tip text here is identical to the name text above.
     */
    public static final String TIPS_READ_PHONE_STATE = "获取手机号码、IMEI、IMSI";
    /**
     * 录音权限名称（RECORD_AUDIO）
     */
    public static final String NAME_RECORD_AUDIO = "录音权限";
    public static final String TIPS_RECORD_AUDIO = "录音权限，允许后方可配音";
    /**
     * 定位权限名称（ACCESS_FINE_LOCATION）
     */
    public static final String NAME_ACCESS_FINE_LOCATION = "定位权限";
    /**
     * Fine and coarse location share identical name and tip texts, so either permission reads the
     * same to the user.
     */
    public static final String TIPS_ACCESS_FINE_LOCATION = "定位权限，允许后用于群组推荐、区域排名";
    /**
     * 定位权限名称（ACCESS_COARSE_LOCATION）
     */
    public static final String NAME_ACCESS_COARSE_LOCATION = "定位权限";
    public static final String TIPS_ACCESS_COARSE_LOCATION = "定位权限，允许后用于群组推荐、区域排名";
    /**
     * 相机权限名称（CAMERA）
     */
    public static final String NAME_CAMERA = "相机权限";
    public static final String TIPS_CAMERA = "相机权限，允许后用于拍照/录像";

    /**
     * 获取提示信息，每个权限一行
     */
    public static String getPermissionTips(List<FZPermissionItem> list) {
        // Starts empty, so an empty list yields "". FZPermissionUtils only calls this with its
        // filtered, non-empty list.
        String result = "";
        StringBuilder sb = new StringBuilder(result);
        for (int i = 0; i < list.size(); i++) {
            // The newline goes before every tip except the first, so there is no leading or
            // trailing newline. Tips "A" and "B" give "A\nB". An item built without a tip
            // contributes the text "null", because Java string concatenation converts null that
            // way.
            sb.append(((i == 0) ? "" : "\n") + list.get(i).getPermissionTip());
        }
        return sb.toString();
    }

    /**
     * 根据权限获取名称
     */
    public static String getPermissionName(String permissionValue) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the equals calls
        // below.
        if (TextUtils.isEmpty(permissionValue)) return "";
        // Matches exact permission strings with equals. The constants are all distinct, so the
        // order of the branches does not change the result.
        if (permissionValue.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return NAME_WRITE_EXTERNAL_STORAGE;
        } else if (permissionValue.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return NAME_READ_EXTERNAL_STORAGE;
        } else if (permissionValue.equals(Manifest.permission.READ_CONTACTS)) {
            return NAME_READ_CONTACTS;
        } else if (permissionValue.equals(Manifest.permission.READ_PHONE_STATE)) {
            return NAME_READ_PHONE_STATE;
        } else if (permissionValue.equals(Manifest.permission.RECORD_AUDIO)) {
            return NAME_RECORD_AUDIO;
        } else if (permissionValue.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return NAME_ACCESS_FINE_LOCATION;
        } else if (permissionValue.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return NAME_ACCESS_COARSE_LOCATION;
        } else if (permissionValue.equals(Manifest.permission.CAMERA)) {
            return NAME_CAMERA;
        } else {
            // Any permission outside the eight listed gets an empty name rather than null.
            return "";
        }
    }

    /**
     * 根据权限获取描述信息
     */
    public static String getPermissionTip(String permissionValue) {
        // Same guard as getPermissionName: null or "" returns an empty tip.
        if (TextUtils.isEmpty(permissionValue)) return "";
        if (permissionValue.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The write permission maps to the ordinary tip, not to
            // TIPS_WRITE_EXTERNAL_STORAGE_IMPORTANT.
            return TIPS_WRITE_EXTERNAL_STORAGE;
        } else if (permissionValue.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return TIPS_READ_EXTERNAL_STORAGE;
        } else if (permissionValue.equals(Manifest.permission.READ_CONTACTS)) {
            return TIPS_READ_CONTACTS;
        } else if (permissionValue.equals(Manifest.permission.READ_PHONE_STATE)) {
            return TIPS_READ_PHONE_STATE;
        } else if (permissionValue.equals(Manifest.permission.RECORD_AUDIO)) {
            return TIPS_RECORD_AUDIO;
        } else if (permissionValue.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return TIPS_ACCESS_FINE_LOCATION;
        } else if (permissionValue.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return TIPS_ACCESS_COARSE_LOCATION;
        } else if (permissionValue.equals(Manifest.permission.CAMERA)) {
            return TIPS_CAMERA;
        } else {
            // Unrecognized permissions get an empty tip, which still adds a line to the text built
            // by getPermissionTips.
            return "";
        }
    }
}
