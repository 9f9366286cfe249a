/*
 * Shows a compact chat window with one peer: the launching Intent supplies the peer's identity, a
 * background task loads the latest page of stored messages, and a registered MsgListener appends
 * or updates rows as ChatControl reports incoming messages, downloads and send progress. Pulling
 * down loads older pages, using the adapter's earliest message time as the cursor. Text typed but
 * not sent is kept as a draft record: onStop saves, re-saves or clears it, initData restores it
 * into the input field, and the send button reuses that record. Pictures picked from the image
 * picker are sent as file messages. onCreate must run parseIntent before initData and initUI
 * before initData, because the loader reads the peer ids and fills mAdapter.
 */
package com.elberel.teacher.funchat.chatmini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.refreshListview.XListView;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.chat.FileMsgInfo;
import com.elberel.teacher.funchat.chat.MessageModel;
import com.elberel.teacher.funchat.chat.intf.IChatMsgListener;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.help.ReportActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.utils.MsgImageLoader;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微窗口聊天界面
 */

public class MiniChatActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MiniChatActivity";

    //选择图片
    private final int REQUEST_CODE_SELECT_FROM_ALBUM = 101;
    /**
     * Only referenced in onDestroy, where any child activity started with this request code is
     * finished.
     */
    public final int REQUEST_CODE_VIEW_PHOTO = 102;

    private ImageView mCloseIv;
    private ImageView mImgSendIv;
    private Button mMsgSendBtn;

    private XListView mListview;
    private MiniChatListAdapter mAdapter;
    private EditText mMsgEt;

    /**
     * Recreated on each tap of the image button; the previous instance is dismissed first, so at
     * most one is showing.
     */
    private CustomDialogHelper mPopDialog;

    /**
     * Set from Prefs in parseIntent; it is the owner key for every database query and lookup
     * below.
     */
    private int mSelfUid;
    /**
     * Read from the Intent with a default of 0; it is used both to filter listener callbacks and
     * as the callback registration key.
     */
    private int mPeerUid;
    private int mPeerAppType;
    private String mToNickName;
    private String mToAvatar;
    private String mPeerCyvabexId;

    /**
     * Page size for both the initial history load and each pull-to-refresh page.
     */
    private final int mMsgCountPerPage = 20;
    private MsgListener mMsgListener;
    /**
     * Holds only the last picked image; it is overwritten for each path in a multi-image pick.
     */
    private Uri mPhotoUri;//选择图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // 亮屏并保持屏幕常亮
        WindowManager.LayoutParams winParams = window.getAttributes();
        // The window flags are applied before super.onCreate, so the screen turns on and stays on
        // while this window is shown.
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.setAttributes(winParams);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_activity_chat);
        parseIntent();
        initView();
        initUI();
        initData();
        SystemUtils.acquireWakeLock(this);
    }

    /**
     * Builds the launch Intent; the extra keys must match the ones parseIntent reads exactly, or
     * the peer fields come back as 0 or null.
     */
    public static Intent createIntent(Context context, int toUid, String cyvabexId, String nickName, String avatar) {
        Intent intent = new Intent(context, MiniChatActivity.class);
        intent.putExtra("chat_pear_uid", toUid);
        intent.putExtra("chat_pear_nickname", nickName);
        intent.putExtra("chat_pear_avatar", avatar);

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("chat_pear_cyvabexId", cyvabexId);
        return intent;
    }

    private void parseIntent() {
        mSelfUid = Prefs.getInstance().getLoginUID();
        Intent data = getIntent();
        mPeerUid = data.getIntExtra("chat_pear_uid", 0);
        mToNickName = data.getStringExtra("chat_pear_nickname");
        mToAvatar = data.getStringExtra("chat_pear_avatar");
        mPeerCyvabexId = data.getStringExtra("chat_pear_cyvabexId");
        // The peer app type is derived from the Cyvabex id and passed to every message query
        // below.
        mPeerAppType = CyvabexDataHelper.getPeerAppType(mPeerCyvabexId);

    }

    private void msgReport() {
        // Looks up the conversation record for this user and peer; when none exists, no report
        // screen is opened.
        MessageGroupDb msgGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().getUserMsgGroupDb(mSelfUid, mPeerUid);
        if (msgGroupDb != null) {
            startActivity(ReportActivity.createIntent(mActivity, msgDb2ChatItem(msgGroupDb)));
        }
    }

    /**
     * Copies the conversation record's peer id, title, latest content, image and time into the
     * item the report screen expects, marked as a message chat.
     */
    private ChatHistoryItem msgDb2ChatItem(MessageGroupDb msgGroupDb) {
        ChatHistoryItem chatItem = new ChatHistoryItem();
        chatItem.isMsgChat = true;
        chatItem.id = msgGroupDb.getUid();
        chatItem.lastMsg = msgGroupDb.getRecentMsgContent();
        chatItem.avatar = msgGroupDb.getRecentMsgImg();
        chatItem.nickname = msgGroupDb.getTitle();
        chatItem.create_time = msgGroupDb.getRecentMsgTime();
        return chatItem;
    }

    private void initView() {
        mCloseIv = (ImageView) findViewById(R.id.mini_finish_activity);
        mImgSendIv = (ImageView) findViewById(R.id.img_send_iv);
        mMsgSendBtn = (Button) findViewById(R.id.msg_send_btn);
        mCloseIv.setOnClickListener(this);
        mImgSendIv.setOnClickListener(this);
        mMsgSendBtn.setOnClickListener(this);

        mListview = (XListView) findViewById(R.id.msg_list_view);
        // Only pull-to-refresh at the top is used, to load older messages; pull-up loading at the
        // bottom is turned off.
        mListview.setXListViewListener(new XListviewListener(), 0);
        mListview.setPullLoadEnable(false);
        mListview.setRefreshTime();
        // A touch-down on the list hides the keyboard; returning false lets the list still scroll
        // and handle clicks.
        mListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MiniChatActivity.hideSoftInputFromWindow(MiniChatActivity.this);
                }
                return false;
            }
        });

        mMsgEt = (EditText) findViewById(R.id.msg_text_et);
        //输入框内容为空时禁用发送按钮，不为空时启用
        mMsgEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled only while the field holds text, and the field's
                // selected state follows the same rule.
                if (TextUtils.isEmpty(editable.toString())) {
                    mMsgEt.setSelected(false);
                    //disable the sendBtn
                    mMsgSendBtn.setEnabled(false);
                } else {
                    mMsgEt.setSelected(true);
                    //send sendBtn enable
                    mMsgSendBtn.setEnabled(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        mMsgEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the keyboard is about to open, so the scroll to the last row waits
                // 200 ms for the list to shrink; returning false lets the EditText still take
                // focus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //延时滚动到列表底部，等待软键盘弹出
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

    public static void hideSoftInputFromWindow(Activity activity) {
        // Does nothing when no view has focus or the focused view has no window token.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initUI() {
        mAdapter = new MiniChatListAdapter(this);
        mListview.setAdapter(mAdapter);
    }

    /**
     * The listener is registered before history loads, so messages that arrive during the load are
     * still appended.
     */
    private void initData() {
        mMsgListener = new MsgListener();
        // Registration is keyed by mPeerUid; onDestroy removes it with the same listener instance.
        ChatControl.getInstance().registerChatMsgCallback(mMsgListener, mPeerUid);
        //Override the doInBackground() of class AsyncTask
        new AsyncTask<Void, Void, ArrayList<MessageModel>>() {
            @Override
            protected ArrayList<MessageModel> doInBackground(Void... params) {
                List<MessageDb> msgDbList = DataBaseHelperManager
                        .getInstance()
                        .getUserMsgDbHelper()
                        .getRecentUserMessageList(mSelfUid, mPeerAppType, mPeerUid, mMsgCountPerPage);
                // The stored draft for this peer is fetched on the worker thread and read back in
                // onPostExecute.
                mEditMsgDb = DataBaseHelperManager
                        .getInstance()
                        .getUserMsgDbHelper()
                        .getEditMsg(mSelfUid, mPeerAppType, mPeerUid);

                // An empty or null query result becomes null, which onPostExecute treats as having
                // no history.
                if (msgDbList != null && msgDbList.size() != 0) {
                    ArrayList<MessageModel> modelList = new ArrayList<MessageModel>();
                    for (MessageDb msgDb : msgDbList) {
                        modelList.add(messageDbToModel(msgDb));
                    }
                    return modelList;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<MessageModel> modelList) {
                if (modelList != null && modelList.size() > 0) {
                    // Pull-to-refresh is enabled only when at least one message exists, since an
                    // older page needs a first message time to page from.
                    mListview.setPullRefreshEnable(true);
                    mAdapter.setData(modelList);
                    mAdapter.notifyDataSetChanged();
                    mListview.setSelection(mAdapter.getCount() - 1);
                } else {
                    mListview.setPullRefreshEnable(false);
                }
                // Restoring the draft also fires the TextWatcher; the button state is still set
                // explicitly below so it is right even when no draft exists.
                if (mEditMsgDb != null) {
                    mMsgEt.setText(mEditMsgDb.getContent());
                }
                if (TextUtils.isEmpty(mMsgEt.getText().toString())) {
                    mMsgSendBtn.setEnabled(false);
                } else {
                    mMsgSendBtn.setEnabled(true);
                }
            }
        }.execute(null, null);
    }


    private class XListviewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh(int level) {
            new AsyncTask<Void, Void, ArrayList<MessageModel>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // NORMAL transcript mode stops the list from jumping to the bottom while older
                    // rows are inserted above.
                    mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }

                @Override
                protected ArrayList<MessageModel> doInBackground(Void... voids) {
                    // Fetches up to mMsgCountPerPage messages older than the earliest one shown,
                    // using the adapter's first message time as the cursor.
                    List<MessageDb> msgDbs = DataBaseHelperManager
                            .getInstance()
                            .getUserMsgDbHelper()//全部消息，包括普通消息及多媒体消息
                            .getUserMessageList(mSelfUid, mPeerAppType, mPeerUid, mMsgCountPerPage, mAdapter.getFirstMsgTime());

                    if (msgDbs != null && msgDbs.size() != 0) {
                        ArrayList<MessageModel> models = new ArrayList<MessageModel>();
                        for (MessageDb msgDb : msgDbs) {
                            models.add(messageDbToModel(msgDb));
                        }
                        return models;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<MessageModel> messageModels) {
                    mListview.setRefreshTime();
                    // The refresh header is stopped before the null check, so an empty page still
                    // ends the spinner.
                    mListview.stopRefresh();

                    if (messageModels != null && messageModels.size() > 0) {
                        // Walking backwards while inserting each item at the head keeps the
                        // returned order: for [a, b, c], c goes in first, then b, then a, leaving
                        // a, b, c at the top.
                        for (int i = messageModels.size() - 1; i >= 0; i--) {
                            mAdapter.addDateFirst(messageModels.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        //setSelection(pos) 是把第pos项的顶部显示在listview的顶部
                        mListview.setSelection(messageModels.size());
                    }
                }
            }.execute(null, null);
        }

        @Override
        public void onLoadMore(int level) {

        }
    }


    /**
     * Appends one stored message as a new last row and jumps to it; ALWAYS_SCROLL undoes the
     * NORMAL mode set while paging.
     */
    private void updateList(MessageDb msgDb) {
        MessageModel newMsgModel = messageDbToModel(msgDb);
        mListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter.addDataLast(newMsgModel);
        mAdapter.notifyDataSetChanged();
        mListview.setSelection(mAdapter.getCount() - 1);
    }


    @Override
    protected void onResume() {
        // Messages from this peer are marked read off the UI thread on every resume, so messages
        // that arrived while the window was hidden are covered too.
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataBaseHelperManager
                        .getInstance()
                        .getUserMsgDbHelper()
                        .setUserMsgReaded(mSelfUid, mPeerAppType, mPeerUid);
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        if (v == mCloseIv) {
            finish();
        } else if (v == mImgSendIv) {
            //pop up the dialog to choose the pic.
            showSendPicDialogOrNot();
        } else if (v == mMsgSendBtn) {
            //发送输入的text

            String text = mMsgEt.getText().toString();
            // Clearing the field before the record is built makes the TextWatcher disable the send
            // button again.
            mMsgEt.setText("");
            MessageDb msgDb;
            // When a draft record exists it is reused with the new text and the current time, and
            // mEditMsgDb is cleared so onStop does not save it again as a draft.
            if (null == mEditMsgDb) {
                msgDb = MessageDbFactory.createToTextMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, text, mToAvatar);
            } else {
                msgDb = mEditMsgDb;
                mEditMsgDb = null;
                msgDb.setContent(text);
                msgDb.setCreateTime(System.currentTimeMillis());
            }
            // The start notice comes first because onSendStart appends the row, and the later
            // onSending, onSendOk and onSendFail callbacks only update a model they can find by
            // id.
            ChatControl.getInstance().noticeSendStart(msgDb);
            ChatControl.getInstance().sendTextMsg(msgDb);
        }
    }


    /**
     * Converts a stored message into a list model. Style 1 maps to type 2 when sent and 1 when
     * received. Style 2 maps to 4 or 3 and also copies picture URLs and local paths. Style 3 maps
     * to type 5 with the state copied as the call state. Any other style leaves the type unset,
     * while the time, avatar, text, state, read flag and progress are copied in every case.
     */
    private MessageModel messageDbToModel(MessageDb msgDb) {

        MessageModel model = new MessageModel();
        model.setMsgId(msgDb.getId());
        if (msgDb.getStyle() == 1) {
            if (msgDb.isSendMsg()) {
                model.setMsgType(2);
            } else {
                model.setMsgType(1);
            }
        } else if (msgDb.getStyle() == 2) {
            model.setPicUrl(msgDb.getFileUrl());
            model.setThumbPicUrl(msgDb.getThumbPicUrl());
            model.setPicPath(msgDb.getLocalFilePath());
            model.setThumbPicPath(msgDb.getLocalThumbPicPath());
            if (msgDb.isSendMsg()) {
                model.setMsgType(4);
            } else {
                model.setMsgType(3);
            }
        } else if (msgDb.getStyle() == 3) {
            model.setMsgType(5);
            model.setCallState(msgDb.getState());
        }

        model.setCreateTime(msgDb.getCreateTime());
        model.setAvatarUrl(msgDb.getAvatarUrl());
        model.setMsgText(msgDb.getContent());
        model.setMsgState(msgDb.getState());
        model.setReaded(msgDb.isReaded());
        model.setProgress(msgDb.getProgress());
        return model;
    }

    /**
     * The draft record for this peer: set by the initData loader, cleared when it is sent, and
     * read by onStop to choose between saving, re-saving and clearing.
     */
    private MessageDb mEditMsgDb;

    @Override
    protected void onStop() {
        // The text is read on the UI thread before the worker starts, so the thread never touches
        // the view.
        final String draftText = mMsgEt.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There are four cases. With no draft record and empty text, nothing happens. With
                // no record and some text, a new record is created with state 1 and saved. With a
                // record and empty text, the stored draft is cleared. With a record and some text,
                // the record is re-saved.
                if (mEditMsgDb == null) {
                    if (!TextUtils.isEmpty(draftText)) {
                        AppLog.d(TAG, "onStop,new edit msg..");
                        MessageDb msgDb = MessageDbFactory.createToTextMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, draftText, mToAvatar);
                        msgDb.setState(1);
                        ChatControl.getInstance().saveEditTextMsg(msgDb);
                    }
                } else {
                    mEditMsgDb.setContent(draftText);
                    if (TextUtils.isEmpty(draftText)) {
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


        // Closes any picker child activity still open for these request codes, so none outlives
        // this window.
        finishActivity(REQUEST_CODE_SELECT_FROM_ALBUM);
        finishActivity(REQUEST_CODE_VIEW_PHOTO);

        // Unregistering stops ChatControl from calling this instance after it is gone; the shared
        // image loader is then released.
        ChatControl.getInstance().unRegisterChatMsgCallback(mMsgListener);
        MsgImageLoader.getInstance().release();
        super.onDestroy();
    }

    /**
     * Each callback that acts first checks that the message belongs to mPeerUid, because the same
     * listener may see events for other conversations; the file, download-progress, download-fail
     * and info callbacks only log.
     */
    class MsgListener implements IChatMsgListener {


        @Override
        public void onTextReceive(final MessageDb msgDb) {
            System.out.println("xzh...chat...onInfoReceive");
            if (msgDb != null && msgDb.getPeerUid() == mPeerUid) {
                updateList(msgDb);
            }
        }

        @Override
        public void onFileReceive(final MessageDb msgDb) {
            System.out.println("xzh.chat...onFileReceive");
        }

        @Override
        public void onDownloading(boolean isZip, final MessageDb msgDb, final int progress) {
            System.out.println("xzh.chat...onDownloading");
        }

        @Override
        public void onDownloadOk(boolean isZip, final MessageDb msgDb) {
            System.out.println("xzh.chat...onDownloadOk");
            if (msgDb != null && msgDb.getPeerUid() == mPeerUid) {
                // When isZip is true the message is appended as a new row; otherwise only the
                // local file path of the existing model, found by id, is updated.
                if (isZip) {
                    updateList(msgDb);
                } else {
                    String msgId = msgDb.getId();
                    MessageModel model = mAdapter.findMsgById(msgId);
                    if (model != null) {
                        model.setPicPath(msgDb.getLocalFilePath());
                    }
                }
            }
        }

        @Override
        public void onDownloadFail(boolean isZip, final MessageDb msgDb) {
            System.out.println("xzh.chat...onDownloadFail");
        }

        @Override
        public void onSendStart(final MessageDb msgDb) {
            if (msgDb != null && msgDb.getPeerUid() == mPeerUid) {
                updateList(msgDb);
            }
        }

        @Override
        public void onSending(final MessageDb msgDb, final int progress) {
            // Sending progress sets state 2 and the percentage on the model, so a row bound later
            // shows it even if none is visible now.
            if (msgDb == null || msgDb.getPeerUid() != mPeerUid) {
                return;
            }
            final String msgId = msgDb.getId();
            MessageModel msgModel = mAdapter.findMsgById(msgId);
            if (msgModel != null) {
                msgModel.setProgress(progress);
                msgModel.setMsgState(2);
            }
            // Rows are tagged with their message id; a row scrolled off screen has no view, so
            // only the model changes.
            View view = mListview.findViewWithTag(msgId);
            if (view == null) {
                return;
            }
            Object holderObj = view.getTag(R.id.id_msg_view_holder);
            // Only image rows show a percentage; text rows are left unchanged during sending.
            if (holderObj instanceof MiniChatListAdapter.ViewHolderImage) {
                MiniChatListAdapter.ViewHolderImage holder = (MiniChatListAdapter.ViewHolderImage) holderObj;
                holder.progressTv.setText(progress + "%");
                holder.stateIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSendOk(final MessageDb msgDb) {
            System.out.println("xzh.chat...onSendOk");
            if (msgDb == null || msgDb.getPeerUid() != mPeerUid) {
                return;
            }
            final String msgId = msgDb.getId();
            MessageModel msgModel = mAdapter.findMsgById(msgId);
            if (msgModel != null) {
                // Success sets state 3, and the visible row hides both its progress indicator and
                // its state icon.
                msgModel.setMsgState(3);
            }
            View view = mListview.findViewWithTag(msgId);
            if (view == null) {
                return;
            }
            Object holderObj = view.getTag(R.id.id_msg_view_holder);
            if (holderObj instanceof MiniChatListAdapter.ViewHolderText) {
                MiniChatListAdapter.ViewHolderText holder = (MiniChatListAdapter.ViewHolderText) holderObj;
                holder.progressBar.setVisibility(View.GONE);
                holder.stateIv.setVisibility(View.GONE);
            } else if (holderObj instanceof MiniChatListAdapter.ViewHolderImage) {
                MiniChatListAdapter.ViewHolderImage holder = (MiniChatListAdapter.ViewHolderImage) holderObj;
                holder.progressView.setVisibility(View.GONE);
                holder.stateIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSendFail(final MessageDb msgDb) {
            System.out.println("xzh...chat...onSendFail");
            if (msgDb == null || msgDb.getPeerUid() != mPeerUid) {
                return;
            }
            final String msgId = msgDb.getId();
            MessageModel msgModel = mAdapter.findMsgById(msgId);
            if (msgModel != null) {
                // Failure sets state 4 and shows the state icon, while the progress indicator is
                // hidden just as it is on success.
                msgModel.setMsgState(4);
            }
            View view = mListview.findViewWithTag(msgId);
            if (view == null) {
                return;
            }
            Object holderObj = view.getTag(R.id.id_msg_view_holder);
            if (holderObj instanceof MiniChatListAdapter.ViewHolderText) {
                MiniChatListAdapter.ViewHolderText holder = (MiniChatListAdapter.ViewHolderText) holderObj;
                holder.progressBar.setVisibility(View.GONE);
                holder.stateIv.setVisibility(View.VISIBLE);
            } else if (holderObj instanceof MiniChatListAdapter.ViewHolderImage) {
                MiniChatListAdapter.ViewHolderImage holder = (MiniChatListAdapter.ViewHolderImage) holderObj;
                holder.progressView.setVisibility(View.GONE);
                holder.stateIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onVideoCall(final MessageDb msgDb) {
            System.out.println("xzh.chat...onVideoCall");
            if (msgDb == null || msgDb.getPeerUid() != mPeerUid) {
                return;
            }
            // Call events are appended as new rows once the peer check passes, which
            // messageDbToModel turns into type 5 rows.
            updateList(msgDb);
        }

        @Override
        public void onInfoReceive() {
            System.out.println("xzh.chat...onInfoReceive");
        }
    }


    /**
     * 选择图片
     */
    private void showSendPicDialogOrNot() {
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
        mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.mini_photo_pop_dialog_lay, null);
        // The dialog content is drawn at 70% opacity.
        view.setAlpha((float) 0.7);

        //设置 Dialog 参数
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        final TextView choosePicBtn = (TextView) view.findViewById(R.id.choose_pic_btn);
        choosePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the captured view so the action runs only for the pick button
                // itself.
                if (choosePicBtn == view) {
                    selectFromAlbum();
                    mPopDialog.dismiss();
                }
            }
        });
        mPopDialog.setContentView(view, dialogParams);
        mPopDialog.show();
    }


    private void selectFromAlbum() {
        Intent intent = ImagePickerActivity.createIntent(this, 9);
        this.startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_ALBUM);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is ignored, and only the album
        // request code is handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_FROM_ALBUM:
                System.out.println("xzh.chat...REQUEST_CODE_SELECT_FROM_ALBUM");
                if (data == null) {
                    return;
                }
                ArrayList<String> picPathList = data.getStringArrayListExtra("picked_image_list");
                if (picPathList != null && picPathList.size() > 0) {
                    // Each picked path is sent as its own message, in the order the picker
                    // returned them.
                    for (String picPath : picPathList) {
                        mPhotoUri = Uri.fromFile(new File(picPath));
                        sendPhotoMsg(mPhotoUri);
                    }
                }
                break;
        }
    }

    /**
     * Sends one picture. A null URI is logged and dropped. Otherwise a large-thumbnail file is
     * made from the path, and no message is sent when that fails or yields no thumbnail path.
     */
    private void sendPhotoMsg(Uri uri) {
        if (null == uri) {
            AppLog.e(TAG, "null == photoUri");
            return;
        }
        AppLog.d(TAG, "onActivityResult,mTakePhotoTempUri:" + uri.getPath());
        FileMsgInfo imageMsgInfo = ChatControl.createBigThumbImageFile(2, uri.getPath());
        if (imageMsgInfo != null && imageMsgInfo.thumbLocalPath != null) {

            MessageDb myMsgDb = MessageDbFactory.createToPicMessageDb(mPeerUid, mPeerCyvabexId, mToNickName, imageMsgInfo.oriLocalPath, imageMsgInfo.thumbLocalPath, mToAvatar);
            // As with text, the start notice comes before the upload so the row exists when
            // progress callbacks look it up.
            ChatControl.getInstance().noticeSendStart(myMsgDb);
            ChatControl.getInstance().sendFile(myMsgDb);
        }
    }
}
