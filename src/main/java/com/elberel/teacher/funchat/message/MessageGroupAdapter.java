/*
 * Binds each MessageGroup in the adapter's list to a row showing its title, an unread badge, a
 * draft marker, a preview of the latest message, its formatted time and an avatar. getView
 * inflates message_group_item only for new rows. It caches the child views in a ViewHolder stored
 * as the row's tag, so recycled rows skip the lookups. Because rows are reused, each bind resets
 * or rewrites every visible field. setShowUnReadCount decides whether the badge may appear and
 * affects rows bound after the call.
 */
package com.elberel.teacher.funchat.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.views.RoundImageView;

public class MessageGroupAdapter extends BaseListAdapter<MessageGroup> {
    private static final String TAG = "MessageGroupAdapter";
    private final Context mContext;
    /**
     * When false, the unread badge stays hidden even for groups with unread messages, but its size
     * and text are still recalculated.
     */
    private boolean mShowUnReadCount;

    public MessageGroupAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setShowUnReadCount(boolean showUnReadCount) {
        this.mShowUnReadCount = showUnReadCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLog.d(TAG, "getView .. in .. position == " + position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = baseInflater.inflate(R.layout.message_group_item, null);
            holder = new ViewHolder();
            holder.avarImg = (RoundImageView) convertView.findViewById(R.id.iv_avar);
            holder.tvUnReadCount = (TextView) convertView.findViewById(R.id.tv_unread_icon);
            holder.tvTimeInfo = (TextView) convertView.findViewById(R.id.tv_time_info);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.tvDraft = (TextView) convertView.findViewById(R.id.tv_draft);
            holder.tvChatRecord = (TextView) convertView.findViewById(R.id.tv_chat_record);
            holder.dividerView = convertView.findViewById(R.id.msg_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty list returns the row unbound, so a recycled view keeps whatever it showed
        // before.
        if (datas == null || datas.size() == 0) {
            return convertView;
        }

        MessageGroup messageGroup = datas.get(position);
        if (messageGroup == null) {
            return convertView;
        }
        // Both are reset to GONE before binding, because a recycled row may still show the
        // previous group's draft marker or badge.
        holder.tvDraft.setVisibility(View.GONE);
        holder.tvUnReadCount.setVisibility(View.GONE);
        setText(messageGroup.getMessageGroupDb().getTitle(), holder.tvNickName);
        int unReadNum = messageGroup.getUnReadNum();
        if (unReadNum > 0) {
            if (mShowUnReadCount) {
                holder.tvUnReadCount.setVisibility(View.VISIBLE);
            }
            // The cast requires the badge's parent in message_group_item to be a RelativeLayout.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.tvUnReadCount.getLayoutParams();
            // Counts from 1 to 99 get the common_unread_big_height badge with the number, e.g. 7
            // shows "7". From 100 up the badge uses common_unread_small_height and empty text, so
            // no number is shown.
            if (unReadNum <= 99) {
                param.height = mContext.getResources().getDimensionPixelOffset(R.dimen.common_unread_big_height);
                holder.tvUnReadCount.setText(unReadNum + "");
            } else {
                param.height = mContext.getResources().getDimensionPixelOffset(R.dimen.common_unread_small_height);
                holder.tvUnReadCount.setText("");
            }
            // Width equals height, so the badge is square. The negative top and right margins of
            // half the height, e.g. -10 for a 20px badge, move it up and out to the right by half
            // its size.
            param.width = param.height;
            param.setMargins(0, -param.height / 2, -param.height / 2, 0);
            holder.tvUnReadCount.setLayoutParams(param);

        }
        // A recent message state of 1 shows the draft marker; any other value leaves it hidden
        // from the reset above.
        if (messageGroup.getMessageGroupDb().getRecentMsgState() == 1) {
            holder.tvDraft.setVisibility(View.VISIBLE);
        }
        int style = messageGroup.getMessageGroupDb().getRecentMsgStyle();
        // Styles 2 and 3 replace the content with the fixed message_image and message_call
        // strings. Style 1 and any other value show the stored content text.
        switch (style) {
            case 1:
                setText(messageGroup.getMessageGroupDb().getRecentMsgContent(), holder.tvChatRecord);
                break;
            case 2:
                setText(mContext.getString(R.string.message_image), holder.tvChatRecord);
                break;
            case 3:
                setText(mContext.getString(R.string.message_call), holder.tvChatRecord);

                break;
            default:
                setText(messageGroup.getMessageGroupDb().getRecentMsgContent(), holder.tvChatRecord);
                break;
        }

        setText(TimeUtil.fomatTimeEN(messageGroup.getMessageGroupDb().getRecentMsgTime()), holder.tvTimeInfo);
        if (holder.avarImg != null) {
            // Peer uid -2 gets the fixed mes_reserve icon, checked before the image URL. Otherwise
            // an empty recent image falls back to common_student, and a non-empty one is loaded
            // through CustomImageLoader.
            if (messageGroup.getMessageGroupDb().getPeerUid() == -2) {
                holder.avarImg.setImageResource(R.drawable.mes_reserve);
            } else if (TextUtils.isEmpty(messageGroup.getMessageGroupDb().getRecentMsgImg())) {
                holder.avarImg.setImageResource(R.drawable.common_student);
            } else {
                CustomImageLoader.getInstance().loadImage(holder.avarImg, messageGroup.getMessageGroupDb().getRecentMsgImg());
            }
        }

        // The last row hides its bottom divider. Other rows must set it back to VISIBLE, because
        // the recycled view may have been the last row earlier.
        if (position == datas.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Null or empty content clears the view rather than leaving a recycled row's old text.
     */
    private void setText(String content, TextView tv) {
        if (content != null && content.length() > 0) {
            tv.setText(content);
        } else {
            tv.setText("");
        }
    }

    private class ViewHolder {
        RoundImageView avarImg;
        TextView tvUnReadCount;// 显示未读数控件
        TextView tvTimeInfo;
        TextView tvNickName;// 姓名
        TextView tvDraft;// 是否有草稿
        TextView tvChatRecord;

        View dividerView;
    }

}
