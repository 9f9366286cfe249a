/*
 * Builds the conversation list with a pull-to-refresh helper. The helper's loader reads the groups
 * on a worker thread and hands them back on the UI thread. reload asks the helper to refresh, and
 * it runs when the screen resumes, when a chat callback comes from ChatControl, and when any of
 * the registered broadcast actions arrives. Both registrations are made in onCreate and undone in
 * onDestroy. Clicks pick a screen by the group's peer uid, and a chat that returns a group id has
 * that group deleted before the list is read again.
 */
package com.elberel.teacher.funchat.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.chat.intf.IChatMsgGroupListener;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.IUserMsgGroupDbHelper;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.notify.Appointment_MSGActivity;
import com.elberel.teacher.funchat.notify.Notify_MSGActivity;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表: the chats with students, the appointment assistant and the system notices, read from the
 * local database with their unread counts, newest first. A chat opens ChatActivity, the system
 * notices open the notification screen and the assistant opens its notices. The list is read again
 * when the screen comes back and whenever a message or notice arrives.
 */
@ContentView(R.layout.activity_message_group)
public class MessageGroupActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick,
        AdapterView.OnItemClickListener, IChatMsgGroupListener, BroadCastReceiverUtil.OnReceiveBroadcast {

    /**
     * Also passed as the first argument to the load callbacks.
     */
    private static final String TAG = "MessageGroupActivity";

    /**
     * Marks the results from ChatActivity that onActivityResult acts on.
     */
    private static final int REQUEST_TO_CHAT = 1;

    /** The peer uids of the system notices group and of the appointment assistant group. */
    private static final int PEER_SYSTEM = -1;
    private static final int PEER_APPOINTMENT = -2;

    @ViewInject(R.id.container)
    private LinearLayout llContainer;

    private MessageGroupAdapter mAdapter;
    private PullToRefreshListViewLayoutHelper<MessageGroup> mHelper;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * The first onResume follows onCreate, which has already started the first load, so only later
     * resumes reload.
     */
    private boolean mFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initListView();

        // Registered for the activity's whole life, so chat callbacks reload the list even while
        // the activity is in the background.
        ChatControl.getInstance().registerChatMsgGroupCallback(this);
        // Any of these four actions calls onReceive, which reloads without reading the intent.
        mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this, new String[]{
                "com.elberel.teacher.funchat.NOTIFY_RECEIVED", "com.elberel.teacher.funchat.APPOINTMENT_RECEIVED",
                "com.elberel.teacher.funchat.NOTIFY_UPDATE_RECEIVED",
                "com.elberel.teacher.funchat.update.userMsg.unreadNum"}, this);
    }

    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.message_group_title,
                R.drawable.back_selector, 0, 0, 0).show();
    }

    private void initListView() {
        mAdapter = new MessageGroupAdapter(this);
        mAdapter.setShowUnReadCount(true);
        mHelper = new PullToRefreshListViewLayoutHelper<MessageGroup>(this, mAdapter, mIHelper);
        mHelper.setNoMessageAndIcoDrawableResid(getString(R.string.message_group_no_item), R.drawable.no_review);
        mHelper.setItemClickListener(this);
        llContainer.addView(mHelper.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts the first load through mIHelper.loadData.
        mHelper.loadingFirstTime();
    }

    /**
     * All groups come in one page. The database is read on a worker thread, and the result is handed
     * back on the UI thread.
     */
    private PullToRefreshListViewLayoutHelper.IHepler<MessageGroup> mIHelper = new PullToRefreshListViewLayoutHelper.IHepler<MessageGroup>() {

        @Override
        public void loadData(final ILoadingFinish loadFinish, int page, int count) {
            // Each load starts its own thread, so a reload during a load runs a second, separate
            // read.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final LoadByPage<Object, MessageGroup> byPage = new LoadByPage<Object, MessageGroup>();
                        // Page 1 of 1 marks the result as one complete page; the page and count
                        // arguments are not read.
                        byPage.page = 1;
                        byPage.pages = 1;
                        byPage.data.addAll(loadGroups());
                        // The helper and adapter are touched only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFinish.onLoadingSuccess(TAG, byPage);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while reading the database becomes a load failure with
                        // code 12 and the load_failed text, rather than ending the thread.
                        AppLog.e(TAG, "loadData failed: " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFinish.onLoadingFail(TAG, new CError(12, getString(R.string.load_failed)));
                            }
                        });
                    }
                }
            }).start();
        }
    };

    /**
     * The system notices count as unread as the notices themselves do (Prefs); the chats and the
     * assistant count their unread messages in the database.
     */
    private List<MessageGroup> loadGroups() {
        // Every query below is limited to the logged-in user's uid.
        int uid = Prefs.getInstance().getLoginUID();
        List<MessageGroup> groups = new ArrayList<MessageGroup>();

        MessageGroupDb sysGroup = DataBaseHelperManager.getInstance().getSysMsgDbHelper().getSysMsgGroupDb(uid, PEER_SYSTEM);
        // The system group is listed only when its row exists for this user.
        if (sysGroup != null) {
            // Its count comes from Prefs under the NotifyType.ALL type, not from the database.
            groups.add(new MessageGroup(sysGroup, Prefs.getInstance().getUnReadCount(NotifyType.ALL.getType())));
        }

        IUserMsgGroupDbHelper helper = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper();
        // The limit is the user's own group count, so every group of this user is returned.
        List<MessageGroupDb> userGroups = helper.getRecentUserMsgGroupList(uid, helper.getUserMsgGroupNum(uid));
        if (userGroups != null) {
            for (MessageGroupDb group : userGroups) {
                // Unread messages are counted per group by owner uid, peer app type and peer uid.
                groups.add(new MessageGroup(group,
                        helper.getUnreadUserMsgCount(group.getUid(), group.getPeerAppType(), group.getPeerUid())));
            }
        }

        Collections.sort(groups, new Comparator<MessageGroup>() {
            @Override
            public int compare(MessageGroup lhs, MessageGroup rhs) {
                long l = lhs.getMessageGroupDb().getRecentMsgTime();
                long r = rhs.getMessageGroupDb().getRecentMsgTime();
                // Newest first: a group at time 200 sorts before one at 100, and equal times keep
                // their order because Collections.sort is stable.
                return l < r ? 1 : (l > r ? -1 : 0);
            }
        });
        return groups;
    }

    private void reload() {
        // Posting to the UI thread lets reload be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, no refresh is started.
                if (!isFinishing()) {
                    mHelper.refresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load runs from onCreate; on coming back the unread counts may have changed.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            reload();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header rows.
        position = position - mHelper.getListView().getHeaderViewsCount();
        MessageGroup messageGroup = mAdapter.getItem(position);
        // A position that maps to no group does nothing.
        if (messageGroup == null) {
            return;
        }
        MessageGroupDb group = messageGroup.getMessageGroupDb();
        // The two reserved peer uids open their own screens; any other uid opens a chat with that
        // peer.
        if (group.getPeerUid() == PEER_SYSTEM) {
            // This intent opens the notification screen, which leads on to the notices.
            startActivity(Notify_MSGActivity.createIntent(this));
        } else if (group.getPeerUid() == PEER_APPOINTMENT) {
            startActivity(new Intent(this, Appointment_MSGActivity.class));
        } else {
            // ChatActivity finds the peer's call id and ucid from the latest message itself.
            startActivityForResult(ChatActivity.createIntent(this, group.getPeerUid(), null, group.getTitle(),
                    group.getRecentMsgImg(), group.getPeerAppType(), 0), REQUEST_TO_CHAT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A blocked student's chat comes back with its group id, and leaves the list.
        if (requestCode == REQUEST_TO_CHAT && resultCode == RESULT_OK && data != null) {
            String groupId = data.getStringExtra(ChatActivity.KEY_ID);
            if (!TextUtils.isEmpty(groupId)) {
                // Only the row is deleted here; the list changes on the reload that onResume runs
                // when this activity comes back.
                DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().deleteUserMsgGroup(groupId);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        reload();
    }

    @Override
    public void onTextReceive(boolean ack, MessageGroupDb message, int pos) {
        // Every chat callback only reloads; the message, ack flag and position are not used.
        reload();
    }

    @Override
    public void onFileReceive(boolean ack, MessageGroupDb msg, int pos) {
        reload();
    }

    @Override
    public void onVideoCallReceive(boolean ack, MessageGroupDb msg, int pos) {
        reload();
    }

    @Override
    public void onInfoReceive(boolean ack, MessageGroupDb msg, int pos) {
        reload();
    }

    @Override
    public void onEditTextReceive(boolean ack, MessageGroupDb msg, int pos) {
        reload();
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so no callback or broadcast reaches a
        // destroyed activity.
        ChatControl.getInstance().unRegisterChatMsgGroupCallback(this);
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity, mBroadcastReceiver);
        super.onDestroy();
    }
}
