/*
 * Shows the teacher's chat history as a paged pull-to-refresh list and lets the user act on a
 * tapped row. Pages are loaded by GetChatHistoryTask through the IHepler callback, and
 * ChatHistoryAdapter draws the rows in its chat-history mode. A non-zero "Title" extra turns the
 * screen into a picker that returns the tapped item to the caller as its result. Otherwise a tap
 * may open PointerActivity with request code 10001, and onActivityResult writes that screen's
 * result back into the same adapter row.
 */
package com.elberel.teacher.funchat.history.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.main.PointerActivity;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.task.GetChatHistoryTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chat_history)
public class ChatHistoryActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ChatHistoryActivity";

    @ViewInject(R.id.container)
    private LinearLayout llContainer;

    private ChatHistoryAdapter chatHistoryAdapter;

    private PullToRefreshListViewLayoutHelper<ChatHistoryItem> chatHistoryHelper;

    /**
     * Resource id read from the "Title" extra. 0 means no extra was given, which selects the
     * default title and the open-PointerActivity behaviour instead of picker mode.
     */
    private int titleId;

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initActionBar, which reads titleId to choose the title.
        getIntentDateIfExist();
        initActionBar();
        initListView();
    }

    private void getIntentDateIfExist() {
        titleId = getIntent().getIntExtra("Title", 0);
    }

    private void initActionBar() {
        ActionBarViewHelper actBarHelper = new ActionBarViewHelper(this, getSupportActionBar(), this,
                titleId == 0 ? R.string.chat_history_title : titleId, R.drawable.back_selector, 0, 0, 0);
        actBarHelper.show();
    }

    private void initListView() {
        chatHistoryAdapter = new ChatHistoryAdapter(this, ChatHistoryAdapter.TYPE_CHATHISTORY);
        chatHistoryAdapter.setOnDefaultClickListener(new ChatHistoryAdapter.OnChatHistoryDefaultClickListener() {
            @Override
            public void onDefaultClick(int position) {
                gotoPointerActivity(position);
            }
        });
        // chatHistoryIHelper is set by a field initializer, so it already exists by the time
        // onCreate passes it here.
        chatHistoryHelper = new PullToRefreshListViewLayoutHelper<ChatHistoryItem>(this, chatHistoryAdapter, chatHistoryIHelper);
        chatHistoryHelper.getListView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        chatHistoryHelper.loadingFirstTime();
        chatHistoryHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.chatlog_no_item), R.drawable.no_video);
        chatHistoryHelper.setItemClickListener(this);
        llContainer.addView(chatHistoryHelper.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns silently when the adapter or item is missing, when the item's switch is off, or when
     * it already has a review. Only the remaining rows open PointerActivity. The position is
     * passed along so the result can name the row to update.
     */
    private void gotoPointerActivity(int position) {
        // Runs before all the checks, so the event is sent even when no screen opens.
        FunChatTeacherApplication.getInstance().umengEvent("27");
        ChatHistoryAdapter adapter = chatHistoryAdapter;
        if(adapter == null){
            return;
        }
        ChatHistoryItem item = adapter.getItem(position);

        if(item == null){
            return;
        }

        if(!item.isSwitchOn()){
            return;
        }

        if(item.hasReview()){
            return;
        }

        Intent intent = PointerActivity.createIntent(this, position, item.cid);
        // 10001 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 10001);
    }

    private PullToRefreshListViewLayoutHelper.IHepler<ChatHistoryItem> chatHistoryIHelper = new PullToRefreshListViewLayoutHelper.IHepler<ChatHistoryItem>() {

        @Override
        public void loadData(ILoadingFinish loadFinish, int page, int pageSize) {
            new GetChatHistoryTask(loadFinish, page, pageSize).request();
        }

    };

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        AppLog.d(TAG, "onItemClick .. in .. ");
        // Positions above 0 are shifted down by one before the adapter is indexed. Position 0 is
        // left alone, so list positions 0 and 1 both read item 0.
        if(position > 0){
            position--;
        }
        ChatHistoryItem item = chatHistoryAdapter.getItem(position);
        // Picker mode hands the item back in the "ChatHistoryItem" extra and closes, instead of
        // opening another screen.
        if (titleId != 0) {
            Intent intent = new Intent();
            intent.putExtra("ChatHistoryItem", item);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            gotoPointerActivity(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed by returning true, so super never sees it. finish runs only
            // on the first down event, not on repeats or on the up event.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 10001){
            // -1 is the fallback when no position came back, and in that case no row is touched.
            final int position = data.getIntExtra("position", -1);
            final boolean isOk = data.getBooleanExtra("requestSuc", false);
            if(position != -1){
                final ChatHistoryItem item = chatHistoryAdapter.getItem(position);
                // The stored draft for this cid is loaded first. On success it is replaced by the
                // returned comment text and mark_status becomes 1. Then set pushes the changed
                // item into its row.
                item.comment_content = Prefs.getInstance().getPointerDraft(item.cid);
                if(isOk){
                    item.mark_status = 1;
                    item.comment_content = data.getStringExtra("cmt_content");
                }
                chatHistoryAdapter.set(position, item);
            }
        }
    }

}
