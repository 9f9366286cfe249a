/*
 * Manages the Cyvabex account session. login starts or confirms a login, and a local broadcast
 * receiver turns SDK notifications into calls to the registered login and logout listeners.
 * registerReceivers must run before any outcome can arrive, because login returns before the
 * result and the result comes back as a broadcast. The receiver also answers authorization
 * requests with a server signature from GetTxSignTask, and it retries a failed authorization
 * refresh once. On logout the SDK is terminated and re-initialized through CyvabexInitHelper
 * before the logout listeners run.
 */
package com.elberel.teacher.funchat.justtalk.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TxSign;
import com.elberel.teacher.funchat.net.task.GetTxSignTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.cyvabex.cloud.lemon.MtcApi;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcUe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide singleton on the application context that relays Cyvabex broadcasts to listeners.
 * Copy-on-write lists let a listener unregister inside its own callback.
 */
public class CyvabexLoginControl {
	private static final String TAG = "CyvabexLoginControl";
	private Context mContext;
	private static CyvabexLoginControl mInstance;
	private BroadcastReceiver mReceiver;
	/**
	 * Nonce from the latest authorization-require broadcast, passed on to the signature request.
	 */
	private String mNonce;
	/**
	 * Set once the single retry of a failed refresh has been used; cleared each time a new expiry
	 * arrives.
	 */
	private boolean mRefreshRetried;

	private List<ILoginCyvabexListener> mLoginListeners = new CopyOnWriteArrayList<ILoginCyvabexListener>();
	private List<ILogoutCyvabexListener> mLogoutListeners = new CopyOnWriteArrayList<ILogoutCyvabexListener>();

	private CyvabexLoginControl(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Synchronized lazy creation bound to the application context, so the instance never holds an
	 * activity.
	 */
	public static synchronized CyvabexLoginControl getInstance() {
		if (mInstance == null) {
			mInstance = new CyvabexLoginControl(
					FunChatTeacherApplication.getInstance());
		}
		return mInstance;
	}

	public void regisiterLoginListener(ILoginCyvabexListener l) {
		// Duplicates are not filtered, so a listener added twice is called twice per event;
		// unregistering removes one copy.
		if (l != null) {
			mLoginListeners.add(l);
		}
	}

	public void unregisiterLoginListener(ILoginCyvabexListener l) {
		if (l != null && mLoginListeners.contains(l)) {
			mLoginListeners.remove(l);
		}
	}

	public void regisiterLogoutListener(ILogoutCyvabexListener l) {
		if (l != null) {
			mLogoutListeners.add(l);
		}
	}

	public void unregisiterLogoutListener(ILogoutCyvabexListener l) {
		if (l != null && mLogoutListeners.contains(l)) {
			mLogoutListeners.remove(l);
		}
	}

	/**
	 * just talk 登陆
	 *
	 * @param userCyvabexId
	 */
	public synchronized boolean login(String userCyvabexId) {
		// An empty id returns false without touching the SDK. Every other path returns true, even
		// when MtcApi.login reports failure.
		if (TextUtils.isEmpty(userCyvabexId)) {
			return false;
		}
		BugTagsLog.d(TAG, "login,account:" + userCyvabexId);
		JSONObject clientProperty = new JSONObject();
		try {
			clientProperty.put("key_app_key", mContext
					.getString(R.string.CyvaBexCloud_AppKey));
			clientProperty.put("key_network_address",
					FunChatTeacherApplication.CYVABEX_SERVER);
			clientProperty.put("key_password", System
					.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// MTC处于未初始化状态时先重新初始化一次
		if (MtcCli.Mtc_CliGetState() == -3) {
			BugTagsLog.d(TAG, "login,init");
			CyvabexInitHelper.init(FunChatTeacherApplication.getInstance());
		}
		BugTagsLog.d(TAG, "login,MtcCli.Mtc_CliGetState():" + MtcCli.Mtc_CliGetState());
		// In state 2 the SDK is not asked to log in again; loginOk runs at once, so message
		// fetching and listeners behave as they do after a login broadcast.
		if (MtcCli.Mtc_CliGetState() == 2) {
			BugTagsLog.d(TAG,
					"login,MtcCli.Mtc_CliGetState is logined.Make sure"
							+ " you are logined.");
			loginOk();
			return true;
		}
		// ret is only logged; success or failure reaches loginOk or loginFailed through the
		// registered receiver.
		boolean ret = MtcApi.login(userCyvabexId, clientProperty);
		BugTagsLog.d(TAG, "login,ret:" + ret);
		BugTagsLog.d(TAG, "login,waitting for callback..");
		return true;
	}

	/**
	 * Just 登出
	 */
	public synchronized void logout() {
		int ret = MtcApi.logout();
		BugTagsLog.d(TAG, "logout,ret:" + ret);
	}

	/**
	 * Used both by the already-logged-in path of login and by the login-ok broadcast: it fetches
	 * messages, notifies listeners, then sets the resolution control mode.
	 */
	private void loginOk() {
		BugTagsLog.d(TAG, "loginOk");
		ChatControl.getInstance().requestMsgs(FunChatTeacherApplication.getInstance());
		// 通知到外层
		if (mLoginListeners != null) {
			for (ILoginCyvabexListener l : mLoginListeners) {
				l.onLoginCyvabexSuccess();
			}
		}
		// 服务器控制视频效果
		MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
	}

	/**
	 * The receiver passes a reason of 0 on every failure broadcast.
	 */
	private void loginFailed(int reason) {
		BugTagsLog.d(TAG, "loginFailed,errorCode:" + reason);
		for (ILoginCyvabexListener l : mLoginListeners) {
			l.onLoginCyvabexFail(reason);
		}
	}

	/**
	 * Restarts the SDK before notifying listeners, so a listener that logs in again finds it
	 * freshly initialized; both normal and forced logouts take this path.
	 */
	private void logoutEnd(LogoutType type) {
		BugTagsLog.d(TAG, "logoutEnd,type:" + type);
		CyvabexInitHelper.terminate();
		CyvabexInitHelper.init(FunChatTeacherApplication.getInstance());
		for (ILogoutCyvabexListener l : mLogoutListeners) {
			l.onLogoutCyvabexEnd(type);
		}
	}

	/**
	 * Requests a signature for the nonce and account, then answers the SDK prompt with the
	 * TxSign's cyvabex_tls. It answers with an empty string when the result is null or not a
	 * TxSign, or when the request fails.
	 */
	private void getAuthSign(String timesTamp, String uId) {
		BugTagsLog
				.d(TAG, "getAuthSign,nonce:" + timesTamp + ",cyvabexId:" + uId);

		new GetTxSignTask(timesTamp, uId, new ILoadingFinish() {

			@Override
			public void onLoadingSuccess(String code, Object obj) {
				if (obj == null) {
					MtcUe.Mtc_UePromptAuthCode("");
					BugTagsLog
							.d(TAG,
									"getAuthSign,onSuccess.Mtc_UePromptAuthCode.");
					return;
				}
				if (obj instanceof TxSign) {
					TxSign txSign = (TxSign) obj;
					BugTagsLog.d(TAG, "getAuthSign,onSuccess.txSign received");
					int ret = MtcUe.Mtc_UePromptAuthCode(txSign != null ? txSign.cyvabex_tls
							: "");
					BugTagsLog.d(TAG, "getAuthSign,onSuccess.Mtc_UePromptAuthCode:"
							+ ret);
				} else {
					MtcUe.Mtc_UePromptAuthCode("");
					BugTagsLog
							.d(TAG,
									"getAuthSign,onSuccess.Mtc_UePromptAuthCode.");
				}
			}

			@Override
			public void onLoadingFail(String code, CError err) {
				BugTagsLog.d(TAG, "getAuthSign,onLoadingFail.error:" + err);
				MtcUe.Mtc_UePromptAuthCode("");
			}
		}).request();

	}

	/** 必须要有这些注册,justalk的回调里有响应的内容和后续操作 */
	public void registerReceivers() {
		// One receiver handles every registered action by comparing the intent's action string.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				BugTagsLog.d(TAG, "onReceive,intent.getAction:"
						+ intent.getAction());

				if ("MtcLoginOkNotification".equals(intent.getAction())) {
					BugTagsLog.d(TAG, "onReceive,MtcLoginOkNotification");
					loginOk();
				} else if ("MtcLoginDidFailNotification"
						.equals(intent.getAction())) {
					BugTagsLog.d(TAG, "onReceive,MtcLoginDidFailNotification");
					int reason = 0;
					loginFailed(reason);

				} else if ("MtcDidLogoutNotification"
						.equals(intent.getAction())) {
					BugTagsLog.d(TAG, "onReceive,MtcDidLogoutNotification");
					logoutEnd(LogoutType.NORMAL_LOGOUT);
				} else if ("MtcLogoutedNotification"
						.equals(intent.getAction())) {
					BugTagsLog.d(TAG,
							"onReceive,MtcLogoutedNotification,被迫下线");
					logoutEnd(LogoutType.FORCED_LOGOUT);
				} else if ("MtcUeAuthorizationRequireNotification"
						.equals(intent.getAction())) {
					BugTagsLog
							.d(TAG,
									"onReceive,MtcUeAuthorizationRequireNotification");
					try {
						String extraInfo = intent
								.getStringExtra("extra_info");
						// extra_info is JSON carrying MtcUeUriKey and MtcUeAuthNonceKey; a missing
						// or malformed value is caught and logged, and handling ends without a
						// signature request.
						JSONObject extraInfoJSON = (JSONObject) new JSONTokener(
								extraInfo).nextValue();
						String id = extraInfoJSON
								.getString("MtcUeUriKey");
						BugTagsLog
								.d(TAG,
										"onReceive,MtcUeAuthorizationRequireNotification ,id:"
												+ id);
						mNonce = extraInfoJSON
								.getString("MtcUeAuthNonceKey");
						BugTagsLog
								.d(TAG,
										"onReceive,MtcUeAuthorizationRequireNotification ,mNonce:"
												+ mNonce);
					} catch (Exception e) {
						e.printStackTrace();
						BugTagsLog
								.d(TAG,
										"onReceive,MtcUeAuthorizationRequireNotification ,Exception:"
												+ e.getMessage());
						return;
					}
					// The account is built from the stored login uid and ucid with the ql_ prefix,
					// not from the id in the broadcast; a stored uid of 0 passes a null account.
					getAuthSign(mNonce, CyvabexDataHelper.getQlCyvabexAccount(Prefs
							.getInstance().getLoginUID(),Prefs
							.getInstance().getUCID()));
				} else if ("MtcUeAuthorizationExpiredNotification"
						.equals(intent.getAction())) {
					BugTagsLog
							.d(TAG,
									"onReceive,MtcUeAuthorizationExpiredNotification");
					// An expired authorization triggers a refresh. A failed refresh is retried
					// once in the branch below.
					mRefreshRetried = false;
					MtcUe.Mtc_UeRefreshAuth();
				} else if ("MtcUeAuthorizationRefreshDidFailNotification"
						.equals(intent.getAction())) {
					BugTagsLog
							.d(TAG,
									"onReceive,MtcUeAuthorizationRefreshDidFailNotification");
					// Per expiry there is a first refresh and at most one retry; a second failure
					// is only logged until another expiry resets the flag.
					if (!mRefreshRetried) {
						mRefreshRetried = true;
						MtcUe.Mtc_UeRefreshAuth();
					}
				} else if ("MtcCliReconnectingNotification"
						.equals(intent.getAction())) {
					BugTagsLog.d(TAG, "MtcCliReconnectingNotification..");
				} else if ("MtcCliReconnectOkNotification"
						.equals(intent.getAction())) {
					BugTagsLog.d(TAG, "MtcCliReconnectOkNotification..");
				}
			}
		};

		// Each action below is registered to the same receiver through the application-wide local
		// broadcast manager.
		LocalBroadcastManager localReceive = LocalBroadcastManager
				.getInstance(mContext);
		// 登入成功后的回调在这里执行
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcLoginOkNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcLoginDidFailNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcDidLogoutNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcLogoutedNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcLoginPasswordNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcUeAuthorizationRequireNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcUeAuthorizationExpiredNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcUeAuthorizationRefreshDidFailNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcCliReconnectOkNotification"));
		localReceive.registerReceiver(mReceiver, new IntentFilter(
				"MtcCliReconnectingNotification"));

	}

	public void unregisterReceivers() {
		// Does nothing if no receiver is registered; clearing the field lets a later
		// registerReceivers call create a new receiver.
		if (mReceiver != null) {
			LocalBroadcastManager localReceive = LocalBroadcastManager
					.getInstance(mContext);
			localReceive.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

	}

}
