/*
 * Lists the logged-in user's message groups from the local database, ten per page, and lets the
 * user pick one to hand back to the host activity. onCreateView builds the adapter and a
 * pull-to-refresh list helper, whose IHepler callback loadData reads each page on a background
 * thread and posts success or failure back on the UI thread. loadFirstTime must only be called
 * after onCreateView, because the helper is created there. Tapping a row converts its group into a
 * ChatHistoryItem, sets it as the activity result with type 2, and finishes the activity.
 */
package com.elberel.teacher.funchat.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.message.MessageGroup;
import com.elberel.teacher.funchat.message.MessageGroupAdapter;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.LinkedList;
import java.util.List;

public class MsgHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "ChatHistoryFragment";

	/**
	 * Created in onCreateView and null before then, which getPageCount guards against.
	 */
	private PullToRefreshListViewLayoutHelper<MessageGroup> msgGroupHelper;
	private MessageGroupAdapter msgGroupAdapter;
	
	private static final int PER_NUM = 10;//一页加载数据的条数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater	.inflate(R.layout.fragment_chathistory, container,false);
		LinearLayout container_LinearLayout = (LinearLayout) v.findViewById(R.id.container);
		msgGroupAdapter = new MessageGroupAdapter(getActivity());
		msgGroupAdapter.setShowUnReadCount(false);//查看历史记录不显示未读数量
		msgGroupHelper = new PullToRefreshListViewLayoutHelper<MessageGroup>(getActivity(), msgGroupAdapter, msgGroupIHelper);
		msgGroupHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.chatlog_no_item), R.drawable.no_review);
		msgGroupHelper.setIsShowNothingView(true);
		// Pull gestures are turned off at both ends of the list.
		msgGroupHelper.setMode(PullToRefreshBase.Mode.DISABLED);
		msgGroupHelper.setItemClickListener(this);
		container_LinearLayout.addView(msgGroupHelper.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	/**
	 * Starts loading page 1; msgGroupHelper must already exist, so call this only after
	 * onCreateView.
	 */
	public void loadFirstTime() {
		msgGroupHelper.loadingFirstTime();
	}
	
	/**
	 * Reports the helper's current page, or 1 when the view has not been created yet.
	 */
	public int getPageCount() {
		if (msgGroupHelper != null) {
			return msgGroupHelper.getPage();
		}
		return 1;
	}
	
	/**
	 * Supplies pages to the helper; the page size comes from PER_NUM, not the size argument.
	 */
	private PullToRefreshListViewLayoutHelper.IHepler<MessageGroup> msgGroupIHelper = new PullToRefreshListViewLayoutHelper.IHepler<MessageGroup>() {

		public void loadData(final ILoadingFinish loadFinish, final int page, int size) {
			// Database reads run off the UI thread, and results reach loadFinish only through
			// runOnUiThread.
			new Thread(new Runnable() {

						public void run() {

							try {
								final LoadByPage<Object, MessageGroup> byPage = new LoadByPage<Object, MessageGroup>();
								int msgGroupsNum = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUserMsgGroupNum(Prefs.getInstance().getLoginUID());
								byPage.page = page;
								// Ceiling division: 23 groups gives 23/10 = 2 plus 1 for the
								// remainder, so 3 pages; exactly 20 gives 2.
								byPage.pages = msgGroupsNum / PER_NUM + (msgGroupsNum % PER_NUM > 0 ? 1 : 0);
								
								AppLog.d(TAG, "loadData..page:" + page);
								AppLog.d(TAG, "loadData..num:" + msgGroupsNum);
								
								List<MessageGroupDb> messageGroupDbs = null;
								List<MessageGroup> list = new LinkedList<MessageGroup>();
								if (page == 1) {// 第一次加载
									messageGroupDbs = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getRecentUserMsgGroupList(Prefs.getInstance().getLoginUID(), PER_NUM);
									AppLog.d(TAG, "loadData..messageGroupDbs:" + messageGroupDbs);
									if(messageGroupDbs != null && !messageGroupDbs.isEmpty()){
										for(MessageGroupDb messageGroupDb : messageGroupDbs){
											// Each first-page group carries its unread count,
											// fetched per group by uid, peer app type and peer
											// uid.
											int count = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUnreadUserMsgCount(
													messageGroupDb.getUid(), messageGroupDb.getPeerAppType(), messageGroupDb.getPeerUid());
											list.add(new MessageGroup(messageGroupDb, count));
										}
									}
									
								} else {// 后续页加载，从已加载的最早时间继续
									List<MessageGroup> allList = msgGroupAdapter.getDatas();
									AppLog.d(TAG, "loadData..allList:" + allList);
									long minTime = 0;
									if (allList != null && allList.size() > 0) {
										// The adapter's last row supplies the time the next query
										// continues from; with no rows minTime stays 0.
										minTime = allList.get(allList.size() - 1).getMessageGroupDb().getRecentMsgTime();
									}
									AppLog.d(TAG, "loadData..minTime:" + minTime);
									messageGroupDbs = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUserMsgGroupList(Prefs.getInstance().getLoginUID(), PER_NUM, minTime);
									AppLog.d(TAG, "loadData..moreMsgGroupDbs:" + messageGroupDbs);
									if(messageGroupDbs != null && !messageGroupDbs.isEmpty()){
										for(MessageGroupDb messageGroupDb : messageGroupDbs){
											// Later pages are built without an unread count.
											list.add(new MessageGroup(messageGroupDb));
										}
									}
									
								}
								byPage.data.addAll(list);

								final Activity activity = getActivity();
								// If the fragment has been detached, the page is dropped and
								// loadFinish is never called.
								if (activity == null) {
									return;
								}
								activity.runOnUiThread(new Runnable() {
									public void run() {
										loadFinish.onLoadingSuccess(TAG, byPage);
									}
								});
							} catch (Exception e) {
								final Activity activity = getActivity();
								if (activity == null) {
									return;
								}
								activity.runOnUiThread(new Runnable() {
									public void run() {
										loadFinish
												.onLoadingFail(
														TAG,
														new CError(
																12,
																activity.getString(R.string.load_failed)));
									}
								});
							}
						}
					}).start();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppLog.d(TAG, "onItemClick .. in .. ");
		// listView加载数据是从1开始的，故有偏移量
		final int offset = position > 0 ? position - 1 : position;
		// For example, position 3 reads adapter item 2; position 0 also reads item 0.
		MessageGroupDb messageGroupDb = msgGroupAdapter.getItem(offset).getMessageGroupDb();
		
		Intent intent = new Intent();
		intent.putExtra("type", 2);// 用户消息分类
		intent.putExtra("ChatHistoryItem",msgDb2ChatItem(messageGroupDb));
		
		// The caller that started this activity for a result receives the chosen item and type 2.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
	
	/**
	 * Copies the group's peer uid, latest message text, image, title and time into a
	 * ChatHistoryItem, then looks up the latest message to set peerId.
	 */
	private ChatHistoryItem msgDb2ChatItem(MessageGroupDb dbItem) {
		ChatHistoryItem result = new ChatHistoryItem();
		result.isMsgChat = true;
		result.id = dbItem.getPeerUid();
		result.lastMsg = dbItem.getRecentMsgContent();
		result.avatar = dbItem.getRecentMsgImg();
		result.nickname = dbItem.getTitle();
		result.create_time = dbItem.getRecentMsgTime();
		MessageDb messageDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getMessageDb(dbItem.getRecentMsgId());
		if (messageDb != null) {
			// peerId is the other party: the recipient when the user sent the message, otherwise
			// the sender; if the message is missing, peerId stays unset.
			result.setPeerId(messageDb.isSendMsg() ? messageDb.getToId() : messageDb.getFromId());
		}
		
		AppLog.d(TAG, "result.peerId == " + result.getPeerId());
		AppLog.d(TAG, "msgItem.toString == " + dbItem.toString());
		return result;
	}
	

}
