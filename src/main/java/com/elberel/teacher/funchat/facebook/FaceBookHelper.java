/*
 * Wraps the Facebook SDK share dialog in one lazily created instance. The constructor initializes
 * the SDK with the application and creates one CallbackManager that lives as long as the instance.
 * createShareDialog ties a dialog to an activity, registers its result callback on that manager
 * and builds the link content. showDialog then shows that content, so createShareDialog must run
 * first. The host activity has to forward its activity results to getCallbackManager() for the
 * callbacks to run.
 */
package com.elberel.teacher.funchat.facebook;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

public class FaceBookHelper {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static FaceBookHelper mFacebookHelper = null;

    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private ShareLinkContent mLinkContent;

    private static final String TAG = "FaceBookHelper";

    private FaceBookHelper() {
        FacebookSdk.sdkInitialize(FunChatTeacherApplication.getInstance());
        mCallbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public static FaceBookHelper getInstance() {
        if (mFacebookHelper == null) {
            mFacebookHelper = new FaceBookHelper();
        }
        return mFacebookHelper;
    }

    public void createShareDialog(final Activity context, String url, String title, String des, String imageurl) {
        // Each call replaces the previous dialog and content, so showDialog always uses the
        // activity and link from the most recent call.
        mShareDialog = new ShareDialog(context);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The success toast appears only when the result carries a post id; a success with
                // a null id shows nothing.
                if (result.getPostId() != null) {
                    result.getPostId();
                    ToastUtils.show(context, context.getString(R.string.share_success));
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.show(context, R.string.cancel);
            }

            @Override
            public void onError(FacebookException e) {
                ToastUtils.show(context, R.string.fail);
                Log.v(TAG, String.valueOf(e.getMessage()));
            }
        });
        mLinkContent = createShareContent(url, title, des, imageurl);

    }

    private ShareLinkContent createShareContent(String url, String title, String des, String imageurl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentDescription(des)
                .setContentTitle(title)
                .setImageUrl(Uri.parse(imageurl))
                .build();
        return content;
    }

    public void showDialog() {
        // canShow reports whether link content can be shared on this device; when it cannot, the
        // toast is shown on the application context.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            mShareDialog.show(mLinkContent);
        } else {
            ToastUtils.show(FunChatTeacherApplication.getInstance(), R.string.no_facebook);
        }
    }


}
