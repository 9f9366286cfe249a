/*
 * Teacher login screen with two routes, email/password and Facebook, which both end in the same
 * login(Object) step. The password route validates the input, passes the password through
 * Md5Encode.encrypt into LoginTask, and gets the result in onLoadingSuccess, which drops results
 * from any other tag. The Facebook route sends results through one shared CallbackManager, fetches
 * the Graph profile and posts it to ThirdLoadTask. login stores the returned LoginBean in Prefs
 * and the user-info database, then either skips or starts the Cyvabex login; onLoginCyvabexSuccess
 * opens MainActivity and finishes. The Cyvabex listeners are registered in onCreate and removed in
 * both finish and onDestroy.
 */
package com.elberel.teacher.funchat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.welvonor.publicutils.RegexUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.security.Md5Encode;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDb;
import com.elberel.teacher.funchat.database.userinfo.UserInfoDbFactory;
import com.elberel.teacher.funchat.justtalk.init.ILoginCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.ILogoutCyvabexListener;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.justtalk.init.LogoutType;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoginBean;
import com.elberel.teacher.funchat.net.task.LoginTask;
import com.elberel.teacher.funchat.net.task.SendJPushinfo;
import com.elberel.teacher.funchat.net.task.ThirdLoadTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish, ILoginCyvabexListener,
		ILogoutCyvabexListener {

	private static final String TAG = "LoginActivity";
	/**
	 * Literal copy of this class's fully qualified name; it does not change if the class is moved
	 * or renamed.
	 */
	public static final String CLASS_ALL_NAME = "com.elberel.teacher.funchat.login.LoginActivity";
	/**
	 * onCreate uses these injected views right after super.onCreate, so injection must already
	 * have happened by then.
	 */
	@ViewInject(R.id.username)
	private ClearEditText etUsername;
	@ViewInject(R.id.password)
	private ClearEditText etPassword;
	@ViewInject(R.id.fb_login_button)
	private LoginButton btnFaceBookLogin;
	@ViewInject(R.id.rl_facebook_button)
	private RelativeLayout rlFacebook;
	@ViewInject(R.id.login)
	private Button btnLogin;
	/**
	 * Created in initThirdLogin and shared by both Facebook callbacks; onActivityResult forwards
	 * every result except the sign-up one to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * Lets onActivityResult tell the sign-up screen's result apart from the results the Facebook
	 * SDK delivers.
	 */
	private static final int REQUEST_TO_SIGNACTIVITY = 722;

	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BtnEnableUtil.setBtnClickableListener(btnLogin, etUsername, etPassword);
		// Prefills the last saved login account and puts the cursor after it.
		etUsername.setText(Prefs.getInstance().getLoginAccount());
		etUsername.setSelection(etUsername.getText().toString().length());

		// These registrations must be matched by the unregister calls in finish and onDestroy.
		CyvabexLoginControl.getInstance().regisiterLogoutListener(this);
		CyvabexLoginControl.getInstance().regisiterLoginListener(this);

		initActionBar();

		initThirdLogin();

		Prefs.getInstance().setForceLogouted(false);
	}

	/**
	 * 初始化第三方登录
	 */
	private void initThirdLogin() {

		// Must exist before either registerCallback call below, which both take it.
		callbackManager = CallbackManager.Factory.create();

		// 用Facebook自带的按钮登录
		btnFaceBookLogin.setReadPermissions("user_friends");
		btnFaceBookLogin.setReadPermissions("email");
		btnFaceBookLogin.setText("FACEBOOK");

		btnFaceBookLogin.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						ToastUtils.show(LoginActivity.this, loginResult
								.getAccessToken().toString());
						// Shows the Facebook user id in the username field while the profile
						// request below runs.
						etUsername.setText(loginResult.getAccessToken()
								.getUserId());
						fetchUserInfo(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						ToastUtils.show(LoginActivity.this,
								exception.toString());
					}

				});

		// 自定义按钮登录
		FacebookSdk.sdkInitialize(getApplication());
		// Handles logins started by the custom rl_facebook_button through LoginManager; its body
		// matches the LoginButton callback above.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						ToastUtils.show(LoginActivity.this, loginResult
								.getAccessToken().toString());
						etUsername.setText(loginResult.getAccessToken()
								.getUserId());
						fetchUserInfo(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						ToastUtils.show(LoginActivity.this,
								exception.toString());
					}

				});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param accessToken
	 */
	private void fetchUserInfo(AccessToken accessToken) {
		// Requests the current user's profile; fetchUserInfo returns at once and the callback runs
		// once the response arrives.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						// A null object means the Graph request produced no profile.
						if (object == null) {
							ToastUtils.show(LoginActivity.this,
									R.string.authorization_failed);
							return;
						}
						// Under LOWER_CASE_WITH_UNDERSCORES a field such as first_name keeps the
						// JSON key first_name. The date format has no effect because the bean has
						// no date fields.
						Gson gson = new GsonBuilder()
								.setFieldNamingPolicy(
										FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// Any key missing from the JSON leaves the matching bean field null.
						FacebookUserBean bean = gson.fromJson(
								object.toString(),
								new TypeToken<FacebookUserBean>() {
								}.getType());
						if (bean == null) {
							ToastUtils.show(LoginActivity.this,
									R.string.authorization_failed);
							return;
						}
						// On success this goes to the same login(Object) as the password route,
						// bypassing onLoadingSuccess's tag check. On failure it only shows a
						// toast.
						new ThirdLoadTask(new ILoadingFinish() {

							@Override
							public void onLoadingSuccess(String tag,
									Object object) {
								LoginActivity.this.login(object);
							}

							@Override
							public void onLoadingFail(String tag,
									CError cerror) {
								ToastUtils.show(LoginActivity.this,
										R.string.login_fail);
							}
						}, Md5Encode.encrypt(bean.id), bean.name,
								bean.first_name, bean.last_name, 1,
								LoginActivity.this).request();
					}
				});
		request.executeAsync();
	}

	private void initActionBar() {
		// This activity is passed as the listener, so the bar's button clicks come back to
		// onLeftButtonClick and onRightButtonClick.
		new ActionBarViewHelper(this, getSupportActionBar(), this,
				R.string.login_text, 0, 0, 0, R.string.sign).show();
	}

	@OnClick(R.id.login)
	public void onClickLoginBtn(View view) {
		BugTagsLog.d(TAG, "login btn onclick...");
		// Validation runs before the dialog is shown, so a rejected input never opens it.
		if (checkInput()) {
			showWaittingDialog();
			// Only the encrypted password reaches LoginTask. Its result returns to
			// onLoadingSuccess or onLoadingFail on this activity.
			new LoginTask(this, etUsername.getText().toString(),
					Md5Encode.encrypt(etPassword.getText().toString()), this)
					.request(false);
		}

	}

	@OnClick(R.id.findPwd)
	public void onClickFindPwdBtn(View view) {
		startActivity(ResetPasswordActivity.createIntent(this));
	}

	@OnClick(R.id.rl_facebook_button)
	public void onClickLogin(RelativeLayout rl) {
		// 自定义按钮，调用LoginManager登录
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("user_friends", "email"));
	}

	/**
	 * For example, a blank password gives input_error_notnull, and username "abc" gives
	 * email_input_error. Only non-blank fields with a username accepted by RegexUtil.isEmail
	 * return true.
	 */
	private boolean checkInput() {
		if (StringUtils.isAllWhiteSpace(etUsername.getText().toString())
				|| StringUtils.isAllWhiteSpace(etPassword.getText().toString())) {
			ToastUtils.show(this, R.string.input_error_notnull);
			cancelWaittingDialog();
			return false;
		}
		if (!RegexUtil.isEmail(etUsername.getText().toString())) {
			ToastUtils.show(this, R.string.email_input_error);
			cancelWaittingDialog();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// finish has already unregistered both listeners when the activity finishes itself, so
		// these calls repeat that work; they still cover destruction that skips finish.
		CyvabexLoginControl.getInstance().unregisiterLoginListener(this);
		CyvabexLoginControl.getInstance().unregisiterLogoutListener(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		CyvabexLoginControl.getInstance().unregisiterLoginListener(this);
		CyvabexLoginControl.getInstance().unregisiterLogoutListener(this);
		super.finish();
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// The request code routes the returned email into the username field in onActivityResult.
		startActivityForResult(SignActivity.createIntent(this),
				REQUEST_TO_SIGNACTIVITY);
	}

	@Override
	public void onLoadingSuccess(String tag, Object object) {
		BugTagsLog.d(TAG, "onLoadingSuccess .. in taskName == " + tag);
		// Only LoginTask results are handled here; ThirdLoadTask and SendJPushinfo report to their
		// own listeners.
		if (tag == null || !LoginTask.TAG.equals(tag)) {
			return;
		}
		login(object);
	}

	/**
	 * Shared final step of both login routes.
	 */
	private void login(Object object) {
		if (object == null) {
			BugTagsLog.d(TAG, "onLoadingSuccess object == null");
			ToastUtils.show(this, R.string.login_fail);
			cancelWaittingDialog();
			return;
		}
		if (!(object instanceof LoginBean)) {
			BugTagsLog.d(TAG, "onLoadingSuccess !(object instanceof LoginBean)");
			ToastUtils.show(this, R.string.login_fail);
			cancelWaittingDialog();
			return;
		}
		LoginBean loginBean = (LoginBean) object;
		if (loginBean == null) {
			BugTagsLog.d(TAG, "onLoadingSuccess loginBean == null");
			ToastUtils.show(this, R.string.login_fail);
			return;
		}
		BugTagsLog.d(TAG, "onLoadingSuccess,loginBean:" + loginBean);

		// Push is resumed before the user's data is saved and the push id is sent in saveUserInfo.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}

		// This must run before the Cyvabex login below, because getQlCyvabexAccount reads the UID
		// and UCID that saveUserInfo has just written to Prefs.
		saveUserInfo(loginBean);

		// For example, is_online 1 with last_online_type 2 skips the Cyvabex login and calls the
		// success handler directly. is_online 1 with type 1, or is_online 0, starts the Cyvabex
		// login, whose result arrives in onLoginCyvabexSuccess or onLoginCyvabexFail.
		if (loginBean.is_online == 1 && loginBean.last_online_type == 2) {
			// 上次在pc登录则不需要登陆justalk.
			BugTagsLog
					.d(TAG,
							"onLoadingSuccess,online in pc.No need login cyvabex..");
			onLoginCyvabexSuccess();
		} else {
			CyvabexLoginControl.getInstance().login(
					CyvabexDataHelper.getQlCyvabexAccount(Prefs.getInstance()
							.getLoginUID(), Prefs.getInstance().getUCID()));
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param loginBean
	 */
	private void saveUserInfo(final LoginBean loginBean) {
		Prefs.getInstance().saveLoginUID(loginBean.tch_id);
		Prefs.getInstance().saveLoginAccount(loginBean.email);
		Prefs.getInstance().saveAccessToken(loginBean.token);
		Prefs.getInstance().saveAccessTokenExpire(loginBean.token_expire);
		Prefs.getInstance().saveRefreshToken(loginBean.refresh_token);
		Prefs.getInstance()
				.saveRefreshTokenExpire(loginBean.refresh_token_expire);
		Prefs.getInstance().setImgUrlPreStr(loginBean.avatar_prefix);
		Prefs.getInstance().saveUCID(loginBean.uc_id);
		Prefs.getInstance().saveRate(loginBean.rate);
		Prefs.getInstance().saveTags(loginBean.tch_tags);
		Prefs.getInstance().setTeacherType(loginBean.tch_type);
		Prefs.getInstance().setTeacherQpy(loginBean.qpy_id);
		// The two flags map the server state as follows: online with type 2 sets online false and
		// pc true; online with any other type sets online true and pc false; not online sets both
		// false.
		if (loginBean.is_online == 1) {
			if (loginBean.last_online_type == 2) {
				// 上次在pc登录
				BugTagsLog.d(TAG, "saveUserInfo setOnline:false");
				Prefs.getInstance().setOnline(false);
				Prefs.getInstance().setOnlinePc(true);
			} else {
				// 上次在手机登录
				BugTagsLog.d(TAG, "saveUserInfo setOnline:true");
				Prefs.getInstance().setOnline(true);
				Prefs.getInstance().setOnlinePc(false);
			}
		} else {
			// 没有登陆
			BugTagsLog.d(TAG, "saveUserInfo setOnline:false");
			Prefs.getInstance().setOnline(false);
			Prefs.getInstance().setOnlinePc(false);
		}

		Prefs.getInstance().saveAvatar(loginBean.avatar);
		Prefs.getInstance().saveNickname(loginBean.nickname);
		Prefs.getInstance().saveStar(loginBean.star);
		Prefs.getInstance().saveTotaltime(loginBean.total_online);
		Prefs.getInstance().savePayPal(loginBean.with_account);
		Prefs.getInstance().setTeacherLevel(loginBean.level_name);
		// Concatenating with "" turns price into its string form for storage.
		Prefs.getInstance().setTeacherPrice(loginBean.price + "");
		Prefs.getInstance().setInviteUrl(loginBean.invite_url);

		BugTagsLog.d(TAG, "saveUserInfo loginBean: " + loginBean);

		// The existing record for this tch_id is passed with loginBean to the factory, and the
		// result is written back through saveOrUpdateUserInfo.
		UserInfoDb mUserInfoDb = DataBaseHelperManager.getInstance()
				.getUserInfoDbHelper().getUserInfoDb(loginBean.tch_id);
		UserInfoDb userInfo = UserInfoDbFactory.createUserInfoDb(mUserInfoDb,
				loginBean);
		BugTagsLog.d(TAG, "saveUserInfo userInfoDb: " + userInfo);
		DataBaseHelperManager.getInstance().getUserInfoDbHelper()
				.saveOrUpdateUserInfo(userInfo);

		// Concatenating with "" turns the numeric ids into strings for Bugtags user data.
		Bugtags.setUserData("tid", loginBean.tch_id + "");
		Bugtags.setUserData("ucId", loginBean.uc_id + "");
		Bugtags.setUserData("nickname", loginBean.nickname);
		Bugtags.setUserData("email", loginBean.email);

		String jpushId = FunChatTeacherApplication.getInstance().getJpushId();
		BugTagsLog.d(TAG, "saveUserInfo jpushId:" + jpushId);
		// Login does not wait for this request; its outcome is only recorded as a Prefs flag.
		new SendJPushinfo(new ILoadingFinish() {

			@Override
			public void onLoadingSuccess(String tag, Object object) {
				Prefs.getInstance().saveIsJPushInfoSuccess(true);
			}

			@Override
			public void onLoadingFail(String tag, CError cerror) {
				Prefs.getInstance().saveIsJPushInfoSuccess(false);

			}
		}, jpushId).request();

	}

	@Override
	public void onLoadingFail(String TAG, CError cerror) {
		// In this class only LoginTask uses the activity itself as its listener, so this handles
		// password-login failures.
		ToastUtils.show(this, cerror.getmErrorDes());
		cancelWaittingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-up result fills the username only when the result is RESULT_OK and the Intent
		// is non-null; every other request code goes to the Facebook SDK.
		if (requestCode == REQUEST_TO_SIGNACTIVITY) {
			if (RESULT_OK == resultCode) {
				if (data != null) {
					etUsername.setText(data.getStringExtra("email"));
				}
			}
		} else {
			// callbackManager is non-null here because onCreate always runs initThirdLogin.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLoginCyvabexSuccess() {
		cancelWaittingDialog();
		Prefs.getInstance().setCheckOnlineState(false);
		// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP; the JustTalk server is then
		// started and this screen finishes.
		startActivity(MainActivity
				.createtIntent(this)
				.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		FunChatTeacherApplication.getInstance().startJustTalkServer();
		this.finish();
	}

	@Override
	public void onLoginCyvabexFail(int errorCode) {
		// The dialog is closed and the user stays on this screen, although saveUserInfo has
		// already stored the session data.
		cancelWaittingDialog();
		ToastUtils.show(this, getString(R.string.login_fail));
	}

	@Override
	public void onLogoutCyvabexEnd(LogoutType type) {
		cancelWaittingDialog();
	}

}
