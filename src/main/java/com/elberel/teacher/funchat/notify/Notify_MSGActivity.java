package com.elberel.teacher.funchat.notify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.elberel.teacher.funchat.net.task.GetNotifyTask;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notification_msg)
public class Notify_MSGActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, BroadCastReceiverUtil.OnReceiveBroadcast {

	/**
	 * Static so getStaticNotifyType() can report the type of the most recently created screen
	 * without an instance; reset on every onCreate.
	 */
	public static final String TAG = "Notify_MSGActivity";
	@ViewInject(R.id.ll_container)
	private LinearLayout llContainer;

	private BroadcastReceiver mBroadcastReceiver;

	private PullToRefreshListViewLayoutHelper<NotifyMSG> msgHelper;
	private NotifyMSGAdapter msgAdapter;
	
	public static int staticType = NotifyType.ALL.getType();
	
	private PullToRefreshListViewLayoutHelper.IHepler<NotifyMSG> msgIHelper = new PullToRefreshListViewLayoutHelper.IHepler<NotifyMSG>() {
		
		@Override
		public void loadData(ILoadingFinish loadingFinish, int pageOffset, int page_size) {
			new GetNotifyTask(loadingFinish, pageOffset, page_size, getNotifyType(), 0).request();
		}
	};
	
	/**
	 * Builds an intent for NotificationActivity, not for this class.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, NotificationActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the list is built so the static value matches the type this screen
		// loads.
		staticType = getNotifyType();
		clearNotifyNum();
		cancelNotify();
		
		initActionBar();
		initListView();
		
		initBroadCastReceiver();
	} // end of onCreate
	
	/**
	 * The "notifyType" extra holds a NotifyType int; when it is absent the screen falls back to
	 * ALL (0).
	 */
	private int getNotifyType(){
		return getIntent().getIntExtra("notifyType", NotifyType.ALL.getType());
	}
	
	public static int getStaticNotifyType(){
		return staticType;
	}

	/**
	 * Removes any status-bar notification still showing under id 257 once the user opens this
	 * screen.
	 */
	private void cancelNotify(){
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
		//这里用id来区别不同的Notification
		manager.cancel(257);
	}
	
	/**
	 * Clears only the MSG unread count here; onResume clears the ALL count each time the screen
	 * returns to the foreground.
	 */
	private void clearNotifyNum(){
		Prefs.getInstance().clearUnReadMsg(NotifyType.MSG.getType());
	}
	
	/**
	 * Only IMAGE gets its own title; MSG and every other type share the default.
	 */
	private int getCurrentTitle(){
		if(getNotifyType() == NotifyType.MSG.getType()){
			return R.string.nicetalk_team_up;
		} else if(getNotifyType() == NotifyType.IMAGE.getType()){
			return R.string.news;
		}
		return R.string.nicetalk_team_up;
	}
	
	private void initActionBar() {
		new ActionBarViewHelper(Notify_MSGActivity.this,
				getSupportActionBar(), this, getCurrentTitle(), R.drawable.back_selector, 0, 0,
				0).show();
	}

	private void initListView() {
		msgAdapter = new NotifyMSGAdapter(this, getNotifyType());

		msgHelper = new PullToRefreshListViewLayoutHelper<NotifyMSG>(this, msgAdapter, msgIHelper);

		msgHelper.loadingFirstTime();

		msgHelper.getListView().setDivider(null);
		msgHelper.getListView().setVerticalScrollBarEnabled(false);
		msgHelper.getListView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.notify_text_padding_left));
		int nodata_text = R.string.notification_no_item;
		if (getNotifyType() == NotifyType.IMAGE.getType()) {
			nodata_text = R.string.no_news;			
		}
		
		msgHelper.setNoMessageAndIcoDrawableResid(getResources().getString(nodata_text), R.drawable.no_review);
		llContainer.addView(msgHelper.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		msgHelper.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count header rows, so subtract them to get the adapter index.
				position = position - msgHelper.getListView().getHeaderViewsCount();
				NotifyMSG msg = msgAdapter.getItem(position);
				// content_type 2 is a rich message that opens a web page
				if (null != msg && msg.content_type == 2) {
					Notify_MSGActivity.this.startActivity(WebViewActivity.createIntent(
							Notify_MSGActivity.this, msg.url, R.string.nicetalk_team_up));
				}
				
			}
		});

	}

	/**
	 * Must be paired with the unregister in onDestroy, or the receiver outlives the activity.
	 */
	private void initBroadCastReceiver(){
		mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this,new String[]{"com.elberel.teacher.funchat.NOTIFY_RECEIVED"}, this);
	}
	
	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Prefs.getInstance().clearUnReadMsg(NotifyType.ALL.getType());
	}

	@Override
	protected void onDestroy() {
		BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity, mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		AppLog.d(TAG, "onReceive .. in .. 真的是 ... ");
		// The receiver is registered for this action only, so this check just guards against other
		// actions.
		if (intent.getAction().equals("com.elberel.teacher.funchat.NOTIFY_RECEIVED")) {
			// A new push arrives while the screen is open, so its unread count is cleared at once
			// instead of accumulating.
			Prefs.getInstance().clearUnReadMsg(getNotifyType());
			NotifyMSG msg = new NotifyMSG();
			msg.content = intent.getStringExtra("content");
			// A missing contentType is treated as 1; pic and url are read only for type 2.
			msg.content_type = intent.getIntExtra("contentType", 1);
			if (msg.content_type == 2) {
				msg.pic = intent.getStringExtra("pic");
				msg.url = intent.getStringExtra("url");
			}
			
			// A missing createTime falls back to the time of receipt.
			msg.create_time = intent.getLongExtra("createTime", System.currentTimeMillis());
			// Inserting at index 0 keeps the newest message at the top, which onStop relies on.
			msgAdapter.add(msg, 0); 
		}
	}
	
	private void sendNotifyBroadcast(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.NOTIFY_UPDATE_RECEIVED", bundle);
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// With an empty list there is no newest message to summarise, so nothing is saved or
    	// broadcast.
    	if (msgAdapter.getCount() == 0) {
        	return;
        }
    	
    	DataBaseHelperManager.getInstance().getSysMsgDbHelper().getSysMsgGroupDb(Prefs.getInstance().getLoginUID(), -1);
        // Item 0 is the newest message, because both loading and onReceive place it first.
        NotifyMSG msg = msgAdapter.getItem(0);
        
        String notify_content = msg.content;
        // For type 2 messages the title stands in for the summary text instead of the body.
        if (msg.content_type == 2) {
			notify_content = msg.title;
        }
        // Saves the newest message as the summary row of system-message group 9, using its
        // original create time.
        MessageDb db = MessageDbFactory.createFromSystemTextMessageDb(Prefs.getInstance().getLoginUID(), 9, msg.create_time, notify_content);
        DataBaseHelperManager.getInstance().getSysMsgDbHelper().saveOrUpdateSysMsgGroup(db);
        
        // Tells listeners that group 9 has changed, after the database write has been made.
        sendNotifyBroadcast(9);
    }

}
