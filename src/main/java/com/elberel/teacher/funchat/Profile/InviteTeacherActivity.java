/*
 * Shows the user's invite code with a QR image of the invite link, and lets the user share that
 * link by WeChat chat, WeChat timeline, SMS or a Facebook dialog. onCreate sets up the action bar,
 * registers the WeChat API, fills in text from resources and the code cached in Prefs, then asks
 * GetMyCouponTask for the coupon. The coupon result arrives in onLoadingSuccess, which caches the
 * code, draws the QR image and sets mUrl. Every share button in onClick does nothing until mUrl is
 * set, so sharing only works after a coupon has loaded.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.CreateQRImage;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.facebook.FaceBookHelper;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Coupon;
import com.elberel.teacher.funchat.net.task.GetMyCouponTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

@ContentView(R.layout.activity_invite_teacher)
public class InviteTeacherActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish,
		View.OnClickListener {
	@ViewInject(R.id.iv_qrcode)
	private ImageView mIvCode;

	@ViewInject(R.id.tv_invite_code)
	private TextView mTvCode;

	private IWXAPI mIWXAPI;
	private String shareTextDesc, shareTitle, mLogoRawFileName;

	/**
	 * Minimum value of getWXAppSupportAPI that checkVersion accepts before either WeChat share
	 * goes ahead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	private FaceBookHelper faceBookHelper;
	/**
	 * Set on the first Facebook tap so the share dialog is built only once per activity; later
	 * taps only show the existing dialog again.
	 */
	private boolean shareCreate;
	private CreateQRImage mImageCreateor;

	/**
	 * Invite link from the coupon response. It is null until onLoadingSuccess runs, and it is used
	 * as the shared web page, SMS text and Facebook link.
	 */
	private String mUrl;

	/**
	 * initShareContent shows the invite code cached in Prefs straight away, before getData
	 * refreshes it from the network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionbar();
		initShare();
		initShareContent();
		getData();
	}

	private void initShareContent() {
		mTvCode.setText(Prefs.getInstance().getInviteCode());
		shareTextDesc = getString(R.string.share_text);
		shareTitle = getString(R.string.share_title);
		mLogoRawFileName = getString(R.string.logo_raw_file_name);
	}

	private void initShare() {
		// init微信
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
		faceBookHelper = FaceBookHelper.getInstance();
	}

	private void getData() {
		new GetMyCouponTask(this).request();
	}

	private void initActionbar() {
		ActionBarViewHelper actionBarViewHelper = new ActionBarViewHelper(
				mActivity, getSupportActionBar(), this, R.string.invite_a_tutor,
				R.drawable.back_selector, R.drawable.back_selector, 0, 0);
		actionBarViewHelper.show();
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public void onLoadingSuccess(String tag, Object data) {
		// Only GetMyCouponTask responses are handled. A null coupon keeps the cached code and
		// leaves mUrl unset, so the share buttons stay inactive.
		if (TextUtils.equals(tag, GetMyCouponTask.TAG)) {
			Coupon info = (Coupon) data;
			if (info == null) {
				return;
			}
			// Caching the code lets the next visit show it at once through initShareContent.
			Prefs.getInstance().saveInviteCode(info.card_code);
			mTvCode.setText(info.card_code);
			mImageCreateor = new CreateQRImage(mIvCode);
			mImageCreateor.createQRImage(info.url);
			mUrl = info.url;
		}
	}

	@Override
	public void onLoadingFail(String tag, CError cError) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Without a loaded link there is nothing to share, so taps on any share button are
		// ignored.
		if (TextUtils.isEmpty(mUrl)) {
			return;
		}
		switch (v.getId()) {
		case R.id.wechat_share:
			onClickWeiXinBtn();
			break;
		case R.id.wechat_friend_share:
			onClickFrientBtn();
			break;
		case R.id.sms_share:
			sendSms(shareTextDesc + "\n" + mUrl);
			break;
		case R.id.face_share:
			// The dialog is created lazily with the link, title, description and logo URL, then
			// reused.
			if (!shareCreate) {
				shareCreate = true;
				faceBookHelper.createShareDialog(mActivity, mUrl, shareTitle,
						shareTextDesc, getString(R.string.logo_web_url));
			}
			faceBookHelper.showDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens an SMS composer with the body prefilled through the "sms_body" extra. If no activity
	 * resolves the intent, a toast is shown instead of calling startActivity.
	 */
	public void sendSms(String smsBody) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", smsBody);
		smsIntent.setType("vnd.android-dir/mms-sms");
		if (isIntentAvailable(this, smsIntent))
			startActivity(smsIntent);
		else {
			ToastUtils.show(mActivity, R.string.no_messaging);
		}
	}

	/**
	 * Returns true only when at least one activity matches with MATCH_DEFAULT_ONLY. A null
	 * context, null intent, null result or empty result all give false.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		if (context == null || intent == null)
			return false;
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null)
			return false;
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}

	public void onClickWeiXinBtn() {
		if (!checkVersion()) {
			return;
		}
		weChatShare(false);
	}

	public void onClickFrientBtn() {
		if (!checkVersion()) {
			return;
		}
		weChatShare(true);
	}

	/**
	 * Both WeChat share paths use this gate. A lower or missing API level shows the no-WeChat
	 * toast and blocks the share.
	 */
	private boolean checkVersion() {
		if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		}
		ToastUtils.show(this, getString(R.string.no_weixin_tip));
		return false;
	}

	/**
	 * Sends the invite link as a web page message with the app icon as thumbnail. isTimeline
	 * selects the timeline scene, otherwise the chat scene.
	 */
	private void weChatShare(boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 设置分享时的缩略图
		msg.setThumbImage(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher));
		msg.description = shareTextDesc;
		// 朋友圈只有描述，没有标题
		msg.title = isTimeline ? shareTextDesc : shareTitle;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		mIWXAPI.sendReq(req);
	}

	/**
	 * The transaction id is the type followed by the current time in milliseconds, for example
	 * "webpage" plus the millis value. A null type gives only the millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Passes activity results to the Facebook callback manager so the Facebook share dialog gets
	 * its outcome.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		faceBookHelper.getCallbackManager().onActivityResult(requestCode,
				resultCode, data);
	}
	
}
