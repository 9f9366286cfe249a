/*
 * Plain holder for share content: title, text, web link, and an avatar given as URL, bitmap or
 * local path.
 */
package com.welvonor.publicutils.thirdparty.loginshare.entity;

import android.graphics.Bitmap;

/**
 * 分享实体，属性可以根据自己的需要进行增加
 */
public class ShareEntity {
    public String title;
    public String content;
    public String webUrl;
    public String avatarUrl;
    public Bitmap avatarBitmap;
    public String avatarLocalPath;
}
