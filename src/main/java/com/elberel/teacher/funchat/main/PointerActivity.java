/*
 * Screen for writing and sending a review of one call, showing the call's duration, earnings,
 * bonus and the student's name and avatar above an input box. It has two entry modes. The justid
 * mode first resolves the call id through GetMyCallIdTask and then loads the call info. The
 * position/cid mode loads the call info directly and reports back to the caller through setResult.
 * Unsent text is kept as a per-cid draft in Prefs when the screen is closed, left with back, or
 * closed by the room-join broadcast, and the draft is cleared after a submit. Network replies
 * arrive through the three inner ILoadingFinish classes, which dismiss the shared progress dialog
 * and update the views.
 */
package com.elberel.teacher.funchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.dao.IGetPointerListener;
import com.elberel.teacher.funchat.history.chat.ChatHistoryActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallIdInfo;
import com.elberel.teacher.funchat.net.entity.CallInfo;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.net.task.GetCallInfoTask;
import com.elberel.teacher.funchat.net.task.GetMyCallIdTask;
import com.elberel.teacher.funchat.net.task.PointerTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

@ContentView(R.layout.activity_pointer)
public class PointerActivity extends BaseActivity implements IGetPointerListener, BroadCastReceiverUtil.OnReceiveBroadcast {
    private static final String TAG = "PointerActivity";
    @ViewInject(R.id.et_pointer)
    private EditText etPointer;
    @ViewInject(R.id.tv_count)
    private TextView tvCount;
    @ViewInject(R.id.iv_close)
    private ImageView ivClose;
    @ViewInject(R.id.btn_send)
    private Button btnSend;
    @ViewInject(R.id.tv_duration)
    private TextView tvDuration;
    @ViewInject(R.id.tv_earning)
    private TextView tvEarning;
    @ViewInject(R.id.tv_bouns)
    private TextView tvBouns;
    @ViewInject(R.id.iv_avar)
    private ImageView ivAvar;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.ll_endinfo)
    private LinearLayout llEndInfo;
    @ViewInject(R.id.ll_network_error)
    private LinearLayout llNetError;
    @ViewInject(R.id.ll_data)
    private LinearLayout llData;

    /**
     * mJustId is only set in the justid mode. mCid 0 means the call id is not yet known. mPosition
     * is the caller's row, returned in the result. mFirstReview picks the mode.
     */
    private String mJustId;
    private int mCid = 0;
    private int mPosition;
    private boolean mFirstReview;

    private BroadcastReceiver mBroadcastReceiver;
    private Handler mHandler;

    private GetMyCallIDILoading mCallIDILoading;
    private GetChatInfoILoading mChatInfoILoading;
    private PointerILoading mPointerILoading;
    /**
     * reloadChatInfo replaces this dialog each time, so callbacks dismiss whichever dialog is
     * current.
     */
    private MyProgressDialog mProDialog;

    /**
     * Justid mode: no cid is passed, so init resolves it from the server before the review can be
     * sent.
     */
    public static Intent createIntent(Context context, String justId){
        Intent intent = new Intent(context, PointerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("justid", justId);
        bundle.putBoolean("firstReview", true);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * List mode: the cid is known, and the position is echoed back in the result so the caller can
     * update that row.
     */
    public static Intent createIntent(Context context, int position, int cid){
        Intent intent = new Intent(context, PointerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("cid", cid);
        bundle.putBoolean("firstReview", false);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundle must run before init, because init branches on mCid and looks up the draft by
        // it.
        getBundle();
        init();
    }

    private void init() {
        AppLog.d(TAG, "init .. in .. ");
        mCallIDILoading = new GetMyCallIDILoading();
        mChatInfoILoading = new GetChatInfoILoading();

        // The draft is looked up by mCid as read from the intent; for the justid entry it is 0, and
        // the draft is read once GetMyCallIDILoading resolves the cid.
        if (!TextUtils.isEmpty(Prefs.getInstance().getPointerDraft(mCid))) {
            etPointer.setText(Prefs.getInstance().getPointerDraft(mCid));
        }

        registerBroadcastReceiver();

        mProDialog = new MyProgressDialog(this, getString(R.string.loading));
        mProDialog.show();
        // Send stays disabled until GetMyCallIDILoading stores a real cid, so a review cannot be
        // posted with cid 0.
        if (mCid == 0) {
            btnSend.setEnabled(false);
            requestCallId(mJustId, mCallIDILoading);
        } else {
            requestChatInfo(mCid, mChatInfoILoading);
        }

        etPointer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the remaining characters out of 600; for example, 15 typed
                // characters show 585.
                final int left = 600 - s.length();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCount.setText("" + left);
                    }
                });

            }
        });

    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, mCid stays 0 and mJustId stays null, so init takes the call-id path.
        if(bundle == null) return;
        bundle.getString("action");
        mJustId = bundle.getString("justid");
        mFirstReview = bundle.getBoolean("firstReview");
        // position and cid are only read in list mode; in justid mode mCid keeps its 0 default.
        if (!mFirstReview) {
            mPosition = bundle.getInt("position");
            mCid = bundle.getInt("cid");
        }
    }

    /**
     * Retry from the network-error panel. It picks the same branch as init, but by the current
     * mCid, so once the cid is resolved only the call info is fetched again.
     */
    private void reloadChatInfo() {
        mProDialog = new MyProgressDialog(this, getString(R.string.loading));
        mProDialog.show();

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mCid != 0) {
            requestChatInfo(mCid, mChatInfoILoading);
        } else {
            requestCallId(mJustId, mCallIDILoading);
        }
    }

    private void displayChatInfo(CallInfo callInfo) {
        // An amount of "-1" is treated as an error marker and shows the error panel instead of the
        // figures.
        if ("-1".equals(callInfo.amount)) {
            showNetErrorUI(true);
            return;
        }
        showNetErrorUI(false);
        // Values under 60 are shown with an "s" suffix, so 45 becomes "45s"; 60 and above go
        // through TimeUtil.secToTime.
        if(callInfo.minutes < 60){
            tvDuration.setText(callInfo.minutes + "s");
        }else{
            tvDuration.setText(TimeUtil.secToTime(callInfo.minutes));
        }
        // An empty amount or prize is shown as 0 after the currency symbol.
        String money = TextUtils.isEmpty(callInfo.amount) ? "0" : callInfo.amount;
        String bouns = TextUtils.isEmpty(callInfo.prize) ? "0" : callInfo.prize;
        tvEarning.setText(UIUtils.getMoneySymbol() + " " + money);
        tvBouns.setText(UIUtils.getMoneySymbol() + " " + bouns);
        tvName.setText(callInfo.stu_nickname);
        ImageLoader.getInstance().displayImage(callInfo.stu_avatar, ivAvar);
    }

    /**
     * Toggles between the error panel and the three figures; the name and avatar views are left as
     * they are.
     */
    private void showNetErrorUI(boolean flag) {
        if (flag) {
            llNetError.setVisibility(View.VISIBLE);
            tvBouns.setVisibility(View.GONE);
            tvEarning.setVisibility(View.GONE);
            tvDuration.setVisibility(View.GONE);
        } else {
            llNetError.setVisibility(View.GONE);
            tvBouns.setVisibility(View.VISIBLE);
            tvEarning.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for the single room-join-complete action; onReceive handles it, and onDestroy
     * unregisters the receiver.
     */
    private void registerBroadcastReceiver() {
        final String[] actions = {
                "com.tencent.avsdk.ACTION_ROOM_JOIN_COMPLETE"
        };

        mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(
                this, actions, this);
    }


    private void saveDraft(int cid, String draft) {
        AppLog.d(TAG, "保存评价草稿 cid == " + cid + ", draft == " + draft);
        Prefs.getInstance().setPointerDraft(cid, draft);
    }

    /**
     * Runs after the submit reply. Justid mode opens the chat history instead of returning a
     * result; both modes finish this screen.
     */
    private void gotoChatHistory() {
        if (mFirstReview) {
            Prefs.getInstance().clearPointerDraft(mCid);
            startActivity(ChatHistoryActivity.createIntent(this));
        } else {
            // Returns position, requestSuc and the formatted text so the caller can update that
            // row. The draft is cleared on both paths.
            String content = etPointer.getText().toString();
            Prefs.getInstance().clearPointerDraft(mCid);
            Intent intent = new Intent();
            intent.putExtra("position", mPosition);
            intent.putExtra("requestSuc", true);
            intent.putExtra("cmt_content", formatPointer(content));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The edges count as outside because the comparisons are strict; for a field
     * at left 20 with width 300, x = 320 hides the keyboard.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token does nothing.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.iv_close)
    public void onClickClose(View v) {
        // Empty text saves no draft and sets no result. Otherwise the draft is stored under the
        // current mCid, which is 0 if the cid is still unresolved. List mode also returns
        // RESULT_OK with the position but without requestSuc.
        if (!TextUtils.isEmpty(etPointer.getText())) {
            saveDraft(mCid, etPointer.getText().toString());
            if (!mFirstReview) {
                Intent intent = new Intent();
                intent.putExtra("position", mPosition);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @OnClick(R.id.ll_network_error)
    public void onClickNetError(LinearLayout v) {
        reloadChatInfo();
    }

    @OnClick(R.id.btn_send)
    private void onClickSend(View v) {
        final String pointer = etPointer.getText().toString();
        // Whitespace-only text is rejected as well as empty text.
        if (TextUtils.isEmpty(pointer) || TextUtils.isEmpty(pointer.trim())) {
            ToastUtils.show(this, R.string.can_not_empty);
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mPointerILoading == null) {
            mPointerILoading = new PointerILoading();
        }
        // Disabled to stop a second submit. PointerILoading re-enables it only on failure, since
        // success finishes the screen.
        btnSend.setEnabled(false);

        // The request is posted to the main-thread handler, and onDestroy drops any post still
        // pending.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new PointerTask(mCid, formatPointer(pointer), mPointerILoading).request();
            }
        });
    }

    /**
     * 去除多余的换行\n和很多空格
     */
    private String formatPointer(String pointer) {
        // Runs of newlines collapse to one, then any whitespace run collapses to one space, then
        // one trailing whitespace character is removed; for example, "a\n\n\nb  c " becomes "a\nb
        // c". After the second step at most one trailing whitespace character can remain.
        String rpPointer = pointer.replaceAll("[\\n]{2,}", "\n").replaceAll("[\\s]{2,}", " ").replaceAll("[\\s]$", "");
        return rpPointer;
    }

    @Override
    protected void onDestroy() {
        // Clearing the queue keeps a posted PointerTask from starting after the screen is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive .. in .. action == " + action);

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // On room join, the typed text is saved as a draft and the screen finishes without setting
        // a result.
        if (action.equals("com.tencent.avsdk.ACTION_ROOM_JOIN_COMPLETE")) {
            Log.d(TAG, "收到房间加入成功的广播 ... ");
            if (!TextUtils.isEmpty(etPointer.getText())) {
                saveDraft(mCid, etPointer.getText().toString());
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // onClickClose sets the result and finishes. v is null here, and onClickClose never reads it.
        onClickClose(null);
    }

    @Override
    public void requestCallId(String justTalkId, ILoadingFinish ILoadingFinish) {
        AppLog.d(TAG, "requestCallId .. in .. justTalkId == " + justTalkId);
        // The reply goes to the mCallIDILoading field.
        new GetMyCallIdTask(justTalkId, mCallIDILoading).request();
    }

    @Override
    public void requestChatInfo(int cid, ILoadingFinish ILoadingFinish) {
        AppLog.d(TAG, "requestChatInfo .. in .. callId == " + cid);
        new GetCallInfoTask(cid, mChatInfoILoading).request();
    }

    @Override
    public void onGetSuccess(CallInfo info) {
        displayChatInfo(info);
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    @Override
    public void onGetFail(int error, String errorMessage) {
        AppLog.d(TAG, "onGetFail .. in .. ");
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
        showNetErrorUI(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is still dispatched, so the tap also reaches
        // its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles the submit reply. Code 1000 shows the already-reviewed toast and any other code
     * shows the submitted toast; both then leave through gotoChatHistory.
     */
    class PointerILoading implements ILoadingFinish{

        @Override
        public void onLoadingSuccess(String s, Object o) {
            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.dismiss();
            }
            if(o == null) return;
            if(!(o instanceof Result)) return;
            Result result = (Result) o;
            if(result == null) return;
            if (result.code == 1000) {
                ToastUtils.show(PointerActivity.this, R.string.have_pointer_already);
            } else {
                ToastUtils.show(PointerActivity.this, R.string.review_submitted);
            }
            gotoChatHistory();
        }

        @Override
        public void onLoadingFail(String s, CError cError) {
            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.dismiss();
            }
            // Re-enabled so the user can retry after a failed submit.
            btnSend.setEnabled(true);
        }
    }

    class GetChatInfoILoading implements ILoadingFinish {

        @Override
        public void onLoadingSuccess(String key, Object data) {
            AppLog.d(TAG, "GetChatInfoILoading .. onLoadingSuccess .. in ..");
            if(data == null) return;
            if(!(data instanceof CallInfo)) return;
            CallInfo callInfo = (CallInfo) data;
            onGetSuccess(callInfo);
        }

        @Override
        public void onLoadingFail(String key, CError cError) {
            onGetFail(0, null);
        }
    }

    /**
     * Stores the resolved cid and fills in that cid's draft only if the box is still empty, so
     * text typed meanwhile is kept. It then enables send and chains the call-info request.
     */
    class GetMyCallIDILoading implements ILoadingFinish {

        @Override
        public void onLoadingSuccess(String key, Object data) {
            if(data == null) return;
            if(!(data instanceof CallIdInfo)) return;
            CallIdInfo callIdInfo = (CallIdInfo) data;
            mCid = callIdInfo.cid;
            if (TextUtils.isEmpty(etPointer.getText())) {
                etPointer.setText(Prefs.getInstance().getPointerDraft(mCid));
            }
            btnSend.setEnabled(true);
            requestChatInfo(mCid, new GetChatInfoILoading());
        }

        @Override
        public void onLoadingFail(String key, CError cError) {
            onGetFail(0, null);
        }
    }
}
