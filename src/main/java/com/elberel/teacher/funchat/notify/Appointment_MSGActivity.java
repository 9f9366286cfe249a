/*
 * Shows appointment-assistant notifications in a pull-to-refresh list. On create it clears the
 * unread appointment count, cancels the status-bar notification and builds the list, whose helper
 * fetches each page through GetNotifyTask. A receiver for the APPOINTMENT_RECEIVED broadcast lives
 * from onCreate to onDestroy and puts each incoming message at the top of the adapter. The same
 * notifyType extra selects both the adapter's mode and the type of the server query.
 */
package com.elberel.teacher.funchat.notify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.elberel.teacher.funchat.net.task.GetNotifyTask;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 约课小助手通知
 */
@ContentView(R.layout.activity_notification_msg)
public class Appointment_MSGActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick,
		BroadCastReceiverUtil.OnReceiveBroadcast {

	public static final String TAG = Appointment_MSGActivity.class
			.getSimpleName();

	private PullToRefreshListViewLayoutHelper<NotifyMSG> msgHelper;
	private NotifyMSGAdapter msgAdapter;

	@ViewInject(R.id.ll_container)
	private LinearLayout llContainer;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * The list helper calls this with an offset and a length for each page; GetNotifyTask reports
	 * the page back through the helper's own loadingFinish.
	 */
	private PullToRefreshListViewLayoutHelper.IHepler<NotifyMSG> msgIHelper = new PullToRefreshListViewLayoutHelper.IHepler<NotifyMSG>() {

		@Override
		public void loadData(ILoadingFinish loadingFinish, int offset,
				int length) {
			new GetNotifyTask(loadingFinish, offset, length,
					getNotifyType(), 1).request();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The unread count is cleared and the notification removed before the list loads, so
		// opening the screen counts as reading.
		clearNotifyNum();
		cancelNotify();

		initActionBar();
		initListView();
		initBroadCastReceiver();
	}

	private int getNotifyType() {
		// If the extra is missing, the screen falls back to NotifyType.ALL.
		return getIntent().getIntExtra("notifyType",
				NotifyType.ALL.getType());
	}

	private void cancelNotify() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.cancel removes only the notification posted under this exact id.
		mNotificationManager.cancel(258);
	}

	private void clearNotifyNum() {
		Prefs.getInstance().clearUnReadAppointment();
	}

	private void initActionBar() {
		new ActionBarViewHelper(this, getSupportActionBar(), this,
				getString(R.string.appointment_assistant), R.drawable.back_selector, 0, 0,
				0).show();
	}

	private void initListView() {
		msgAdapter = new NotifyMSGAdapter(this, getNotifyType());
		msgHelper = new PullToRefreshListViewLayoutHelper<NotifyMSG>(this,
				msgAdapter, msgIHelper);
		msgHelper.loadingFirstTime();
		msgHelper.getListView().setDivider(null);
		msgHelper.getListView().setVerticalScrollBarEnabled(false);
		// This call must come after setDivider(null), because setDivider resets the divider
		// height. In this order the list gets a blank gap of this size between rows.
		msgHelper.getListView().setDividerHeight(
				getResources().getDimensionPixelOffset(
						R.dimen.notify_text_padding_left)); // 设置空隙高度

		int resid = R.drawable.no_review;
		
		msgHelper.setNoMessageAndIcoDrawableResid(
				getResources().getString(R.string.notification_no_item), resid);
		llContainer.addView(msgHelper.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initBroadCastReceiver() {
		String[] actions = { "com.elberel.teacher.funchat.APPOINTMENT_RECEIVED" };
		mBroadcastReceiver = BroadCastReceiverUtil
				.registerBroadcastReceiver(this, actions, this);
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is cleared again on each resume, so appointments that arrived while the screen
		// was hidden do not leave a stale badge.
		clearNotifyNum();

		// The database write runs on a plain background thread to keep disk work off the UI
		// thread; nothing waits for it to finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataBaseHelperManager
						.getInstance()
						.getUserMsgDbHelper()
						.setUserMsgReaded(Prefs.getInstance().getLoginUID(), 0,
								-2);
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, which matches its registration in
		// onCreate.
		BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity,
				mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(TAG, "onReceive .. in .. 真的是 ... ");
		// Only the appointment action is handled. Missing extras default to content type 1, which
		// the adapter shows as a text row, and to the current time.
		if (intent.getAction().equals("com.elberel.teacher.funchat.APPOINTMENT_RECEIVED")) {
			clearNotifyNum();

			NotifyMSG bean = new NotifyMSG();

			bean.content = intent.getStringExtra("content");
			bean.content_type = intent.getIntExtra("contentType", 1);
			bean.create_time = intent.getLongExtra("createTime",
					System.currentTimeMillis());

			// Inserting at position 0 puts the newest message at the top without reloading the
			// list.
			msgAdapter.add(bean, 0);
		}
	}
}
