/*
 * Lists the user's chat history page by page and returns a tapped entry to the hosting activity as
 * its result. The pull-to-refresh helper calls loadData with a page index and size, which sends a
 * GetChatHistoryTask that reports through the helper's ILoadingFinish. A row click puts the chosen
 * ChatHistoryItem and a type of 1 into a result intent, sets RESULT_OK and finishes the activity.
 * The activity that started this one for a result receives that intent.
 */
package com.elberel.teacher.funchat.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.history.chat.ChatHistoryAdapter;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.net.task.GetChatHistoryTask;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;

public class ChatHistoryFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private final static String TAG = "ChatHistoryFragment";
    private ChatHistoryAdapter chatHistoryAdapter;
    private final static int PER_NUM = 10;
    private PullToRefreshListViewLayoutHelper<ChatHistoryItem> chatHistoryHelper;

    private PullToRefreshListViewLayoutHelper.IHepler<ChatHistoryItem> chatHistoryIHelper = new PullToRefreshListViewLayoutHelper.IHepler<ChatHistoryItem>() {

        @Override
        public void loadData(ILoadingFinish loadingFinish, int pageIndex,
                int pageSize) {
            // Each page gets its own task, using the index and size chosen by the helper; the task
            // is not kept after the request starts.
            GetChatHistoryTask task = new GetChatHistoryTask(loadingFinish,
                    pageIndex, pageSize);
            task.request();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chathistory, container,
                false);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.container);

        chatHistoryAdapter = new ChatHistoryAdapter(getActivity(), 1);
        chatHistoryHelper = new PullToRefreshListViewLayoutHelper<ChatHistoryItem>(
                getActivity(), chatHistoryAdapter, chatHistoryIHelper);
        // The first load starts before the empty message and click listener are set and before the
        // list view is added to root.
        chatHistoryHelper.loadingFirstTime();
        chatHistoryHelper.setNoMessageAndIcoDrawableResid(getResources()
                .getString(R.string.chatlog_no_item), R.drawable.no_video);
        chatHistoryHelper.setItemClickListener(this);
        root.addView(chatHistoryHelper.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        AppLog.d(TAG, "onItemClick .. in .. ");
        // Positions above 0 are shifted down by one, so list position 1 reads adapter item 0 and
        // position 3 reads item 2; position 0 is left alone and also reads item 0.
        if (position > 0) {
            position--;
        }
        ChatHistoryItem itme = chatHistoryAdapter.getItem(position);
        Intent intent = new Intent();
        // The caller reads the extras by these exact keys; putExtra accepts the item because
        // ChatHistoryItem is Serializable or Parcelable.
        intent.putExtra("type", 1);
        intent.putExtra("ChatHistoryItem", itme);
        ChatHistoryFragment.this.getActivity().setResult(
                FragmentActivity.RESULT_OK, intent);
        // Finishing right after setResult is what delivers the result to the starting activity.
        ChatHistoryFragment.this.getActivity().finish();

    }
}
