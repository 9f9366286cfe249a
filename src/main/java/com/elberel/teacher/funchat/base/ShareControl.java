/*
 * Shows a dialog with seven share targets, turns the tapped target into a type code from 1 to 7,
 * and sends a ShareEntity built from the constructor's title, content, web URL and avatar to the
 * Weibo, WeChat, QQ, Facebook or SMS path. showShareDialog is the entry point. sharePrepareData
 * fills in the avatar either at once or inside an ImageLoader callback, and both routes end in
 * share. Every step uses mActivity for resources, toasts and starting activities, and
 * mCurrentShareType keeps the last type chosen so callers can read it afterwards.
 */
package com.elberel.teacher.funchat.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.thirdparty.loginshare.TencentHelper;
import com.welvonor.publicutils.thirdparty.loginshare.WechatHelper;
import com.welvonor.publicutils.thirdparty.loginshare.WeiboHelper;
import com.welvonor.publicutils.thirdparty.loginshare.entity.ShareEntity;
import com.welvonor.publicutils.thirdparty.loginshare.interf.IShareCallBack;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.facebook.FaceBookHelper;
import com.elberel.teacher.funchat.utils.UIUtils;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShareControl {

    /**
     * Kept so that a repeated showShareDialog call can dismiss the earlier dialog before building
     * a new one, and so that the click listener can close it.
     */
    private CustomDialogHelper mPopDialog;

    /**
     * Stays 0 until a target is tapped. After that it holds 1 Weibo, 2 wechat, 3 wechat_zone, 4
     * QQ, 5 Qzone, 6 Facebook or 7 SMS, matching the view ids wired in showShareDialog.
     */
    private int mCurrentShareType = 0;
    /**
     * For every type except 4 and 5, a null or empty value makes the launcher drawable the shared
     * image.
     */
    private String mShareAvatarUrl;
    private String mShareTitle;
    private String mShareContent;
    //分享web地址
    private String mShareWebUrl;

    private Activity mActivity;
    /**
     * Becomes true after the first Facebook share creates the helper's dialog. Later Facebook
     * shares only call showDialog, so the dialog keeps the web URL, title and content from that
     * first share.
     */
    private boolean mShareFaceCreate;

    public ShareControl(Activity activity, String shareAvatarUrl, String shareTitle, String shareContent,
                        String shareWebUrl) {
        this.mShareAvatarUrl = shareAvatarUrl;
        this.mShareTitle = shareTitle;
        this.mShareContent = shareContent;
        this.mShareWebUrl = shareWebUrl;
        mActivity = activity;
    }

    /**
     * Each call inflates a fresh layout and dialog and wires the seven target views to one shared
     * listener. Tapping a target closes the dialog and starts sharePrepareData with that target's
     * type code.
     */
    public void showShareDialog() {
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        //创建dialog
        View mContainer = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share_layout, null, true);
        // The dialog content takes the full width and only as much height as the share layout
        // needs.
        FrameLayout.LayoutParams mContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopDialog = new CustomDialogHelper(mActivity, R.style.MyDialogStyle);
        mPopDialog.setContentView(mContainer, mContainerParams);

        final TextView shareWeibo = (TextView) mContainer.findViewById(R.id.share_weibo);
        final
        TextView shareWechat = (TextView) mContainer.findViewById(R.id.share_wechat);
        final
        TextView shareWechatZone = (TextView) mContainer.findViewById(R.id.share_wechat_zone);
        final
        TextView shareQQ = (TextView) mContainer.findViewById(R.id.share_qq);
        final
        TextView shareQzone = (TextView) mContainer.findViewById(R.id.share_qzone);
        final
        TextView shareFacebook = (TextView) mContainer.findViewById(R.id.share_facebook);
        final
        TextView shareMsg = (TextView) mContainer.findViewById(R.id.share_sms);
        // The listener checks which view was tapped by reference identity against the seven
        // captured views. A click from any other view only dismisses the dialog.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopDialog.dismiss();

                if (shareWeibo == v) {
                    sharePrepareData(1);
                } else if (shareWechat == v) {
                    sharePrepareData(2);
                } else if (shareWechatZone == v) {
                    sharePrepareData(3);
                } else if (shareQQ == v) {
                    sharePrepareData(4);
                } else if (shareQzone == v) {
                    sharePrepareData(5);
                } else if (shareFacebook == v) {
                    sharePrepareData(6);
                } else if (shareMsg == v) {
                    sharePrepareData(7);
                }
            }
        };

        shareWeibo.setOnClickListener(listener);
        shareWechat.setOnClickListener(listener);
        shareWechatZone.setOnClickListener(listener);
        shareQQ.setOnClickListener(listener);
        shareQzone.setOnClickListener(listener);
        shareFacebook.setOnClickListener(listener);
        shareMsg.setOnClickListener(listener);

        if (!mPopDialog.isShowing()) {
            mPopDialog.show();
        }

    }

    /**
     * Records the type, then copies the text fields into a new entity. The avatar is settled
     * differently for each type before share runs. Types 4 and 5 go ahead synchronously. Other
     * types either decode the launcher drawable or wait for the image download, so share may run
     * only after this method has returned.
     */
    private void sharePrepareData(final int type) {
        mCurrentShareType = type;
        final ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = mShareTitle;
        shareEntity.content = mShareContent;
        shareEntity.webUrl = mShareWebUrl;

        // QQ and QZone take the avatar URL and a local path instead of a bitmap
        if (5 == type || 4 == type) {
            shareEntity.avatarUrl = mShareAvatarUrl;
            // For an android.resource URI the authority is the package, so getPath yields just
            // "/raw/ic_launcher" as the local path.
            Uri uri = Uri.parse("android.resource://com.elberel.funchat/raw/ic_launcher");
            shareEntity.avatarLocalPath = uri.getPath();
            share(type, shareEntity);
        } else {
            // With no avatar URL there is nothing to download, so the bundled launcher bitmap is
            // used and the share proceeds at once.
            if (TextUtils.isEmpty(mShareAvatarUrl)) {
                Bitmap tempBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
                shareEntity.avatarBitmap = tempBitmap;
                share(type, shareEntity);
            } else {
                // Of the loader's callbacks, onLoadingFailed, onLoadingComplete and
                // onLoadingCancelled each call share once with whatever bitmap is ready.
                // onLoadingStarted does nothing.
                ImageLoader.getInstance().loadImage(mShareAvatarUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // When the download fails, the share falls back to the launcher icon
                        // instead of being dropped.
                        Bitmap tempBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
                        shareEntity.avatarBitmap = tempBitmap;
                        share(type, shareEntity);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        shareEntity.avatarBitmap = loadedImage;
                        share(type, shareEntity);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Bitmap tempBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
                        shareEntity.avatarBitmap = tempBitmap;
                        share(type, shareEntity);
                    }
                });
            }

        }
    }

    /**
     * Only the Weibo, WeChat and QQ helpers receive the callback that toasts success, failure or
     * cancel. Facebook and SMS report nothing through it, and a type outside 1 to 7 does nothing.
     */
    private void share(final int type, final ShareEntity shareEntity) {
        IShareCallBack callBack = new IShareCallBack() {
            @Override
            public void onShareSuccess() {
                UIUtils.showToast(mActivity, mActivity.getString(R.string.shareSuccess));
            }

            @Override
            public void onShareFailed(int errCode, String errMsg) {
                UIUtils.showToast(mActivity, mActivity.getString(R.string.shareFail));
            }

            @Override
            public void onShareCancel() {
                UIUtils.showToast(mActivity, mActivity.getString(R.string.shareoff));
            }
        };

        if (1 == type) {
            WeiboHelper.getInstance().share(mActivity, shareEntity, callBack);
        } else if (2 == type) {
            // When WeChat is not installed, types 2 and 3 show toast_a and never reach the helper.
            // mCurrentShareType has still been set by this point.
            if (!WechatHelper.getInstance().isWXAppInstalled()) {
                UIUtils.showToast(mActivity, mActivity.getString(R.string.toast_a));
            } else {
                WechatHelper.getInstance().share(mActivity, shareEntity, callBack);
            }
        } else if (3 == type) {
            if (!WechatHelper.getInstance().isWXAppInstalled()) {
                UIUtils.showToast(mActivity, mActivity.getString(R.string.toast_a));
            } else {
                WechatHelper.getInstance().shareFriend(mActivity, shareEntity, callBack);
            }
        } else if (4 == type) {
            TencentHelper.getInstance().share(mActivity, shareEntity, callBack);
        } else if (5 == type) {
            TencentHelper.getInstance().shareQZone(mActivity, shareEntity, callBack);
        } else if (6 == type) {
            showFace(shareEntity);
        } else if (7 == type) {
            // The body is the content, a newline, then the URL. For example, "Hi" and "u" give
            // "Hi\nu". Java string concatenation turns a null field into the text "null".
            sendSms(shareEntity.content + "\n" + shareEntity.webUrl);
        }
    }

    /**
     * Builds the Facebook dialog only the first time, guarded by mShareFaceCreate, and shows it on
     * every call. The logo comes from the logo_web_url string resource.
     */
    private void showFace(ShareEntity shareEntity) {
        if (!mShareFaceCreate) {
            mShareFaceCreate = true;
            FaceBookHelper.getInstance().createShareDialog(
                    mActivity,
                    shareEntity.webUrl,
                    shareEntity.title,
                    shareEntity.content,
                    mActivity.getString(R.string.logo_web_url));
        }
        FaceBookHelper.getInstance().showDialog();
    }

    /**
     * Indicates whether the specified intent can be used. This
     * method queries the package manager for installed packages that can
     * respond to the intent. If no suitable package is
     * found, this method returns false.
     *
     * @param context The application's environment.
     * @param intent  The Intent to check for availability.
     * @return True if the Intent can be sent and
     * responded to, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // A null result from the package manager is treated the same as an empty list, meaning no
        // matching activity.
        if (list == null) {
            return false;
        }

        return list.size() > 0;
    }

    /**
     * 发送短信
     *
     * @param body
     *            短信内容
     */
    public void sendSms(String body) {
        // The ACTION_VIEW intent with the mms-sms MIME type and the sms_body extra asks a
        // messaging app to open a draft with the text already filled in.
        Intent intent =  new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body",body);
        intent.setType("vnd.android-dir/mms-sms");
        // The intent is started only when some activity resolves it. Otherwise startActivity would
        // throw ActivityNotFoundException, so a no_messaging toast is shown instead.
        if(ShareControl.isIntentAvailable(mActivity,intent)){
            mActivity.startActivity(intent);
        }else{
            ToastUtils.show(mActivity,R.string.no_messaging);
        }
    }

    /**
     * Returns the type from the latest tap, or 0 if no tap has happened yet, whether or not that
     * share actually reached a helper.
     */
    public int getCurrentShareType() {
        return mCurrentShareType;
    }

}
