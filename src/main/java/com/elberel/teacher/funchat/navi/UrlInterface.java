/*
 * Gives callers a single entry point for parsing share-click URLs. parseShareOnclick runs
 * UrlParser on a new background thread with a fresh InviteShareInfo as target. It then posts one
 * callback to the main thread: onSuccess with the filled object when parsing succeeded and the
 * host equals onclick_share, otherwise onParseError. The instance holds no state besides the
 * singleton reference.
 */
package com.elberel.teacher.funchat.navi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.navi.data.InviteShareInfo;

/**
 * 外部使用的时候，通过此类
 */
public class UrlInterface implements IUrlInterface {
    private static final String TAG = "UrlInterface";

    /**
     * 相关协议的报头
     */
    public static final String HEAD_PROTOCOL = "nicetalk";
    /**
     * 发送邀请分享
     */
    public static final String ACTION_ONCLICK_SHARE = "onclick_share";

    private UrlInterface() {
    }

    private static UrlInterface mInstance;

    /**
     * Lazy creation is unsynchronized, so two threads racing on the first call could each build
     * one; neither holds fields, so either instance works.
     */
    public static UrlInterface getInstance() {
        if (mInstance == null) {
            mInstance = new UrlInterface();
        }
        return mInstance;
    }

    @Override
    public void parseShareOnclick(final String onClickShareUrl,
                                  final UrlCallback.IShareOnclickParseCallback shareOnclickCallback) {
        // With no receiver for the result, the parse and its thread are skipped entirely.
        if (shareOnclickCallback == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                IUrlParser parser = new UrlParser();
                try {
                    //解析url
                    ParseDataType type = new ParseDataType();
                    type.object = new InviteShareInfo();
                    // UrlParser stores this same target reference in urlData.data, which is what
                    // lets onSuccess cast it back to InviteShareInfo.
                    final UrlData urlData = parser.parse(onClickShareUrl, type);
                    //校验解析结果
                    if (urlData != null && urlData.isParseOk
                            && !TextUtils.isEmpty(urlData.action) && ACTION_ONCLICK_SHARE.equals(urlData.action)) {
                        // Only the host is compared; the scheme is not checked against
                        // HEAD_PROTOCOL, so any scheme with host onclick_share reaches onSuccess.
                        AppLog.d(TAG, "parseShareOnclick,urlData:" + urlData);
                        // Callbacks are posted to the main looper, so receivers may touch the UI;
                        // the worker thread never calls them directly.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //回调中还原类型
                                shareOnclickCallback.onSuccess((InviteShareInfo) urlData.data);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                shareOnclickCallback.onParseError();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions thrown while parsing also end in onParseError, so each Exception
                    // path still delivers one callback.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            shareOnclickCallback.onParseError();
                        }
                    });
                }
                super.run();
            }
        }.start();
    }
}
