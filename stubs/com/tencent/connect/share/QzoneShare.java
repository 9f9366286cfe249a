/*
 * Stand-in for the Tencent QQ SDK, which can't be had here: a plain stand-in with the members
 * publicutils' TencentHelper calls. No QQ client is ever present, so every share ends with the
 * listener's onError ("not installed") and the caller's own failure path runs.
 */
package com.tencent.connect.share;

/** Keys of the Bundle given to Tencent.shareToQzone. */
public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** An ArrayList<String> of image addresses. */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
