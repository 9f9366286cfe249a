/*
 * Binds ChatHistoryItem rows to one of two layouts, fixed at construction: a plain report row or a
 * chat-history row. Both layouts keep a view holder in the recycled view's tag, and both fill
 * nickname, time, avatar and duration through setBaseView. The history row adds gender and age, a
 * comment line whose text and colour depend on the switch, review and saved-draft state, and a
 * message icon that opens a chat after a block check. It also has a collapse/expand control driven
 * by each item's EXPAND_STATE. GetLineRunnable measures the line count after layout, and
 * ExpandOnClickListener then toggles between the two states.
 */
package com.elberel.teacher.funchat.history.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.BlockHelper;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.history.viewholder.BaseHolder;
import com.elberel.teacher.funchat.history.viewholder.ChatItemHolder;
import com.elberel.teacher.funchat.history.viewholder.ReportHolder;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.entity.ChatHistoryItem;
import com.elberel.teacher.funchat.utils.Prefs;

public class ChatHistoryAdapter extends BaseListAdapter<ChatHistoryItem> {

    private static final String TAG = "ChatHistoryAdapter";

    /**
     * Set by the owner and called with the row position when a long comment row is tapped. It is
     * attached to views only after GetLineRunnable finds more than two lines.
     */
    private OnChatHistoryDefaultClickListener mDefaultClickListener;

    public interface OnChatHistoryDefaultClickListener {
        void onDefaultClick(int position);
    }

    private final Context mContext;
    /**
     * Fixed for the adapter's lifetime and decides which layout and holder getView builds. Any
     * value other than the two constants builds no holder and binds nothing.
     */
    private int TYPE = 0;
    public final static int TYPE_CHATHISTORY = 2;
    public final static int TYPE_CHATREPORT = 1;

    private String mReadRawFile;

    /**
     * type is expected to be TYPE_CHATHISTORY or TYPE_CHATREPORT.
     */
    public ChatHistoryAdapter(Context context, int type) {
        super(context);
        mContext = context;
        TYPE = type;
    }


    public void setOnDefaultClickListener(OnChatHistoryDefaultClickListener listener){
        mDefaultClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppLog.d(TAG, "getView .. in .. position == " + position);

        ReportHolder reportHolder = null;
        ChatItemHolder chatItemHolder = null;
        // A recycled view's tag is cast to the holder for this adapter's TYPE. This holds because
        // TYPE never changes after construction.
        switch (TYPE) {
            case TYPE_CHATREPORT:
                if(convertView == null){
                    reportHolder = new ReportHolder();
                    convertView = baseInflater.inflate(reportHolder.resId, null);
                    reportHolder.avarImg = (ImageView)convertView.findViewById(R.id.iv_avar);
                    reportHolder.tvTimeInfo = (TextView)convertView.findViewById(R.id.tv_time_info);
                    reportHolder.tvNickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
                    reportHolder.tvChatTime = (TextView)convertView.findViewById(R.id.tv_chat_time);
                    convertView.setTag(reportHolder);
                }else{
                    reportHolder = (ReportHolder)convertView.getTag();
                }
                break;

            case TYPE_CHATHISTORY:
                if(convertView == null){
                    chatItemHolder = new ChatItemHolder();
                    convertView = baseInflater.inflate(chatItemHolder.resId, null);
                    chatItemHolder.avarImg = (ImageView)convertView.findViewById(R.id.iv_avar);
                    chatItemHolder.tvTimeInfo = (TextView)convertView.findViewById(R.id.tv_time_info);
                    chatItemHolder.tvNickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
                    chatItemHolder.tvChatTime = (TextView)convertView.findViewById(R.id.tv_chat_time);
                    chatItemHolder.rytAge = (LinearLayout)convertView.findViewById(R.id.ryt_age);
                    chatItemHolder.ivAge = (ImageView)convertView.findViewById(R.id.iv_age);
                    chatItemHolder.ivExpand = (ImageView)convertView.findViewById(R.id.iv_expand);
                    chatItemHolder.tvAge = (TextView)convertView.findViewById(R.id.tv_age);
                    chatItemHolder.tvCmtInfo = (TextView)convertView.findViewById(R.id.tv_cmt_info);
                    chatItemHolder.tvClickCmt = (TextView)convertView.findViewById(R.id.tv_click_to_comment);
                    chatItemHolder.dividerView = convertView.findViewById(R.id.msg_bottom_divider);
                    chatItemHolder.ivMessage = (ImageView)convertView.findViewById(R.id.message_iv);
                    convertView.setTag(chatItemHolder);
                }else{
                    chatItemHolder = (ChatItemHolder)convertView.getTag();
                }
                break;

            default:
                break;
        }

        // With null or empty data the view is returned without any binding.
        if (datas != null && datas.size() != 0) {
            final ChatHistoryItem item = datas.get(position);

            // The position is recorded before the null check. Listeners and runnables that hold
            // this recycled holder then read the row it now shows, not an earlier one.
            if(chatItemHolder != null){
                chatItemHolder.position = position;
            }

            if(item == null){
                return convertView;
            }

            switch (TYPE) {
                case TYPE_CHATREPORT:
                    setBaseView(item, reportHolder);

                    break;
                case TYPE_CHATHISTORY:
                    // A new listener is set on every bind, so it captures this row's item rather
                    // than an item from an earlier use of the recycled view.
                    chatItemHolder.ivMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BlockHelper.check(item.uid, item.u_ucid, item.u_from, new BlockHelper.IIsBlocked() {
                                @Override
                                public void onIsBlocked(boolean isBlock) {
                                    // The chat opens only when the check reports not blocked.
                                    // Otherwise nothing happens.
                                    if(!isBlock){
                                        int type = 0;
                                        // u_from 1 maps to 1, 2 maps to 2, and every other value
                                        // maps to 0. The same type picks the account and is also
                                        // passed to ChatActivity.
                                        switch (item.u_from) {
                                            case 1:
                                                type = 1;
                                                break;
                                            case 2:
                                                type = 2;
                                                break;
                                            default:
                                                type = 0;
                                                break;
                                        }
                                        String cyvaBexAccount = CyvabexDataHelper.getCyvabexAccount(type, item.uid, item.u_ucid);
                                        Intent intent = ChatActivity.createIntent(mContext, item.uid, cyvaBexAccount, item.nickname, item.avatar, type, item.u_ucid);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    });
                    setBaseView(item, chatItemHolder);
                    // Any sex value other than 1, including 0, gets the female background and
                    // icon.
                    if(item.sex == 1){
                        chatItemHolder.rytAge.setBackgroundResource(R.drawable.corner_male_red_bg);
                        chatItemHolder.ivAge.setImageResource(R.drawable.gender_male);
                    }else{
                        chatItemHolder.rytAge.setBackgroundResource(R.drawable.corner_female_red_bg);
                        chatItemHolder.ivAge.setImageResource(R.drawable.gender_female);
                    }

                    setText(item.age,chatItemHolder.tvAge);

                    // Hides the divider under the last row only. With 5 items, position 4 hides it
                    // and positions 0 to 3 show it.
                    if(position == datas.size() - 1){
                        chatItemHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        chatItemHolder.dividerView.setVisibility(View.VISIBLE);
                    }

                    // Called on every bind, because the text views may still carry colour and
                    // visibility from another row.
                    setCmtInfo(item.cid, chatItemHolder.tvCmtInfo,
                                        chatItemHolder.tvClickCmt,
                                        item.comment_content,
                                        item.isSwitchOn(),
                                        item.hasReview());

                    // EXPAND_STATE: 1 expanded, 2 collapsed, -1 line count not measured yet
                    if(item.EXPAND_STATE == 1){
                        chatItemHolder.tvCmtInfo.setMaxLines(Integer.MAX_VALUE);
                        chatItemHolder.ivExpand.setVisibility(View.VISIBLE);
                        ExpandOnClickListener listener = new ExpandOnClickListener(chatItemHolder);
                        chatItemHolder.ivExpand.setOnClickListener(listener);
                        chatItemHolder.ivExpand.setImageResource(R.drawable.ic_collapse_small_holo_light);
                    } else if (item.EXPAND_STATE == -1) {
                        chatItemHolder.tvCmtInfo.setMaxLines(Integer.MAX_VALUE);
                        chatItemHolder.tvCmtInfo.post(new GetLineRunnable(chatItemHolder));
                    } else if (item.EXPAND_STATE == 2) {
                        chatItemHolder.tvCmtInfo.setMaxLines(2);
                        chatItemHolder.ivExpand.setVisibility(View.VISIBLE);
                        ExpandOnClickListener listener = new ExpandOnClickListener(chatItemHolder);
                        chatItemHolder.ivExpand.setOnClickListener(listener);
                        chatItemHolder.ivExpand.setImageResource(R.drawable.ic_expand_small_holo_light);
                    }
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Fields shared by both holder types. An empty avatar falls back to the default student image.
     * When minutes is 0, tvChatTime is cleared.
     */
    private void setBaseView(ChatHistoryItem item, BaseHolder holder) {
        setText(item.nickname, holder.tvNickName);
        setText(TimeUtil.fomatTimeEN(item.create_time), holder.tvTimeInfo);
        if(holder.avarImg != null){
            if(TextUtils.isEmpty(item.avatar)){
                holder.avarImg.setImageResource(R.drawable.common_student);
            } else {
                CustomImageLoader.getInstance().loadImage(holder.avarImg, item.avatar);
            }
        }
        if (item.minutes != 0) {
            setText(TimeUtil.getShowHourMinuteSecondEnglish(item.minutes), holder.tvChatTime);
            holder.tvChatTime.setTextColor(mContext.getResources().getColor(R.color.msg_item_content_text_color));
        } else {
            setText(null, holder.tvChatTime);
        }
    }

    /**
     * Null and empty text both clear the view, so a recycled view never keeps an earlier row's
     * text.
     */
    private void setText(String text, TextView textView){
        if(text != null && text.length() > 0){
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    private int getResId(ReportHolder reportHolder, ChatItemHolder chatItemHolder, int resId){
        int resIdTmp ;
        if(reportHolder != null){
            resIdTmp = reportHolder.resId;
        } else if (chatItemHolder != null) {
            resIdTmp = chatItemHolder.resId;
        } else {
            resIdTmp = resId;
        }
        return resIdTmp;
    }

    private void setCmtInfo(int cid, TextView cmtInfoTv, TextView tvClickCmt, String content, boolean switchOn, boolean hasReview) {
        // Resets the prompt visibility and the normal text colour first, so the branches below
        // only need to set what differs.
        tvClickCmt.setVisibility(View.GONE);
        cmtInfoTv.setTextColor(mContext.getResources().getColor(R.color.msg_item_content_text_color));
        // Switch off shows the missed-call text in red. Switch on with a review shows the content,
        // or the unreviewed text plus the prompt when the content is empty. Switch on without a
        // review shows the saved draft in red, or the unreviewed text plus the prompt when there
        // is no draft.
        if(switchOn){
            if(hasReview){
                if(!TextUtils.isEmpty(content)){
                    cmtInfoTv.setText(content);
                } else {
                    tvClickCmt.setVisibility(View.VISIBLE);
                    tvClickCmt.setText(mContext.getString(R.string.click_to_comment));
                    cmtInfoTv.setText(mContext.getString(R.string.unreviewed));
                }
            }else{
                // The draft is read from Prefs by cid, the same store ChatHistoryActivity reads
                // when a PointerActivity result arrives.
                String draft = Prefs.getInstance().getPointerDraft(cid);
                cmtInfoTv.setTextColor(mContext.getResources().getColor(R.color.red));
                if(TextUtils.isEmpty(draft)){
                    tvClickCmt.setVisibility(View.VISIBLE);
                    tvClickCmt.setText(mContext.getString(R.string.click_to_comment));
                    cmtInfoTv.setText(mContext.getString(R.string.unreviewed));
                }else{
                    cmtInfoTv.setText(draft);
                }
            }
        }else{
            cmtInfoTv.setText(mContext.getString(R.string.call_missed));
            cmtInfoTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }

    /**
     * Toggles one row between collapsed (2 lines, expand icon) and expanded (no limit, collapse
     * icon). It looks up the item by the holder's position at click time, so after recycling it
     * acts on whichever row the holder currently shows.
     */
    class ExpandOnClickListener implements View.OnClickListener{
        ChatItemHolder chatItemHolder;

        ExpandOnClickListener(ChatItemHolder holder){
            chatItemHolder = holder;
        }

        @Override
        public void onClick(View v) {
            ChatHistoryItem item = getDatas().get(chatItemHolder.position);
            // Rows not yet measured (-1) ignore the click.
            if(item.EXPAND_STATE == -1){
                return;
            }
            if(item.EXPAND_STATE == 2){
                item.EXPAND_STATE = 1;
                chatItemHolder.tvCmtInfo.setMaxLines(Integer.MAX_VALUE);
                // Explicitly asks for a new layout so the row is re-measured at its new height.
                chatItemHolder.tvCmtInfo.requestLayout();
                chatItemHolder.ivExpand.setImageResource(R.drawable.ic_collapse_small_holo_light);
            } else if (item.EXPAND_STATE == 1) {
                item.EXPAND_STATE = 2;
                chatItemHolder.tvCmtInfo.setMaxLines(2);
                chatItemHolder.tvCmtInfo.requestLayout();
                chatItemHolder.ivExpand.setImageResource(R.drawable.ic_expand_small_holo_light);
            }

            // Writes the item back at the same position, because getView reads EXPAND_STATE on the
            // next bind to restore the row.
            getDatas().set(chatItemHolder.position, item);
        }

    }

    /**
     * Runs after the comment view has been laid out with no line limit. With more than two lines
     * it collapses the text to 2, sets state 2, shows the expand icon, and routes taps on the
     * row's text and avatar views to the default listener. With two or fewer lines it hides the
     * icon and leaves the state at -1, so the next bind measures again.
     */
    class GetLineRunnable implements Runnable{
        ChatItemHolder chatItemHolder;

        GetLineRunnable(ChatItemHolder holder){
            chatItemHolder = holder;
        }

        @Override
        public void run() {
            // The line count is read here, in a posted runnable, rather than inside getView
            // because it is only known after layout.
            if(chatItemHolder.tvCmtInfo.getLineCount() > 2){
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads holder.position when tapped, not when it is created.
                        if(mDefaultClickListener != null){
                            mDefaultClickListener.onDefaultClick(chatItemHolder.position);
                        }
                    }
                };
                chatItemHolder.tvCmtInfo.setOnClickListener(clickListener);
                chatItemHolder.avarImg.setOnClickListener(clickListener);
                chatItemHolder.tvNickName.setOnClickListener(clickListener);
                chatItemHolder.tvChatTime.setOnClickListener(clickListener);
                chatItemHolder.tvTimeInfo.setOnClickListener(clickListener);
                chatItemHolder.tvClickCmt.setOnClickListener(clickListener);
                ChatHistoryItem item = getDatas().get(chatItemHolder.position);
                chatItemHolder.tvCmtInfo.setMaxLines(2);
                item.EXPAND_STATE = 2;
                chatItemHolder.ivExpand.setVisibility(View.VISIBLE);
                chatItemHolder.ivExpand.setImageResource(R.drawable.ic_expand_small_holo_light);
                ExpandOnClickListener listener = new ExpandOnClickListener(chatItemHolder);
                chatItemHolder.ivExpand.setOnClickListener(listener);
                getDatas().set(chatItemHolder.position, item);
            } else {
                chatItemHolder.ivExpand.setVisibility(View.GONE);
            }
        }

    }

}
