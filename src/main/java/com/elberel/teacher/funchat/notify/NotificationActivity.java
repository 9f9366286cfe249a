/*
 * Notification hub screen. It shows an advert image, a badge with the unread count for the MSG
 * type, and two entries that open Notify_MSGActivity filtered by type. After onCreate it requests
 * the latest activity, and this class, as the ILoadingFinish, loads the returned image into the
 * advert view. The badge is redrawn from Prefs on every resume and on each NOTIFY_RECEIVED
 * broadcast, through a receiver kept from onCreate to onDestroy.
 */
package com.elberel.teacher.funchat.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ActivityBean;
import com.elberel.teacher.funchat.net.task.LastActivityTask;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.NumberIndicatorsView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 通知页面
 */
@ContentView(R.layout.activity_notification)
public class NotificationActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish,
		Handler.Callback, BroadCastReceiverUtil.OnReceiveBroadcast {

	private static final String TAG = NotificationActivity.class
			.getSimpleName();

	@ViewInject(R.id.ll_msg_nice)
	private LinearLayout llNiceTalk;
	@ViewInject(R.id.iv_ad)
	private ImageView ivAD;

	@ViewInject(R.id.niv_nice_count)
	private NumberIndicatorsView nivNiceCount;
	
	private Handler handler;
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Factory for the launch intent; no extras are needed.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, NotificationActivity.class);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		initBroadCastReceiver();
		initActionBar();

		handler = new Handler(this);
		// The Handler is created on the main thread, so the posted request runs on the main looper
		// only after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				new LastActivityTask(NotificationActivity.this).request();
			}
		});
	}

	private void init() {
		nivNiceCount.setStyle(1);
	}

	private void initBroadCastReceiver() {
		String[] actions = { "com.elberel.teacher.funchat.NOTIFY_RECEIVED" };
		mBroadcastReceiver = BroadCastReceiverUtil
				.registerBroadcastReceiver(this, actions, this);
	}

	private void initActionBar() {
		new ActionBarViewHelper(this, getSupportActionBar(), this,
				R.string.notifications, R.drawable.back_selector, 0, 0, 0)
				.show();
	}

	private void resumeUnReadCount() {
		int	count = Prefs.getInstance().getUnReadCount(
				NotifyType.MSG.getType());
		// INVISIBLE rather than GONE keeps the badge's layout space. For example, a count of 3
		// instead shows "3" and makes the badge visible.
		if(count == 0) {//如果是0 则不显示
			nivNiceCount.setVisibility(View.INVISIBLE);
		} else {
			nivNiceCount.setNum(count);
			if(nivNiceCount.getVisibility() == View.INVISIBLE) {
				nivNiceCount.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeUnReadCount();
	}

	@OnClick(R.id.iv_ad)
	private void onADClick(ImageView ivAD) {
		// The IMAGE unread count is cleared before the list opens. The target screen reads its
		// filter from the "notifyType" extra.
		Prefs.getInstance().clearUnReadMsg(NotifyType.IMAGE.getType());
		Intent intent = new Intent(this, Notify_MSGActivity.class);
		intent.putExtra("notifyType", NotifyType.IMAGE.getType());
		startActivity(intent);
	}
	
	@OnClick(R.id.ll_msg_nice)
	private void onMsgClick(LinearLayout llMsg) {
		// Same flow for the MSG type. When the user comes back, onResume redraws the badge from
		// Prefs.
		Prefs.getInstance().clearUnReadMsg(NotifyType.MSG.getType());
		Intent intent = new Intent(this, Notify_MSGActivity.class);
		intent.putExtra("notifyType", NotifyType.MSG.getType());
		startActivity(intent);
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onLoadingSuccess(String tag, Object result) {
		// A null result, or a result of any type other than ActivityBean, is ignored and the
		// advert view is left as it is.
		if (result == null) {
			return;
		}

		if(!(result instanceof ActivityBean)) {
			return;
		}
		ActivityBean bean = (ActivityBean) result;
		if(bean == null)  return;

		// The bean's content field is used as the image URI. The listener does nothing, so a
		// failed load leaves the view unchanged.
		ImageLoader.getInstance().displayImage(bean.content, ivAD, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
	}

	@Override
	public void onLoadingFail(String tag, CError error) {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves messages to Handler's own handling; the handler is only used for
		// post.
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.elberel.teacher.funchat.NOTIFY_RECEIVED")) {
			resumeUnReadCount();
		}
	}
	
	@Override
	protected void onDestroy() {
		BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity,
				mBroadcastReceiver);
		super.onDestroy();
	}
}
