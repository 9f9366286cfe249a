/*
 * Shows either a remote page or inline HTML handed in through Intent extras, inside a WebView
 * under an action bar with a back button. onCreate reads the extras, builds the action bar and
 * finds the views, then sets up WeChat and Facebook sharing only in invite mode, and configures
 * the WebView last because that step needs both the views and the invite flag. Links whose scheme
 * is nicetalk and host is onclick_share are not loaded; they are parsed by UrlInterface and open a
 * ShareControl dialog. All other links stay inside this WebView. Load errors swap the page for a
 * tappable retry text, and the back key walks the WebView history before it closes the screen.
 */
package com.elberel.teacher.funchat.base.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.ShareControl;
import com.elberel.teacher.funchat.facebook.FaceBookHelper;
import com.elberel.teacher.funchat.navi.UrlCallback;
import com.elberel.teacher.funchat.navi.UrlInterface;
import com.elberel.teacher.funchat.navi.data.InviteShareInfo;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Subclasses can use the protected hooks setBottomLay, hideBottomLay, loadData and showFailPage,
 * but only after onCreate has run initView, because they dereference views found there.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener,
        ActionBarViewHelper.OnActionBarButtonClick {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Intent extra keys read by initData; the createIntent factories set only the URL, title,
     * invite flag and request name, so any other key must be put by the caller directly.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_DATA = "data";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IS_INVITE = "is_invite";
    public static final String KEY_RIGHT_BTN_VISIBLE = "right_btn_visible";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_TEXT = "share_text";
    public static final String KEY_SHARE_ICONURL = "share_iconurl";
    public static final String KEY_REQUEST_NAME = "request_name";
    private ActionBarViewHelper actionBarViewHelper;
    private String mUrl;
    private String mData;
    private String mTitle;
    private TextView mRefreshPageTv;
    protected WebView mWebview;


    private boolean mIsShowRightBtn;
    private boolean mIsInvite;
    private CustomDialogHelper mPopDialog;
    /**
     * Minimum value of the installed WeChat's getWXAppSupportAPI that checkVersion accepts before
     * it sends any WeChat share.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI mIWXAPI;
    private FaceBookHelper faceBookHelper;
    /**
     * Set after the first Facebook share dialog is created, so later taps reuse that dialog and
     * its original link and text.
     */
    private boolean shareCreate;
    /**
     * Built on the first successful share-link parse and then reused, so later share links show
     * the dialog with the first link's content.
     */
    private ShareControl mShareControl;
    private String mShareTitle;
    private String mShareText;
    private String mShareIconUrl;
    
    private FrameLayout mBottomLay;
    /**
     * The default of 1 matches the fallback in initData when the extra is absent.
     */
    private int requestName = 1;

    /**
     * The title resource is resolved here with getString, so the KEY_TITLE extra always holds a
     * String, the same as in the String overloads.
     */
    public static Intent createIntent(Context context, String url, int titleId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, context.getString(titleId));
        
        return intent;
    }

    public static Intent createIntent(Context context, String url, int titleId, boolean isInvite) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, context.getString(titleId));
        intent.putExtra(KEY_IS_INVITE, isInvite);
        
        return intent;
    }

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        
        return intent;
    }
    public static Intent createIntent(Context context, String url, String title, int requestName) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_REQUEST_NAME, requestName);
        
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the WebView, retry text and bottom
        // layout.
        setContentView(R.layout.activity_webview);

        // initData must run first because initActionBar reads mTitle and both initShare and
        // initWebView read mIsInvite; initView must come before initWebView, which uses the views
        // it finds.
        initData();
        initActionBar();
        initView();
        initShare();
        initWebView();
    }

    private void initActionBar() {
        // mTitle is null when no title extra was given, and WebChromeClientDemo then fills the
        // title in from the page.
        actionBarViewHelper = new ActionBarViewHelper(this, getSupportActionBar(), this, mTitle,
                R.drawable.back_selector, 0, 0, 0);
        actionBarViewHelper.show();

    }

    private void initData() {
        mUrl = getIntent().getStringExtra(KEY_URL);
        mData = getIntent().getStringExtra(KEY_DATA);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mIsInvite = getIntent().getBooleanExtra(KEY_IS_INVITE, false);
        mIsShowRightBtn = getIntent().getBooleanExtra(KEY_RIGHT_BTN_VISIBLE, false);
        mShareTitle = getIntent().getStringExtra(KEY_SHARE_TITLE);
        mShareText = getIntent().getStringExtra(KEY_SHARE_TEXT);
        mShareIconUrl = getIntent().getStringExtra(KEY_SHARE_ICONURL);
        // Stored for subclasses and kept at 1 when the extra is missing.
        requestName = getIntent().getIntExtra(KEY_REQUEST_NAME, 1);
    }

    
    private void initView() {
        mWebview = (WebView) findViewById(R.id.webview);
        mRefreshPageTv = (TextView) findViewById(R.id.web_refresh_tv);
        // Hidden at start; showFailPage and setNotExamineView are what make it visible.
        mRefreshPageTv.setVisibility(View.GONE);
        mRefreshPageTv.setOnClickListener(this);
        
        mBottomLay = (FrameLayout) findViewById(R.id.bottom_layout);
    }
    
    /**
     * Each call adds another child, so repeated calls stack views in the bottom layout; a null
     * view leaves its visibility unchanged.
     */
    protected void setBottomLay(View v){
        if(v != null){
            mBottomLay.setVisibility(View.VISIBLE);
            mBottomLay.addView(v);
        }
    }
    
    protected void hideBottomLay(){

        mBottomLay.setVisibility(View.GONE);
    }
    

    private void initShare() {

        // The WeChat API and Facebook helper exist only in invite mode, and checkVersion,
        // weChatShare and showFace rely on them being set.
        if (mIsInvite) {
            mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
            faceBookHelper = FaceBookHelper.getInstance();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // In invite mode, when Prefs reports that examination has not passed, the WebView is left
        // unconfigured and JavaScript stays off; onClick uses that state to retry this method
        // later.
        if (mIsInvite && !Prefs.getInstance().isExamine()) {
            setNotExamineView();
        } else {
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            mWebview.setWebViewClient(new WebViewClientDemo());
            mWebview.setWebChromeClient(new WebChromeClientDemo());
            // A URL takes priority over inline data when both are given; if both are empty,
            // nothing is loaded.
            if (!TextUtils.isEmpty(mUrl)) {
                mWebview.loadUrl(mUrl);
            } else if(!TextUtils.isEmpty(mData)) {
                // The encoding is set explicitly so the inline HTML string is read as UTF-8 rather
                // than the WebView default.
                mWebview.getSettings().setDefaultTextEncodingName("UTF-8");
                mWebview.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
            }

        }

    }
    
    /**
     * Stores the HTML in mData as well and loads it with a null base URL, whatever URL was loaded
     * before.
     */
    protected void loadData(String data){
        mData = data;
        mWebview.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    protected void showFailPage() {
        mRefreshPageTv.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.GONE);
        // Clearing the body through a javascript: URL blanks the failed page so it is not seen
        // when the view is shown again; this needs the JavaScript setting turned on in
        // initWebView.
        mWebview.loadUrl("javascript:document.body.innerHTML=\"\"");
    }

    private class WebChromeClientDemo extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the action bar text each time one arrives, but only when the
            // caller passed no title.
            if (mTitle == null) {
                actionBarViewHelper.getTvTitle().setText(title);
            }

        }
    }

    private class WebViewClientDemo extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (needOnclickShareAction(url)) {
                UrlInterface.getInstance().parseShareOnclick(url,
                        new UrlCallback.IShareOnclickParseCallback() {

                            @Override
                            public void onSuccess(final InviteShareInfo inviteShareInfo) {
                                // Counts the share tap as an analytics event before the dialog is
                                // shown.
                                FunChatTeacherApplication.getInstance()
                                        .umengEvent("28");
                                if (mShareControl == null) {

                                    mShareControl = new ShareControl(WebViewActivity.this,
                                            inviteShareInfo.share_pic, inviteShareInfo.share_title,
                                            inviteShareInfo.share_content,
                                            inviteShareInfo.share_url);
                                }

                                mShareControl.showShareDialog();
                            }
                            
                            @Override
                            public void onParseError() {

                            }
                        });
            }
            else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Every load error that is reported here switches to the retry text; a later tap on it
            // reloads the page.
            showFailPage();
        }
    }

    @Override
    public void onClick(View v) {
        // The retry text doubles as the failure and approval-wait message. Tapping it shows the
        // web view and reloads, or re-checks approval if the web view was never set up.
        if (v == mRefreshPageTv) {
            mRefreshPageTv.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);
            // JavaScript being off means initWebView stopped at the approval check, so setup is
            // retried instead of reloading an empty view.
            if (mIsInvite && !mWebview.getSettings().getJavaScriptEnabled()) {
                initWebView();
            } else {
                mWebview.reload();
            }
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    private boolean needOnclickShareAction(String url) {

        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();
        String host = uri.getHost();
        AppLog.d(TAG, "needOnclickShareAction,protocol:" + protocol + ",host:" + host);

        return uri == null
                || TextUtils.isEmpty(protocol)
                || TextUtils.isEmpty(host)
                || !"nicetalk".equals(protocol)
                || !"onclick_share".equals(host) ? false : true;

    }
    
    /**
     * Each call dismisses any earlier dialog and builds a new one; a null info returns at once.
     * Every button closes the dialog first, then sends the share through SMS, Facebook or WeChat,
     * each after its own analytics event.
     */
    private void showShareDialog(final InviteShareInfo inviteShareInfo) {

        if (inviteShareInfo == null) {
            return;
        }

        AppLog.d("debug", "inviteShareInfo == " + inviteShareInfo);

        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        final View popView = LayoutInflater.from(this).inflate(R.layout.fragment_share, null, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        mPopDialog.setContentView(popView, params);

        final ImageView shareSms = (ImageView) popView.findViewById(R.id.sms_share);
        final ImageView shareFace = (ImageView) popView.findViewById(R.id.face_share);
        
        final ImageView shareWechat = (ImageView) popView.findViewById(R.id.wechat_share);

        View.OnClickListener onClickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                mPopDialog.dismiss();
                if (shareSms == v) {
                    FunChatTeacherApplication.getInstance().umengEvent("29");
                    // The SMS text is the share content and the share URL on separate lines.
                    String content = inviteShareInfo.share_content + "\n" + inviteShareInfo.share_url;
                    sendSms(content);
                } else if (shareFace == v) {
                    FunChatTeacherApplication.getInstance().umengEvent("30");
                    showFace(inviteShareInfo);
                } else if (shareWechat == v) {
                    FunChatTeacherApplication.getInstance().umengEvent("31");
                    onClickWeiXinBtn(inviteShareInfo);
                }
            }
        };

        shareSms.setOnClickListener(onClickListener);
        shareFace.setOnClickListener(onClickListener);
        shareWechat.setOnClickListener(onClickListener);

        if(!mPopDialog.isShowing())
            mPopDialog.show();

    }

    /**
     * Uses the MMS-SMS MIME type with the sms_body extra, and starts the activity only when
     * something can handle it; otherwise it shows a no-messaging toast.
     */
    public void sendSms(String content) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", content);
        sendIntent.setType("vnd.android-dir/mms-sms");
        if(isIntentAvailable(this, sendIntent)) {
            startActivity(sendIntent);
        } else {
            ToastUtils.show(mActivity, R.string.no_messaging);
        }
    }
    
    /**
     * Returns true when queryIntentActivities with MATCH_DEFAULT_ONLY finds at least one activity;
     * a null context, intent or result list gives false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if(context == null || intent == null )
            return false;
        
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list == null)
            return false;
        return list.size() > 0;
    }

    private void showFace(InviteShareInfo inviteShareInfo) {
        // The Facebook dialog is created once per activity with the first info passed in, using
        // the app's logo URL as the image; later calls only show it again.
        if (!shareCreate) {
            shareCreate = true;
            faceBookHelper.createShareDialog(mActivity, inviteShareInfo.share_url,
                    inviteShareInfo.share_title, inviteShareInfo.share_content,
                    getString(R.string.logo_web_url));
        }
        faceBookHelper.showDialog();
    }

    public void onClickWeiXinBtn(InviteShareInfo inviteShareInfo) {
        // Always shares to a single chat, never the timeline, and only after the version check
        // passes.
        if (checkVersion()) {
            weChatShare(false, inviteShareInfo);
        }
    }

    private boolean checkVersion() {
        int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
        // A version below the constant shows a toast telling the user WeChat is unsupported and
        // returns false, so nothing is sent.
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            return true;
        }
        ToastUtils.show(this, getString(R.string.no_weixin_tip));
        return false;
    }

    private void weChatShare(boolean isShareFriendCircle, InviteShareInfo inviteShareInfo) {

        WXWebpageObject textObj = new WXWebpageObject();
        // An empty share URL falls back to a fixed site address, so the webpage object always has
        // a link.
        if (TextUtils.isEmpty(inviteShareInfo.share_url)) {
            textObj.webpageUrl = "http://www.site.example/";
        } else {
            textObj.webpageUrl = inviteShareInfo.share_url;
        }
        WXMediaMessage msg = new WXMediaMessage(textObj);
        // The thumbnail is always the app launcher icon, not the share picture from the parsed
        // info.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.setThumbImage(thumb);

        msg.description = inviteShareInfo.share_content;
        // Timeline posts use the content as the title, while chat shares use the share title, and
        // the content becomes the description in both cases.
        msg.title = isShareFriendCircle ? inviteShareInfo.share_content : inviteShareInfo.share_title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isShareFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        mIWXAPI.sendReq(req);
    }

    /**
     * Adds the current time in milliseconds to the type so each request gets a distinct
     * transaction id, for example webpage followed by the millisecond count; a null type gives the
     * milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's share dialog reports back through the helper's CallbackManager.
        FaceBookHelper.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts, so a long press that repeats does not
        // skip several history entries; the event is consumed whether the WebView goes back or the
        // activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Hides the bottom layout too, and reuses the retry text to show a fixed English wait message.
     */
    private void setNotExamineView() {
        mWebview.setVisibility(View.GONE);
        mBottomLay.setVisibility(View.GONE);
        mRefreshPageTv.setVisibility(View.VISIBLE);
        mRefreshPageTv.setText("Please wait until you are approved");
    }

}
