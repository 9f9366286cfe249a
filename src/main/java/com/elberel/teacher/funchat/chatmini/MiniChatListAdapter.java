/*
 * Backs a chat message list: it keeps an ordered in-memory list of MessageModel items, picks one
 * of five row layouts from each message's type, and fills the row with avatar, text or picture,
 * send state and an optional timestamp. Each row is inflated once per type and reused through a
 * view holder stored under a keyed tag. A long press opens a popup with resend, copy and delete
 * actions. Their listeners dismiss the shared popup, change the list and refresh it. Tapping a
 * picture opens a viewer over every picture in the list. The public data setters never refresh the
 * list, so callers must call notifyDataSetChanged after using them.
 */
package com.elberel.teacher.funchat.chatmini;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatControl;
import com.elberel.teacher.funchat.chat.MessageModel;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.utils.MsgImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class MiniChatListAdapter extends BaseAdapter {
    private final static String TAG = "MiniChatListAdapter";
    private LayoutInflater mInflater = null;
    /**
     * Backing list in display order, index 0 at the top; getView, the click listeners and the
     * time-gap check all index into it, and resend and delete change it in place.
     */
    private LinkedList<MessageModel> mDateList = new LinkedList<MessageModel>();
    private MiniChatActivity mActivity;

    /**
     * Built once in the constructor and shared by every avatar load in getView.
     */
    private DisplayImageOptions mAvatarOptions;
    /**
     * Placeholder bitmaps for received and sent picture rows, decoded on first use in getView and
     * then reused for all rows of that side.
     */
    private Bitmap mBitmapLeftBg;
    private Bitmap mBitmapRightBg;
    /**
     * The single open long-press popup, if any; showDialog replaces it on each long press, and
     * both action listeners dismiss it and set it back to null.
     */
    private PopupWindow mPopupWindow;

    public MiniChatListAdapter(MiniChatActivity context) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);

        // Avatars show common_photo while loading, for an empty URI and on failure, are cached in
        // memory and on disk, drawn with rounded corners of radius 8 and decoded as RGB_565.
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.common_photo)
                .showImageForEmptyUri(R.drawable.common_photo)
                .showImageOnFail(R.drawable.common_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Copies the given items into the backing list in place of the old ones; the list is not
     * redrawn until the caller notifies.
     */
    public void setData(ArrayList<MessageModel> datas) {
        mDateList.clear();
        mDateList.addAll(datas);
    }

    public void addDateFirst(MessageModel d) {
        mDateList.addFirst(d);
    }

    public void addDataLast(MessageModel d) {
        mDateList.addLast(d);
    }

    /**
     * Returns the create time of the topmost message, or the current time when the list is empty.
     */
    public long getFirstMsgTime() {
        if (mDateList != null && mDateList.size() > 0) {
            return mDateList.get(0).getCreateTime();
        }
        return System.currentTimeMillis();
    }

    /**
     * Linear scan returning the first message whose id matches; an empty or null id returns null
     * at once, without scanning.
     */
    public MessageModel findMsgById(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        for (MessageModel mm : mDateList) {
            if (msgId.equals(mm.getMsgId())) {
                return mm;
            }
        }
        return null;
    }

    /**
     * Shared holder fields: every row type has an avatar and a date label that showMsgTimeOrNot
     * fills.
     */
    class ViewHolderBase {
        public ImageView avatarIv;
        public TextView dateIv;
    }

    /**
     * For received text rows (type 1) only avatarIv, dateIv and textTv are set, so progressBar and
     * stateIv stay null.
     */
    class ViewHolderText extends ViewHolderBase {
        ProgressBar progressBar;
        ImageView stateIv;
        public TextView textTv;
    }

    /**
     * For received picture rows (type 3) progressTv and stateIv are never looked up and stay null,
     * which is why the binding code checks them before use.
     */
    class ViewHolderImage extends ViewHolderBase {
        ImageView picIv;
        View progressView;
        TextView progressTv;
        ImageView stateIv;
    }

    class ViewHolderCall extends ViewHolderBase {
        ImageView iconTv;
        TextView textTv;
        TextView textTvCourseInfo;
        RelativeLayout bgLl;
    }

    // Message types: 1 text left, 2 text right, 3 image left, 4 image right, 5 call left
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type is the message type itself, 1 to 5. It must stay below getViewTypeCount
        // (6), or the list would reject the reused view.
        int type = getItemViewType(position);

        ViewHolderText viewHolderText = null;
        ViewHolderImage viewHolderImage = null;
        ViewHolderCall callHolder = null;

        // On first use for this type the layout is inflated and its child views are found once and
        // kept in a holder, so later reuse avoids findViewById.
        if (convertView == null) {// 还没有缓存，缓存没有数据显示。
            switch (type) {
                case 2:
                case 1:
                    convertView = mInflater.inflate(type == 2 ? R.layout.mini_msg_text_right_layout : R.layout.mini_msg_text_left_layout, null);
                    viewHolderText = new ViewHolderText();
                    viewHolderText.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);

                    if (type == 2) {
                        viewHolderText.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_right_avatar);
                        viewHolderText.textTv = (TextView) convertView.findViewById(R.id.msg_text_right_content);
                        viewHolderText.progressBar = (ProgressBar) convertView.findViewById(R.id.msg_text_right_progress);
                        viewHolderText.stateIv = (ImageView) convertView.findViewById(R.id.msg_text_right_state);
                    } else {
                        viewHolderText.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_left_avatar);
                        viewHolderText.textTv = (TextView) convertView.findViewById(R.id.msg_text_left_content);
                    }
                    convertView.setTag(R.id.id_msg_view_holder, viewHolderText);
                    break;
                case 4:
                case 3:
                    convertView = mInflater.inflate(type == 4 ? R.layout.mini_msg_image_right_layout : R.layout.mini_msg_image_left_layout, null);
                    viewHolderImage = new ViewHolderImage();
                    viewHolderImage.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                    if (type == 4) {
                        viewHolderImage.avatarIv = (ImageView) convertView.findViewById(R.id.msg_image_right_avatar);
                        viewHolderImage.picIv = (ImageView) convertView.findViewById(R.id.msg_image_right_content);
                        viewHolderImage.progressView = convertView.findViewById(R.id.msg_image_right_progress_layout);
                        viewHolderImage.progressTv = (TextView) convertView.findViewById(R.id.msg_image_right_progress_count);
                        viewHolderImage.stateIv = (ImageView) convertView.findViewById(R.id.msg_image_right_state);
                    } else {
                        viewHolderImage.avatarIv = (ImageView) convertView.findViewById(R.id.msg_image_left_avatar);
                        viewHolderImage.picIv = (ImageView) convertView.findViewById(R.id.msg_image_left_content);
                        viewHolderImage.progressView = (ProgressBar) convertView.findViewById(R.id.msg_image_left_progress);
                    }
                    convertView.setTag(R.id.id_msg_view_holder, viewHolderImage);
                    break;
                case 5:
                    convertView = mInflater.inflate(R.layout.mini_msg_call_left_layout, null);
                    callHolder = new ViewHolderCall();
                    callHolder.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                    callHolder.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_left_avatar);
                    callHolder.bgLl = (RelativeLayout) convertView.findViewById(R.id.msg_call_left_layout);
                    callHolder.iconTv = (ImageView) convertView.findViewById(R.id.msg_call_left_icon);
                    callHolder.textTv = (TextView) convertView.findViewById(R.id.msg_call_left_content);
                    callHolder.textTvCourseInfo = (TextView) convertView.findViewById(R.id.msg_call_course_info);
                    convertView.setTag(R.id.id_msg_view_holder, callHolder);
                    break;
            }
            convertView.setAlpha(0.5f);
        } else {
            // A reused view always comes from the same type, so the holder under the keyed tag has
            // the matching class.
            switch (type) {
                case 1:
                case 2:
                    viewHolderText = (ViewHolderText) convertView.getTag(R.id.id_msg_view_holder);
                    break;
                case 3:
                case 4:
                    viewHolderImage = (ViewHolderImage) convertView.getTag(R.id.id_msg_view_holder);
                    break;
                case 5:
                    callHolder = (ViewHolderCall) convertView.getTag(R.id.id_msg_view_holder);
                    break;
            }
        }

        // 获取数据填充到View的缓存中
        final MessageModel mm = getItem(position);

        // The plain tag holds the message id, while the holder sits under the keyed tag, so
        // setting one does not overwrite the other.
        convertView.setTag(mm.getMsgId());

        // Message states: 2 sending, 3 sent, 4 failed
        switch (type) {
            // For sent text (type 2) the state picks the indicator: sent hides both, failed shows
            // a tappable state icon that resends, and sending shows only the spinner. Any other
            // state leaves whatever a reused view showed before.
            case 1:
            case 2:
                showMsgTimeOrNot(position, viewHolderText);
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), viewHolderText.avatarIv, mAvatarOptions);
                viewHolderText.textTv.setText(mm.getMsgText());
                if (type == 1) {
                    // Received text rows have no progress or state views.
                } else if (mm.getMsgStatus() == 3) {
                    viewHolderText.progressBar.setVisibility(View.GONE);
                    viewHolderText.stateIv.setVisibility(View.GONE);
                } else if (mm.getMsgStatus() == 4) {
                    viewHolderText.progressBar.setVisibility(View.GONE);
                    viewHolderText.stateIv.setVisibility(View.VISIBLE);
                    viewHolderText.stateIv.setOnClickListener(new SendFailOnClickListener(mm));
                } else if (mm.getMsgStatus() == 2) {
                    viewHolderText.progressBar.setVisibility(View.VISIBLE);
                    viewHolderText.stateIv.setVisibility(View.GONE);
                }
                break;
            case 3:
            case 4:
                showMsgTimeOrNot(position, viewHolderImage);
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), viewHolderImage.avatarIv, mAvatarOptions);
                // A thumbnail path is preferred; when it is null the full picture path is used
                // instead.
                String picPath = mm.getThumbPicPath();
                if (picPath == null)
                    picPath = mm.getPicPath();
                Bitmap defaultBitmap = null;
                if (type == 3) {
                    if (mBitmapLeftBg == null) {
                        mBitmapLeftBg = BitmapFactory.decodeResource(
                                mActivity.getResources(), R.drawable.msg_image_box_white_bg);
                    }
                    defaultBitmap = mBitmapLeftBg;
                } else if (type == 4) {
                    if (mBitmapRightBg == null) {
                        mBitmapRightBg = BitmapFactory.decodeResource(
                                mActivity.getResources(),
                                R.drawable.msg_image_lightblue_bg);
                    }
                    defaultBitmap = mBitmapRightBg;
                }

                // The picture view is sized for the path before the load starts; the side's
                // placeholder bitmap is shown until the picture arrives.
                MsgImageLoader.getInstance().initImageViewLayoutParams(
                        viewHolderImage.picIv, picPath);
                MsgImageLoader.getInstance().loadImage(viewHolderImage.picIv,defaultBitmap, picPath);

                // Same state handling as text rows, but the null checks let received pictures pass
                // through without a state icon. While sending, the label shows the upload
                // progress, for example 42 gives "42%".
                if (mm.getMsgStatus() == 3) {
                    viewHolderImage.progressView.setVisibility(View.GONE);
                    if (null != viewHolderImage.stateIv)
                        viewHolderImage.stateIv.setVisibility(View.GONE);
                } else if (mm.getMsgStatus() == 4) {
                    viewHolderImage.progressView.setVisibility(View.GONE);
                    if (null != viewHolderImage.stateIv) {
                        viewHolderImage.stateIv.setVisibility(View.VISIBLE);
                        viewHolderImage.stateIv
                                .setOnClickListener(new SendFailOnClickListener(mm));
                    }
                } else if (mm.getMsgStatus() == 2) {
                    viewHolderImage.progressView.setVisibility(View.VISIBLE);
                    if (null != viewHolderImage.progressTv)
                        viewHolderImage.progressTv.setText(mm.getProgress() + "%");
                    if (null != viewHolderImage.stateIv)
                        viewHolderImage.stateIv.setVisibility(View.GONE);
                }
                // Each bind attaches a new listener that holds the current message id, so a reused
                // view always opens the picture of the message it now shows.
                viewHolderImage.picIv.setOnClickListener(new ImageOnClickListener(mm.getMsgId()));
                break;
            case 5:
                showMsgTimeOrNot(position, callHolder);
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), callHolder.avatarIv, mAvatarOptions);
                // Call states: 9 finished call, 10 missed call
                if (mm.getCallState() == 9) {
                    callHolder.bgLl.setBackgroundResource(R.drawable.text_box_blue_bg_left);
                    callHolder.iconTv.setImageResource(R.drawable.call_duration);
                    callHolder.textTv.setTextColor(mActivity.getResources().getColor(R.color.white));
                } else if (mm.getCallState() == 10) {
                    callHolder.textTvCourseInfo.setTextColor(mActivity.getResources().getColor(R.color.black));
                    callHolder.bgLl.setBackgroundResource(R.drawable.text_box_white_bg);
                    callHolder.iconTv.setImageResource(R.drawable.call_missed);
                    callHolder.textTv.setTextColor(mActivity.getResources().getColor(R.color.red));
                }

                callHolder.textTv.setText(mm.getMsgText());
                // Text after the first newline goes to the course info label. For example "Call
                // 05:12\nMath" puts "Math" there, while textTv is set to the whole text in both
                // branches.
                if (mm.getMsgText().contains("\n")) {
                    int i = mm.getMsgText().indexOf("\n") + 1;
                    AppLog.d(TAG, "getView mm.getMsgText():" + mm.getMsgText());
                    String courseInfo = mm.getMsgText().substring(i);
                    callHolder.textTvCourseInfo.setText(courseInfo);
                    callHolder.textTvCourseInfo.setVisibility(View.VISIBLE);
                } else {
                    callHolder.textTv.setText(mm.getMsgText());
                    callHolder.textTvCourseInfo.setVisibility(View.GONE);
                }
                AppLog.d(TAG, "TYPE_CALL_LEFT == " + mm.getMsgText());
                break;
        }

        // 长按事件
        switch (type) {
            // Each row type binds long press on its main content view. Returning true consumes the
            // event, so a normal click does not also fire after the long press.
            case 1:
            case 2:
                viewHolderText.textTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;
                    }
                });
                break;
            case 3:
            case 4:
                viewHolderImage.picIv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;
                    }
                });
                break;
            case 5:
                callHolder.textTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Builds the popup from a fresh layout, hides the actions that do not apply to the message
     * type, then sizes it from how many actions remain visible and shows it above the pressed
     * view.
     */
    private void showDialog(View view, MessageModel mm) {
        View longClickDialog = mInflater.inflate(R.layout.message_operate_layout, null);
        View resendParent = longClickDialog.findViewById(R.id.msg_resend_parent);
        View copyParent = longClickDialog.findViewById(R.id.msg_copy_parent);
        View deleteParent = longClickDialog.findViewById(R.id.msg_delete_parent);
        TextView resendTv = (TextView) longClickDialog.findViewById(R.id.msg_resend);
        TextView copyTv = (TextView) longClickDialog.findViewById(R.id.msg_copy);
        TextView deleteTv = (TextView) longClickDialog.findViewById(R.id.msg_delete);

        // Resend is offered only for sent messages (types 2 and 4) whose state is failed (4). Copy
        // is hidden for pictures and calls. Delete is never hidden here.
        if (mm.getMsgType() == 2) {
            if (mm.getMsgStatus() == 4) {
                resendParent.setVisibility(View.VISIBLE);
            } else {
                resendParent.setVisibility(View.GONE);
            }
        } else if (mm.getMsgType() == 1) {
            resendParent.setVisibility(View.GONE);
        } else if (mm.getMsgType() == 3) {
            copyParent.setVisibility(View.GONE);
            resendParent.setVisibility(View.GONE);
        } else if (mm.getMsgType() == 4) {
            copyParent.setVisibility(View.GONE);
            if (mm.getMsgStatus() == 4) {
                resendParent.setVisibility(View.VISIBLE);
            } else {
                resendParent.setVisibility(View.GONE);
            }
        } else if (mm.getMsgType() == 5) {
            copyParent.setVisibility(View.GONE);
            resendParent.setVisibility(View.GONE);
        }

        // Listeners are set even on hidden actions; a hidden action cannot be tapped, so this does
        // no harm.
        resendTv.setOnClickListener(new SendFailOnClickListener(mm));
        copyTv.setOnClickListener(new PopWinOnClickListener(mActivity, mm));
        deleteTv.setOnClickListener(new PopWinOnClickListener(mActivity, mm));
        mPopupWindow = new PopupWindow(longClickDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        // A non-null background lets outside touches dismiss the popup, together with
        // setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        int visibleNum = 0;
        if (resendParent.getVisibility() == View.VISIBLE) {
            visibleNum++;
        }

        if (copyParent.getVisibility() == View.VISIBLE) {
            visibleNum++;
        }

        if (deleteParent.getVisibility() == View.VISIBLE) {
            visibleNum++;
        }

        // The width grows with each visible action. For example a failed sent picture shows resend
        // and delete, giving twice the per-action width.
        int w = mActivity.getResources().getDimensionPixelSize(R.dimen.message_operate_layout_width) * visibleNum;
        int h = mActivity.getResources().getDimensionPixelSize(R.dimen.message_operate_layout_height);

        showAsPullUp(view, mPopupWindow, w, h, 0, 0);
    }

    /**
     * Centres the popup horizontally over the anchor, then keeps it inside the screen padding, and
     * places its bottom edge at the anchor's top.
     */
    public void showAsPullUp(View anchor, PopupWindow popup, int w, int h, int xOffset, int yOffset) {
        int location_anchor[] = new int[2];
        int location_popup[] = new int[2];
        anchor.getLocationOnScreen(location_anchor);
        // Example: an anchor at x 900, 100 wide, with a popup 300 wide gives 900 + (100 - 300) / 2
        // = 800.
        location_popup[0] = location_anchor[0] + (anchor.getWidth() - w) / 2;
        location_popup[1] = location_anchor[1];
        int screenWidth = DisplayUtil.getScreenWidth(mActivity);
        int screenPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.screen_content_padding);
        int deltaWidth = screenWidth - (location_popup[0] + w);
        // Continuing the example on a 1080 screen with padding 30, the gap is 1080 - 1100 = -20,
        // which is at most 30, so x moves to 1050 - 300 = 750.
        if (deltaWidth <= mActivity.getResources().getDimensionPixelSize(R.dimen.screen_content_padding)) {
            location_popup[0] = (screenWidth - screenPadding) - w;
        }
        // The left clamp runs last, so a popup wider than the screen starts at the left padding
        // and spills past the right edge.
        if (location_popup[0] <= screenPadding) {
            location_popup[0] = screenPadding;
        }
        // The y coordinate subtracts the popup height so the popup appears above the anchor rather
        // than over it.
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location_popup[0] + xOffset, location_popup[1] - h + yOffset);
    }

    /**
     * The first row always shows its time. Any other row shows it only when more than 60 whole
     * seconds have passed since the row above.
     */
    private void showMsgTimeOrNot(int position, ViewHolderBase viewHolder) {
        long time = getItem(position).getCreateTime();
        if (position == 0) {
            String date = TimeUtil.fomatTimeEN(time);
            viewHolder.dateIv.setText(date);
            viewHolder.dateIv.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            long lastTime = getItem(position - 1).getCreateTime();
            // Integer division truncates: a gap of 60,999 ms becomes 60 and hides the time, while
            // 61,000 ms shows it. A negative gap also hides it.
            long tempInterval = (time - lastTime) / 1000;
            if (tempInterval > 60) {
                String date = TimeUtil.fomatTimeEN(time);
                viewHolder.dateIv.setText(date);
                viewHolder.dateIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateIv.setVisibility(View.GONE);
            }
        }
    }

    public int getItemViewType(int position) {
        MessageModel mm = getItem(position);
        return mm.getMsgType();
    }

    public int getCount() {
        return mDateList.size();
    }

    public MessageModel getItem(int position) {
        return mDateList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Six slots cover the type values 0 to 5, and the message types in use run from 1 to 5.
     */
    public int getViewTypeCount() {
        return 6;
    }

    class ImageOnClickListener implements View.OnClickListener {
        String msgId;

        public ImageOnClickListener(final String msgId) {
            this.msgId = msgId;
        }

        /**
         * Collects one entry per message that has a local picture path (as a file URI) or else a
         * URL, and notes where the tapped message falls in that list.
         */
        @Override
        public void onClick(View v) {
            ArrayList<String> picList = new ArrayList<String>();
            int current = -1;
            for (int i = 0; i < mDateList.size(); i++) {
                MessageModel mm = mDateList.get(i);
                String picPath = mm.getPicPath();
                String picUrl = mm.getPicUrl();

                if (!TextUtils.isEmpty(picPath)) {
                    picList.add("file://" + picPath);
                } else if (!TextUtils.isEmpty(picUrl)) {
                    picList.add(picUrl);
                }

                if (msgId.equals(mm.getMsgId())) {
                    current = picList.size() - 1;
                }
            }

            if (picList.size() > 0 && current >= 0) {
                AppLog.d(TAG, "onClick,picList:" + picList);
                // The viewer opens with request code 102 at the tapped picture, with the app
                // export directory passed along.
                mActivity.startActivityForResult(ImageViewerActivity.createIntent(
                        mActivity, current, picList, AppContants.APP_IMAGE_EXPORT_DIR()),
                        102);
            }

        }
    }

    class SendFailOnClickListener implements View.OnClickListener {
        public SendFailOnClickListener(MessageModel mm) {
            this.mm = mm;
        }

        MessageModel mm;

        @Override
        public void onClick(View v) {
            // Tapping resend from the popup closes it first; tapping the state icon in a row finds
            // no popup and skips this.
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            // The message is restamped with the current time, set back to sending, and moved to
            // the end of the list, so it redraws as the newest row with a spinner before the send
            // starts.
            long time = System.currentTimeMillis();
            mm.setCreateTime(time);
            mm.setMsgState(2);
            mDateList.remove(mm);
            mDateList.add(mm);
            notifyDataSetChanged();
            int msgType = mm.getMsgType();
            // Only sent text (2) and sent pictures (4) are resent, from their stored database
            // record updated with the same new time. Other types only move in the list.
            if (msgType == 2) {
                MessageDb messageDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getMessageDb(mm.getMsgId());
                messageDb.setCreateTime(time);
                ChatControl.getInstance().sendTextMsg(messageDb);
            } else if (msgType == 4) {
                MessageDb messageDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getMessageDb(mm.getMsgId());
                messageDb.setCreateTime(time);
                ChatControl.getInstance().sendFile(messageDb);
            }
        }

    }

    // 弹出框上面图标的点击事件处理函数
    class PopWinOnClickListener implements View.OnClickListener {
        private MessageModel messageModel;
        private Context context;

        PopWinOnClickListener(Context context, MessageModel messageModel) {
            this.context = context;
            this.messageModel = messageModel;
        }

        @Override
        public void onClick(View v) {
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            int itemId = v.getId();
            // Copy acts only on text messages; for other types the tap just closes the popup.
            if (itemId == R.id.msg_copy) {//复制到剪切板
                if (messageModel.getMsgType() == 1
                        || messageModel.getMsgType() == 2) {
                    copy(context, messageModel.getMsgText());
                }
            } else if (itemId == R.id.msg_delete) {//删除
                // When no stored record exists, the tap only closes the popup and the row stays in
                // the list. Otherwise the stored message is deleted and the row is removed and
                // redrawn.
                MessageDb messageDb = DataBaseHelperManager.getInstance()
                        .getUserMsgDbHelper().getMessageDb(messageModel.getMsgId());
                if (messageDb == null)
                    return;
                ChatControl.getInstance().deleteMsg(messageDb);
                mDateList.remove(messageModel);
                notifyDataSetChanged();
            }
        }

        /**
         * 实现文本复制功能
         *
         * @param content
         */
        private void copy(Context context, String content) {
            // Puts the text on the system clipboard as a plain-text clip labelled "simple text".
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));
        }
    }
}
