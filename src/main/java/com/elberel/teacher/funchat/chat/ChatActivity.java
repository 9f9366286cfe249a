/*
 * Runs a one-to-one chat screen: it loads a conversation with one peer from the local message
 * database, shows it in a pull-to-refresh list, and sends new text and picture messages through
 * the ChatControl singleton. parseIntent fills the peer fields. initData registers a MsgListener
 * with ChatControl and starts a background load of the newest page plus any saved draft.
 * ChatControl callbacks then update the adapter's models and any visible rows, which are matched
 * by message id. When the peer's CyvabexId is unknown, a send first fetches it from the server.
 * onStop stores the unsent input as a draft, and onNewIntent switches to another peer and reloads.
 */
package com.elberel.teacher.funchat.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.refreshListview.XListView;
import com.welvonor.publicutils.refreshListview.XListView.IXListViewListener;
import com.fz.lib.sensitiveword.SensitiveWordFilter;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.chat.ChatListAdapter.ViewHolderImage;
import com.elberel.teacher.funchat.chat.ChatListAdapter.ViewHolderText;
import com.elberel.teacher.funchat.chat.intf.IChatMsgListener;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.help.ReportActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.entity.UcId;
import com.elberel.teacher.funchat.net.task.GetStuentUcIdTask;
import com.elberel.teacher.funchat.net.task.IsBlockedTask;
import com.elberel.teacher.funchat.net.task.UnBlockTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.utils.MsgImageLoader;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper.OnActionBarButtonClick;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one peer, identified by mPeerUid. The peer fields are filled from the launching
 * intent and can be replaced on onNewIntent. mPeerCyvabexId and mPeerAppType can also be filled in
 * later from stored messages or from a server lookup.
 */
public class ChatActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used with BugTagsLog and AppLog throughout the activity.
     */
    private static final String TAG = "ChatActivity";
    /**
     * Extra key in the result intent set after a successful block; it carries the conversation
     * group id, and it is only added when a group row exists.
     */
    public static final String KEY_ID = "id";

    private XListView mListview;
    private ChatListAdapter mAdapter;
    private Button mMsgSendBtn;
    private ImageView mImgSendIv;
    private EditText mMsgEt;
    /**
     * Rebuilt on every showMoreDialog call; the previous instance is dismissed first.
     */
    private CustomDialogHelper mMoreDialog;
    /**
     * Created lazily and then reused. Its button callback reads the peer fields when clicked, so
     * after onNewIntent it acts on the new peer.
     */
    private SimpleDialog mBlockDialog;
    private IsBlockedTask mIsBlockedTask;
    /**
     * Holds the last request started from the block dialog so that onDestroy can cancel it.
     */
    private UnBlockTask mUnBlockTask;

    private ActionBarViewHelper actionBarViewHelper;

    /**
     * Key for database queries, callback registration and the filter in every MsgListener handler;
     * 0 when the intent lacks the extra.
     */
    private int mPeerUid;
    private String mToNickName;
    private String mToAvatar;
    // 好友的ucid
    private int mPeerUcid;
    // 好友的JustalkId
    public String mPeerCyvabexId;
    // 好友的appType
    private int mPeerAppType;
    // 自己的UID
    private int mSelfUid;

    /**
     * Created once in initData; onNewIntent unregisters and re-registers this same instance for
     * the new peer.
     */
    private MsgListener mMsgListener;

    /**
     * Stored draft for this conversation, loaded on the background thread of the update task. A
     * send reuses it as the outgoing message and nulls it. onStop rewrites or clears it.
     */
    private MessageDb mEditMsgDb;
    /**
     * Picture-source dialog, recreated on each tap of the image button after the old one is
     * dismissed.
     */
    private CustomDialogHelper mPopDialog;
    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    private final int REQUEST_CODE_TAKE_PHOTO = 1;
    private final int REQUEST_CODE_SELECT_FROM_ALBUM = 2;
    /**
     * Fixed temp.jpg path in the image cache directory. onActivityResult rebuilds the same path if
     * this field is null when the camera returns.
     */
    private File takePhotoFile;

    /**
     * The same page size is used for the first load and for each pull-to-refresh page of older
     * messages.
     */
    private final int mMsgCountPerPage = 20; // 每页加载的消息数

    /**
     * Keeps the latest load task so onNewIntent can cancel it; its onPostExecute checks
     * isCancelled and drops stale results.
     */
    private AsyncTask<Void, Void, ArrayList<MessageModel>> updateDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: parseIntent must run before initView because the action bar title reads
        // mToNickName, and initUI must create the adapter before initData's task posts data into
        // it.
        setContentView(R.layout.activity_chat);
        parseIntent(getIntent());
        initView();
        initUI();
        initData();
        // A wake lock is acquired through SystemUtils while this screen is created.
        SystemUtils.acquireWakeLock(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BugTagsLog.d(TAG, "onNewIntent..");
        // 取消上一个会话的加载任务
        if (updateDataTask != null) {
            // cancel(true) may not stop the database query already running, but onPostExecute sees
            // isCancelled and skips applying the old peer's messages.
            updateDataTask.cancel(true);
        }
        parseIntent(intent);
        // Re-registering passes the new mPeerUid to ChatControl; MsgListener also compares against
        // the field when each callback runs.
        ChatControl.getInstance().unRegisterChatMsgCallback(mMsgListener);
        ChatControl.getInstance().registerChatMsgCallback(mMsgListener, mPeerUid);
        // Rebuilds the action bar so the title shows the new peer's nickname.
        initActionBar();

        startUpdateDataTask();

        // The group is looked up by login uid and the new peer. A broadcast with its id lets other
        // screens refresh that conversation's unread count; nothing is sent when no group is
        // stored.
        MessageGroupDb userMsgGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), mPeerUid);
        // 通知更新当前会话的未读数
        if (userMsgGroupDb != null) {
            Intent intent2 = new Intent("com.elberel.teacher.funchat.update.userMsg.unreadNum");
            intent2.putExtra("userMsgGroupId", userMsgGroupDb.getId());
            sendBroadcast(intent2);
        }

    }

    /**
     * @param activity
     * @param uid         进入聊天对方的uid
     * @param toNickname  进入聊天对方的昵称
     * @param toAvatarUrl 进入聊天对方的头像
     * @param peerCyvabexId 进入聊天对方的JustalkId
     * @param appType 进入聊天对方的appType
     * @param ucid        进入聊天对方的ucid
     */
    public static Intent createIntent(Context activity, int uid, String peerCyvabexId, String toNickname, String toAvatarUrl,
                                      int appType, int ucid) {
        // These extra keys must stay identical to the ones read in parseIntent, including the
        // "chat_peer_ucid" key that differs from the others. Note that the CyvabexId parameter
        // comes before the nickname.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("chat_pear_uid", uid);
        intent.putExtra("chat_pear_nickname", toNickname);
        intent.putExtra("chat_pear_avatar", toAvatarUrl);
        intent.putExtra("chat_pear_cyvabexId", peerCyvabexId);
        intent.putExtra("chat_pear_appType", appType);
        intent.putExtra("chat_peer_ucid", ucid);
        return intent;
    }

    /**
     * 方法描述：解析intent里的各种传过来的参数
     *
     * @param intent
     */
    private void parseIntent(Intent intent) {

        // The own uid is re-read from Prefs on every parse, so it follows the current login.
        mSelfUid = Prefs.getInstance().getLoginUID();
        BugTagsLog.d(TAG, "parseIntent,mSelfUid:" + mSelfUid);

        // Missing uid becomes 0, which is then used as-is for queries and filtering.
        mPeerUid = intent.getIntExtra("chat_pear_uid", 0);
        BugTagsLog.d(TAG, "parseIntent,mPeerUid:" + mPeerUid);

        mToNickName = intent.getStringExtra("chat_pear_nickname");
        BugTagsLog.d(TAG, "parseIntent,mToNickName:" + mToNickName);

        mToAvatar = intent.getStringExtra("chat_pear_avatar");

        mPeerCyvabexId = intent.getStringExtra("chat_pear_cyvabexId");

        BugTagsLog.d(TAG, "parseIntent,mPeerCyvabexId:" + mPeerCyvabexId);

        // 0 means unknown; initData then tries to derive the ucid from the most recent stored
        // message.
        mPeerUcid = intent.getIntExtra("chat_peer_ucid", 0);

        // -1 marks a missing extra. The app type is then derived from the CyvabexId, which may
        // itself be null here.
        mPeerAppType = intent.getIntExtra("chat_pear_appType", -1);
        if (mPeerAppType == -1) {
            mPeerAppType = CyvabexDataHelper.getPeerAppType(mPeerCyvabexId);
        }
    }

    /**
     * The left button finishes the activity and the right button opens the block/report menu.
     * Called from initView and again from onNewIntent.
     */
    private void initActionBar() {
        OnActionBarButtonClick actionBarClick = new OnActionBarButtonClick() {

            @Override
            public void onLeftButtonClick() {
                ChatActivity.this.finish();

            }

            @Override
            public void onRightButtonClick() {

                showMoreDialog();

            }
        };
        actionBarViewHelper = new ActionBarViewHelper(this, getSupportActionBar(), actionBarClick, 0, R.drawable.list_return_btn, R.drawable.ic_more,
                0, 0);
        actionBarViewHelper.setTitle(mToNickName);
        actionBarViewHelper.show();
    }

    /**
     * Opens the report screen with a ChatHistoryItem built from the stored conversation group, or
     * from the intent fields when no group is stored.
     */
    private void msgReport() {
        MessageGroupDb userMsgGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
                .getUserMsgGroupDb(mSelfUid, mPeerUid);
        startActivity(ReportActivity.createIntent(mActivity, msgDb2ChatItem(userMsgGroupDb)));
    }

    /**
     * Shows a confirmation first. On confirm, an UnBlockTask is sent with action "add". On success
     * the activity finishes with RESULT_OK and the group id under KEY_ID.
     */
    private void block() {
        if (mBlockDialog == null) {
            mBlockDialog = new SimpleDialog(ChatActivity.this, new SimpleDialog.onButtonClick() {

                @Override
                public void onPosBtnClick() {

                    // The local app type is converted by CyvabexDataHelper into the value the
                    // server request takes.
                    int serverAppType = CyvabexDataHelper.changeToSeverNeed(mPeerAppType);

                    // Fetched before the request and made final so the success callback can put
                    // the group id into the result intent.
                    final MessageGroupDb userMsgGroupDb = DataBaseHelperManager.getInstance()
                            .getUserMsgGroupDbHelper().getUserMsgGroupDb(mSelfUid, mPeerUid);
                    mUnBlockTask = new UnBlockTask(new ILoadingFinish() {

                        @Override
                        public void onLoadingSuccess(String result, Object entity) {

                            ToastUtils.show(mActivity, R.string.block_success);
                            Intent intent = new Intent();
                            if (userMsgGroupDb != null) {
                                intent.putExtra(KEY_ID, userMsgGroupDb.getId());
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onLoadingFail(String msg, CError error) {

                            // On failure the server's error description is shown and the activity
                            // stays open.
                            ToastUtils.show(mActivity, error.getmErrorDes());
                        }
                    }, mActivity, mPeerUid, mPeerUcid, serverAppType, "add");

                    mUnBlockTask.request();
                }

                @Override
                public void onNegBtnClick() {

                }
            }, getString(R.string.block_dlg_content));
        }
        mBlockDialog.show();
    }

    /**
     * For a stored group, the peer id comes from the group's most recent message: its toId if this
     * user sent it, otherwise its fromId. Without a group, the fields come from the intent, with
     * an empty last message and time 0.
     */
    private ChatHistoryItem msgDb2ChatItem(MessageGroupDb messageGroupDb) {
        ChatHistoryItem chatHistoryItem = new ChatHistoryItem();
        chatHistoryItem.isMsgChat = true;
        if (messageGroupDb != null) {
            chatHistoryItem.id = messageGroupDb.getPeerUid();
            chatHistoryItem.lastMsg = messageGroupDb.getRecentMsgContent();
            chatHistoryItem.avatar = messageGroupDb.getRecentMsgImg();
            chatHistoryItem.nickname = messageGroupDb.getTitle();
            chatHistoryItem.create_time = messageGroupDb.getRecentMsgTime();
            MessageDb messageDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                    .getMessageDb(messageGroupDb.getRecentMsgId());
            if (messageDb != null) {
                chatHistoryItem.setPeerId(messageDb.isSendMsg() ? messageDb.getToId() : messageDb.getFromId());
            }
        } else {
            // 不是数据库里的ChatItem,只是为了适配举报页面
            chatHistoryItem.id = mPeerUid;
            chatHistoryItem.lastMsg = "";
            chatHistoryItem.avatar = mToAvatar;
            chatHistoryItem.nickname = mToNickName;
            chatHistoryItem.create_time = 0;
            chatHistoryItem.setPeerId(mPeerCyvabexId);
        }
        return chatHistoryItem;
    }

    /**
     * The positive button broadcasts the end-call-float-window action and closes the chat; the
     * negative button only dismisses.
     */
    private void showIsReportDialog() {
        SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {

            @Override
            public void onPosBtnClick() {
                BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.END_CALL_FLOAT_WINDOW");
                ChatActivity.this.finish();
            }

            @Override
            public void onNegBtnClick() {

            }
        }, getString(R.string.report_tips), getString(R.string.report_text), getString(R.string.cancel));
        dialog.show();
    }

    /**
     * Pull-load at the bottom is disabled, so only pull-to-refresh at the top, which loads older
     * pages, is active.
     */
    private void initView() {
        initActionBar();

        mImgSendIv = (ImageView) findViewById(R.id.img_send_iv);
        mMsgSendBtn = (Button) findViewById(R.id.msg_send_btn);
        mImgSendIv.setOnClickListener(this);
        mMsgSendBtn.setOnClickListener(this);

        mListview = (XListView) findViewById(R.id.msg_list_view);
        mListview.setXListViewListener(new XListviewListener(), 0);
        mListview.setPullLoadEnable(false);
        mListview.setRefreshTime();
        // Hides the keyboard on the first touch of the list. Returning false lets the list still
        // handle scrolling and item taps.
        mListview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputFromWindow(ChatActivity.this);
                }

                return false;
            }
        });

        mMsgEt = (EditText) findViewById(R.id.msg_text_et);
        mMsgEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The send button is enabled for any non-empty text, including text that is only
                // spaces.
                if (TextUtils.isEmpty(s.toString())) {
                    mMsgSendBtn.setEnabled(false);
                } else {
                    mMsgSendBtn.setEnabled(true);
                }
            }
        });
        mMsgEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After the finger lifts, the list jumps to its last row 200 ms later. Returning
                // false keeps the EditText's own focus and cursor handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            mListview.setSelection(mListview.getCount() - 1);
                        }
                    }, 200);
                }
                return false;
            }
        });
    }

    /**
     * Does nothing unless a focused view with a window token exists. HIDE_NOT_ALWAYS leaves a
     * keyboard that was opened with SHOW_FORCED on screen.
     */
    public static void hideSoftInputFromWindow(Activity mActivity) {
        if (null != mActivity.getCurrentFocus() && null != mActivity.getCurrentFocus().getWindowToken()) {
            ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initUI() {
        // The adapter is created empty; rows arrive from the update task and from ChatControl
        // callbacks.
        mAdapter = new ChatListAdapter(ChatActivity.this);
        mListview.setAdapter(mAdapter);
    }

    private void initData() {

        mMsgListener = new MsgListener();
        // From here on, ChatControl callbacks for this peer reach MsgListener.
        ChatControl.getInstance().registerChatMsgCallback(mMsgListener, mPeerUid);

        startUpdateDataTask();

        // 未传入ucid时，从最近一条消息的JustalkId中获取
        if (mPeerUcid == 0) {
            // These lookups run on the calling thread. The ucid is taken from the peer id of the
            // latest message, toId for a sent message and fromId for a received one.
            MessageGroupDb userMsgGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
                    .getUserMsgGroupDb(mSelfUid, mPeerUid);
            if (userMsgGroupDb != null) {
                MessageDb recentMessageDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                        .getMessageDb(userMsgGroupDb.getRecentMsgId());
                if (recentMessageDb != null) {
                    String peerId = recentMessageDb.isSendMsg() ? recentMessageDb.getToId() : recentMessageDb.getFromId();
                    mPeerUcid = CyvabexDataHelper.getUcidByCyvabexId(peerId);
                }
            }
        }
    }

    private void startUpdateDataTask() {

        // The background step reads the newest page and the draft. The UI step fills the list,
        // restores the draft into the input and sets the send button.
        updateDataTask = new AsyncTask<Void, Void, ArrayList<MessageModel>>() {

            @Override
            protected ArrayList<MessageModel> doInBackground(Void... params) {

                List<MessageDb> messageDbs = DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                        .getRecentUserMessageList(mSelfUid, mPeerAppType, mPeerUid, mMsgCountPerPage);
                mEditMsgDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getEditMsg(mSelfUid, mPeerAppType, mPeerUid);
                // With no messages this returns null; mEditMsgDb has already been set, so a draft
                // is still restored in onPostExecute.
                if (messageDbs == null || messageDbs.size() == 0) {
                    return null;
                }
                ArrayList<MessageModel> messageModels = new ArrayList<MessageModel>();
                for (MessageDb tmpMessageDb : messageDbs) {
                    messageModels.add(messageDbToModel(tmpMessageDb));
                }
                // The element at index 0 is the one whose peer id may fill in a missing CyvabexId
                // and app type.
                if (messageDbs.get(0) != null) {
                    String latestMsgCyvabexId = messageDbs.get(0).isSendMsg() ? messageDbs.get(0).getToId() : messageDbs.get(0).getFromId();
                    // Only done when no CyvabexId came with the intent. Ids beginning with "u" are
                    // never adopted. This runs on the background thread, so the query above has
                    // already used the old mPeerAppType.
                    if (TextUtils.isEmpty(mPeerCyvabexId) && !TextUtils.isEmpty(latestMsgCyvabexId) && !latestMsgCyvabexId.startsWith("u")) {
                        // 没有JustalkId时，取最新消息中的JustalkId
                        mPeerCyvabexId = latestMsgCyvabexId;
                        // The app type is recomputed from the adopted id, so later queries and
                        // sends use the derived type.
                        mPeerAppType = CyvabexDataHelper.getPeerAppType(mPeerCyvabexId);
                        AppLog.d(TAG, "initData,set mPeerCyvabexId:" + mPeerCyvabexId);
                    }
                }
                return messageModels;
            }

            @Override
            protected void onPostExecute(ArrayList<MessageModel> messageModels) {
                if (isCancelled()) {
                    return;
                }
                if (messageModels != null && messageModels.size() > 0) {
                    // Pull-to-refresh is only enabled when at least one message exists, because
                    // the older-page query needs the adapter's first message time.
                    mListview.setPullRefreshEnable(true);
                    mAdapter.setData(messageModels);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last row after replacing the data.
                    mListview.setSelection(mAdapter.getCount() - 1);
                } else {
                    mListview.setPullRefreshEnable(false);
                }
                if (mEditMsgDb != null) {
                    // Setting the draft text also fires the TextWatcher. The explicit check below
                    // still covers the no-draft case, where the text does not change and the
                    // watcher does not run.
                    mMsgEt.setText(mEditMsgDb.getContent());
                }

                if (TextUtils.isEmpty(mMsgEt.getText().toString())) {
                    mMsgSendBtn.setEnabled(false);
                } else {
                    mMsgSendBtn.setEnabled(true);
                }
            }

        };
        // AsyncTask.execute runs on the default serial executor; the two nulls are ignored
        // parameters.
        updateDataTask.execute(null, null);
    }

    /**
     * Used when the peer CyvabexId is unknown. It fetches the peer's UcId with the access token,
     * builds the CyvabexId from uid and uc_id, and stores it and the derived app type in the
     * fields. It then retargets the message and sends it by style: 2 as a file, 1 as text. A null
     * entity or a failed request reports a send failure through ChatControl.
     */
    public void reSetToIdThenSend(final MessageDb messageDb) {
        if (messageDb == null) {
            return;
        }

        // 获取对方的UcId后重新设置接收方再发送
        GetStuentUcIdTask getUcIdTask = new GetStuentUcIdTask(Prefs.getInstance().getAccessToken(), mPeerUid, new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String result, Object entity) {
                UcId ucId = (UcId) entity;
                if (ucId == null) {
                    ChatControl.getInstance().noticeSendFail(messageDb);
                    return;
                }
                mPeerCyvabexId = CyvabexDataHelper.getQlCyvabexAccount(ucId.uid, ucId.uc_id);
                mPeerAppType = CyvabexDataHelper.getPeerAppType(mPeerCyvabexId);
                AppLog.d(TAG, "reSetToIdThenSend,mPeerCyvabexId:" + mPeerCyvabexId);

                if (messageDb == null) {
                    return;
                }
                messageDb.setToId(mPeerCyvabexId);
                messageDb.setPeerAppType(mPeerAppType);
                // Styles other than 1 and 2 are not sent here and receive no failure notice.
                if (messageDb.getStyle() == 2) {
                    ChatControl.getInstance().sendFile(messageDb);
                } else if (messageDb.getStyle() == 1) {
                    ChatControl.getInstance().sendTextMsg(messageDb);
                }
            }

            @Override
            public void onLoadingFail(String msg, CError error) {
                ChatControl.getInstance().noticeSendFail(messageDb);
            }
        });
        getUcIdTask.request();
    }

    /**
     * 刷新列表
     *
     */
    private void updateList(MessageDb messageDb) {

        // ALWAYS_SCROLL keeps the list pinned to the bottom when rows are appended. onRefresh
        // switches to NORMAL, so each path sets the mode it needs.
        MessageModel model = messageDbToModel(messageDb);
        mListview.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter.addDataLast(model);
        mAdapter.notifyDataSetChanged();
        mListview.setSelection(mAdapter.getCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume marks this conversation read on a worker thread, using the peer fields as
        // they are at that moment.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                        .setUserMsgReaded(mSelfUid, mPeerAppType, mPeerUid);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v == mImgSendIv) {
            showSendPicDialogOrNot();
        } else if (v == mMsgSendBtn) {
            // If the sensitive-word check matches, a toast is shown and the text stays in the
            // input, unsent.
            String msg = mMsgEt.getText().toString();
            // 敏感词汇检测
            if (SensitiveWordFilter.getInstance().checkSensitiveWord(msg)) {
                Toast.makeText(this, "包含敏感词", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing the input fires the TextWatcher, which disables the send button.
            mMsgEt.setText("");
            MessageDb messageDb;
            if (mEditMsgDb == null) {
                // 非编辑消息
                messageDb = MessageDbFactory.createToTextMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, msg, mToAvatar);
            } else {
                // 编辑消息
                messageDb = mEditMsgDb;
                // Nulling the draft after reusing it keeps onStop from saving this sent record
                // again as a draft.
                mEditMsgDb = null;

                messageDb.setContent(msg);
                long msgTime = System.currentTimeMillis();
                // The reused draft gets the current time, so it is ordered as a new message.
                messageDb.setCreateTime(msgTime);

            }
            // onSendStart in MsgListener appends the message to the list when the peer matches.
            ChatControl.getInstance().noticeSendStart(messageDb);
            // With no CyvabexId, the recipient is fetched first; the analytics event is reported
            // in both branches.
            if (TextUtils.isEmpty(mPeerCyvabexId)) {
                //友盟统计
                FunChatTeacherApplication.getInstance().umengEvent("50");
                reSetToIdThenSend(messageDb);
            } else {
                FunChatTeacherApplication.getInstance().umengEvent("50");
                ChatControl.getInstance().sendTextMsg(messageDb);
            }
        }
    }

    /**
     * Maps storage style and direction to a view type. Style 1 gives 2 when sent and 1 when
     * received. Style 2 gives 4 or 3 and copies picture URLs and paths. Style 3 gives 5 with the
     * call state. Example: a received picture, style 2 and not sent, becomes type 3. Other styles
     * leave the type unset; the common fields are copied for every style.
     */
    private MessageModel messageDbToModel(MessageDb messageDb) {

        MessageModel messageModel = new MessageModel();
        messageModel.setMsgId(messageDb.getId());
        if (messageDb.getStyle() == 1) {

            if (messageDb.isSendMsg()) {
                messageModel.setMsgType(2);
            } else {
                messageModel.setMsgType(1);
            }
        } else if (messageDb.getStyle() == 2) {
            messageModel.setPicUrl(messageDb.getFileUrl());
            messageModel.setThumbPicUrl(messageDb.getThumbPicUrl());
            messageModel.setPicPath(messageDb.getLocalFilePath());
            messageModel.setThumbPicPath(messageDb.getLocalThumbPicPath());
            if (messageDb.isSendMsg()) {
                messageModel.setMsgType(4);
            } else {
                messageModel.setMsgType(3);
            }
        } else if (messageDb.getStyle() == 3) {
            messageModel.setMsgType(5);
            messageModel.setCallState(messageDb.getState());
        }
        messageModel.setCreateTime(messageDb.getCreateTime());
        messageModel.setAvatarUrl(messageDb.getAvatarUrl());
        messageModel.setMsgText(messageDb.getContent());
        messageModel.setMsgState(messageDb.getState());
        messageModel.setReaded(messageDb.isReaded());
        messageModel.setProgress(messageDb.getProgress());
        return messageModel;
    }

    @Override
    protected void onStop() {

        // The text is read here on the main thread before the worker thread starts.
        final String draftText = mMsgEt.getText().toString();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Four cases: no draft and text creates a new draft; no draft and empty input does
                // nothing; a draft with empty input is cleared; a draft with text is saved again.
                if (mEditMsgDb == null) {
                    if (!TextUtils.isEmpty(draftText)) {
                        AppLog.d(TAG, "onStop,new edit msg..");
                        // 新增编辑草稿
                        MessageDb messageDb = MessageDbFactory.createToTextMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, draftText, mToAvatar);
                        // The new record is given state 1 before being stored through
                        // saveEditTextMsg.
                        messageDb.setState(1);
                        ChatControl.getInstance().saveEditTextMsg(messageDb);
                    }
                } else {
                    // 重新编辑草稿
                    mEditMsgDb.setContent(draftText);
                    if (TextUtils.isEmpty(draftText)) {
                        // 内容为空，清理草稿
                        ChatControl.getInstance().clearEditTextMsg(mEditMsgDb);
                    } else {
                        ChatControl.getInstance().reSaveEditTextMsg(mEditMsgDb);
                    }
                }

            }
        }).start();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Unregistering stops ChatControl from calling into this activity after it is gone.
        ChatControl.getInstance().unRegisterChatMsgCallback(mMsgListener);
        MsgImageLoader.getInstance().release();
        // Cancels any pending block request so its callback cannot finish or toast on a destroyed
        // activity.
        if (mUnBlockTask != null) {
            mUnBlockTask.cancel();
        }
        if (mIsBlockedTask != null) {
            mIsBlockedTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each handler ignores null messages and messages whose peer uid differs from mPeerUid. State
     * changes go to the adapter model, so later row rebinds show them, and also to the visible
     * row, found by a view tag equal to the message id, with its holder stored under
     * R.id.id_msg_view_holder.
     */
    class MsgListener implements IChatMsgListener {

        @Override
        public void onTextReceive(MessageDb messageDb) {// 收到文字消息

            System.out.println("xzh...chat...onInfoReceive");
            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    updateList(messageDb);
                }
            }
        }

        @Override
        public void onFileReceive(MessageDb messageDb) {// 收到文件消息

            System.out.println("xzh.chat...onFileReceive");

        }

        @Override
        public void onDownloading(boolean isReceive, MessageDb messageDb, int progress) {// 收到文件后下载进度

            System.out.println("xzh.chat...onDownloading");
        }

        @Override
        public void onDownloadOk(boolean isReceive, MessageDb messageDb) {// 收到文件后下载完成

            System.out.println("xzh.chat...onDownloadOk");
            // A received file is appended as a new row. For one this user sent, only the model's
            // local picture path is updated.
            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    if (isReceive) {
                        updateList(messageDb);
                    } else {
                        String msgId = messageDb.getId();
                        MessageModel model = mAdapter.findMsgById(msgId);
                        if (model != null) {
                            model.setPicPath(messageDb.getLocalFilePath());
                        }
                    }
                }
            }
        }

        @Override
        public void onDownloadFail(boolean isReceive, MessageDb messageDb) {// 收到文件后下载失败

            System.out.println("xzh.chat...onDownloadFail");
        }

        @Override
        public void onSendStart(MessageDb messageDb) {// 发送消息

            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    updateList(messageDb);
                }
            }
        }

        @Override
        public void onSending(MessageDb messageDb, int progress) {// 消息发送进度

            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    // Sets state 2 and the progress on the model. Only image rows show the percent
                    // and hide the state icon; text rows are left as they are.
                    String msgId = messageDb.getId();
                    MessageModel model = mAdapter.findMsgById(msgId);
                    if (model != null) {
                        model.setProgress(progress);
                        model.setMsgState(2);
                    }

                    View tagView = mListview.findViewWithTag(msgId);
                    if (tagView != null) {
                        Object tag = tagView.getTag(R.id.id_msg_view_holder);

                        if (tag instanceof ViewHolderImage) {
                            ViewHolderImage holder = (ViewHolderImage) tag;
                            holder.progressTv.setText(progress + "%");
                            holder.stateIv.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }

        /**
         * Sets state 3 on the model. For a visible row, the progress indicator and the state icon
         * are hidden.
         */
        @Override
        public void onSendOk(MessageDb messageDb) {// 消息发送成功

            System.out.println("xzh.chat...onSendOk");
            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    String tagStr = messageDb.getId();
                    MessageModel model = mAdapter.findMsgById(tagStr);
                    if (model != null) {
                        model.setMsgState(3);
                    }
                    View tagView = mListview.findViewWithTag(tagStr);
                    if (tagView != null) {
                        Object tag = tagView.getTag(R.id.id_msg_view_holder);

                        if (tag instanceof ViewHolderText) {
                            ViewHolderText holder = (ViewHolderText) tag;
                            holder.progressBar.setVisibility(View.GONE);
                            holder.stateIv.setVisibility(View.GONE);
                        } else if (tag instanceof ViewHolderImage) {
                            ViewHolderImage holder = (ViewHolderImage) tag;
                            holder.progressView.setVisibility(View.GONE);
                            holder.stateIv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Sets state 4 on the model. For a visible row, the progress indicator is hidden and the
         * state icon is shown.
         */
        @Override
        public void onSendFail(MessageDb messageDb) {// 消息发送失败

            System.out.println("xzh...chat...onSendFail");
            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    String tagStr = messageDb.getId();
                    MessageModel model = mAdapter.findMsgById(tagStr);
                    if (model != null) {
                        model.setMsgState(4);
                    }
                    View tagView = mListview.findViewWithTag(tagStr);
                    if (tagView != null) {
                        Object tag = tagView.getTag(R.id.id_msg_view_holder);

                        if (tag instanceof ViewHolderText) {
                            ViewHolderText holder = (ViewHolderText) tag;
                            holder.progressBar.setVisibility(View.GONE);
                            holder.stateIv.setVisibility(View.VISIBLE);
                        } else if (tag instanceof ViewHolderImage) {
                            ViewHolderImage holder = (ViewHolderImage) tag;
                            holder.progressView.setVisibility(View.GONE);
                            holder.stateIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        @Override
        public void onVideoCall(MessageDb messageDb) {// 视频

            System.out.println("xzh.chat...onVideoCall");
            if (messageDb != null) {
                if (messageDb.getPeerUid() == mPeerUid) {
                    // A call record for this open chat is marked read and saved before it is
                    // shown.
                    messageDb.setReaded(true);
                    DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(messageDb);
                    updateList(messageDb);
                }
            }
        }

        @Override
        public void onInfoReceive() {// 收到一些信息

            System.out.println("xzh.chat...onInfoReceive");
        }
    }

    private class XListviewListener implements IXListViewListener {

        /**
         * Loads the page older than the adapter's first message time. NORMAL transcript mode stops
         * the list from jumping to the bottom. Models are inserted from the last one back with
         * addDateFirst, so the page keeps its order above the existing rows. setSelection(size)
         * then shows the row that was first before: with 20 loaded, index 20. An empty result only
         * stops the refresh.
         */
        @Override
        public void onRefresh(int id) {

            new AsyncTask<Void, Void, ArrayList<MessageModel>>() {

                @Override
                protected void onPreExecute() {

                    super.onPreExecute();
                    mListview.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);

                }

                @Override
                protected ArrayList<MessageModel> doInBackground(Void... params) {
                    List<MessageDb> messageDbs = DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                            .getUserMessageList(mSelfUid, mPeerAppType, mPeerUid, mMsgCountPerPage, mAdapter.getFirstMsgTime());
                    if (messageDbs == null || messageDbs.size() == 0) {
                        return null;
                    }
                    ArrayList<MessageModel> messageModels = new ArrayList<MessageModel>();
                    for (MessageDb tmpMessageDb : messageDbs) {
                        messageModels.add(messageDbToModel(tmpMessageDb));
                    }

                    return messageModels;
                }

                @Override
                protected void onPostExecute(ArrayList<MessageModel> messageModels) {

                    mListview.setRefreshTime();
                    mListview.stopRefresh();
                    if (messageModels != null && messageModels.size() > 0) {
                        for (int i = messageModels.size() - 1; i >= 0; i--) {
                            mAdapter.addDateFirst(messageModels.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        mListview.setSelection(messageModels.size());
                    }
                }

            }.execute(null, null);
        }

        /**
         * Left empty because pull-load is disabled in initView.
         */
        @Override
        public void onLoadMore(int id) {

        }
    }

    /********************
     * 更多
     ************************/
    private void showMoreDialog() {
        // Builds a new menu each time. Block dismisses it after opening the confirmation; report
        // opens the report screen and records an analytics event.
        if (mMoreDialog != null) {
            mMoreDialog.dismiss();
        }
        mMoreDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_block_report, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final TextView tvBlock = (TextView) contentView.findViewById(R.id.tv_block);
        final TextView tvReport = (TextView) contentView.findViewById(R.id.tv_report);
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (tvBlock == v) {
                    block();
                    mMoreDialog.dismiss();
                } else if (tvReport == v) {
                    msgReport();
                    //友盟统计
                    FunChatTeacherApplication.getInstance().umengEvent("52");
                    mMoreDialog.dismiss();
                }
            }
        };
        tvBlock.setOnClickListener(listener);
        tvReport.setOnClickListener(listener);

        mMoreDialog.setContentView(contentView, params);
        mMoreDialog.show();
    }

    /**
     * Deletes any old temp.jpg and creates the cache directory. From Android N on, a FileProvider
     * content URI with authority package name plus ".fileProvider" is used because file URIs
     * cannot be passed to other apps there. Exceptions, such as no camera app, are only printed.
     */
    private void takePhoto() {
        takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);
            } else {
                uri = Uri.fromFile(takePhotoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectFromAlbum() {
        // Opens the picker with a value of 9; the result comes back under
        // REQUEST_CODE_SELECT_FROM_ALBUM.
        Intent intent = ImagePickerActivity.createIntent(ChatActivity.this, 9);
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (takePhotoFile == null) {
                    takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
                }
                // The camera wrote into the EXTRA_OUTPUT file, so the path alone is sent.
                sendPhotoMsg(takePhotoFile.getAbsolutePath());
                break;
            case REQUEST_CODE_SELECT_FROM_ALBUM:
                if (data == null) {
                    return;
                }
                // Each picked path is sent as its own picture message, in list order.
                List<String> imagesPathList = data.getStringArrayListExtra("picked_image_list");
                if (imagesPathList != null && imagesPathList.size() > 0) {
                    for (String picPath : imagesPathList) {
                        sendPhotoMsg(picPath);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * createBigThumbImageFile prepares original and thumbnail paths. A null path, a null info or a
     * null thumbnail path sends nothing. Otherwise it follows the text flow: announce the send
     * start, then send directly or fetch the recipient first, with an analytics event either way.
     */
    private void sendPhotoMsg(String oriPicPath) {
        if (oriPicPath == null) {
            return;
        }
        FileMsgInfo msgInfo = ChatControl.createBigThumbImageFile(2, oriPicPath);
        if (msgInfo == null) {
            return;
        }
        if (msgInfo.thumbLocalPath != null) {
            MessageDb messageDb = MessageDbFactory.createToPicMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, msgInfo.oriLocalPath, msgInfo.thumbLocalPath,
                    mToAvatar);
            ChatControl.getInstance().noticeSendStart(messageDb);
            if (TextUtils.isEmpty(mPeerCyvabexId)) {
                reSetToIdThenSend(messageDb);
                FunChatTeacherApplication.getInstance().umengEvent("51");
            } else {
                ChatControl.getInstance().sendFile(messageDb);
                FunChatTeacherApplication.getInstance().umengEvent("51");
            }
        }
    }

    /**
     * Each option requests storage and camera permissions first; the dialog is dismissed at once
     * and the action runs only in onPermissionFinish. A cancelled permission request does nothing.
     */
    private void showSendPicDialogOrNot() {
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.photo_pop_dialog_lay, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView takePicBtn = (TextView) contentView.findViewById(R.id.take_pic_btn);
        final TextView choosePicBtn = (TextView) contentView.findViewById(R.id.choose_pic_btn);
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (takePicBtn == v) {
                    List<FZPermissionItem> items = new ArrayList<FZPermissionItem>();
                    items.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    items.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(ChatActivity.this, items, new FZSimplePermissionListener() {

                        @Override
                        public void onPermissionFinish() {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });
                    mPopDialog.dismiss();

                } else if (choosePicBtn == v) {
                    List<FZPermissionItem> items = new ArrayList<FZPermissionItem>();
                    items.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    items.add(new FZPermissionItem(Manifest.permission.CAMERA));
                    FZPermissionUtils.getInstance().requestPermission(ChatActivity.this, items, new FZSimplePermissionListener() {

                        @Override
                        public void onPermissionFinish() {
                            selectFromAlbum();
                        }

                        @Override
                        public void onPermissionCancle() {

                        }
                    });
                    mPopDialog.dismiss();
                }
            }
        };
        takePicBtn.setOnClickListener(listener);
        choosePicBtn.setOnClickListener(listener);

        mPopDialog.setContentView(contentView, params);
        mPopDialog.show();
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
