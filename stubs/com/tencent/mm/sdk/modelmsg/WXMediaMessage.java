/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain stand-in with the members
 * publicutils' WechatHelper and the app's wxapi and web screens call. No WeChat client is ever
 * present: it reports itself not installed and sends nothing, and a callback it hands on reports a
 * cancel, so the caller's own failure path runs.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** The content a message carries; WXWebpageObject is the one this app sends. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
