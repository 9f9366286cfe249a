/*
 * Feeds a chat ListView from an in-memory linked list of MessageModel objects, picking one of five
 * row layouts by message type and binding avatar, timestamp, text, picture, call and send-status
 * views into each row. ChatActivity supplies resources and the resend path, setData and the add
 * methods fill the list, and getView reads it. A long press on a row's content opens a popup of
 * resend, copy and delete actions placed above the pressed view. Those actions and the failure
 * icon change the shared list and the message database through ChatControl, then call
 * notifyDataSetChanged. Tapping a picture opens a full-screen viewer over all messages that carry
 * a picture path or URL.
 */
package com.elberel.teacher.funchat.chat;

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
import android.view.WindowManager;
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
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.utils.MsgImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChatListAdapter extends BaseAdapter {

    private static final String TAG = "ChatListAdapter";
    private LayoutInflater mInflater = null;
    /**
     * List order is display order, with index 0 at the top; getView compares each message with the
     * one before it to decide whether to show a timestamp.
     */
    private LinkedList<MessageModel> mDateList = new LinkedList<MessageModel>();
    /**
     * Holds the popup shown most recently; every action listener dismisses it and sets it to null
     * before acting.
     */
    private PopupWindow mPopupWindow;
    private DisplayImageOptions mAvatarOptions;
    private ChatActivity mActivity;
    /**
     * Both bubble backgrounds are decoded on first use in getView and reused for every later
     * picture row of that side.
     */
    private Bitmap mBitmapLeftBg;
    private Bitmap mBitmapRightBg;
    private TextView reportBtn;


    public ChatListAdapter(ChatActivity activity) {
        mActivity = activity;
        this.reportBtn=reportBtn;

        mInflater = LayoutInflater.from(activity);

        // Avatars show common_photo while loading, for an empty URI and on failure, are cached in
        // memory and on disc, and get rounded corners of radius 8; RGB_565 stores 2 bytes per
        // pixel instead of 4.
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
     * Replaces the whole list, leaving it empty for a null or empty argument; neither this nor the
     * add methods notify, so rows only change after notifyDataSetChanged.
     */
    public void setData(ArrayList<MessageModel> list) {
        mDateList.clear();

        if (list != null && list.size() > 0) {
            mDateList.addAll(list);
        }
    }

    /**
     * The message becomes position 0 and shows above every current row.
     */
    public void addDateFirst(MessageModel msg) {
        mDateList.addFirst(msg);
    }

    public void addDataLast(MessageModel msg) {
        mDateList.addLast(msg);
    }

    /**
     * Returns the creation time of the top message, or the current time when the list is empty.
     */
    public long getFirstMsgTime() {
        if (mDateList != null && mDateList.size() > 0) {
            return mDateList.get(0).getCreateTime();
        } else {
            //直接返回当前时间
            return System.currentTimeMillis();
        }
    }

    /**
     * 根据消息id查找消息
     */
    public MessageModel findMsgById(String msgId) {
        // A null or empty id returns null without scanning.
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }

        // Linear scan from the top; the first message with an equal id is returned.
        for (MessageModel msg : mDateList) {
            if (msgId.equals(msg.getMsgId())) {
                return msg;
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1/2: text left/right, 3/4: image left/right, 5: call left
        int type = getItemViewType(position);

        ViewHolderText holderText = null;
        ViewHolderImage holderImage = null;
        ViewHolderCall holderCall = null;
        // Holders are stored under the R.id.id_msg_view_holder key so they do not clash with the
        // plain tag, which is overwritten with the message id on every bind.
        if (convertView == null) {

        switch (type) {
            case 5:
                convertView = mInflater.inflate(R.layout.msg_call_left_layout, null);
                holderCall = new ViewHolderCall();
                holderCall.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                holderCall.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_left_avatar);
                holderCall.bgLl=(RelativeLayout)convertView.findViewById(R.id.msg_call_left_layout);
                holderCall.iconTv=(ImageView)convertView.findViewById(R.id.msg_call_left_icon);
                holderCall.textTv = (TextView) convertView.findViewById(R.id.msg_call_left_content);
                holderCall.textTvCourseInfo = (TextView) convertView.findViewById(R.id.msg_call_course_info);
                convertView.setTag(R.id.id_msg_view_holder, holderCall);
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.msg_text_left_layout, null);
                holderText = new ViewHolderText();
                holderText.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                holderText.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_left_avatar);
                holderText.textTv = (TextView) convertView.findViewById(R.id.msg_text_left_content);
                convertView.setTag(R.id.id_msg_view_holder, holderText);
                break;

            case 2:
                convertView = mInflater.inflate(R.layout.msg_text_right_layout, null);
                holderText = new ViewHolderText();
                holderText.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                holderText.avatarIv = (ImageView) convertView.findViewById(R.id.msg_text_right_avatar);
                holderText.textTv = (TextView) convertView.findViewById(R.id.msg_text_right_content);
                holderText.progressBar = (ProgressBar) convertView.findViewById(R.id.msg_text_right_progress);
                holderText.stateIv = (ImageView) convertView.findViewById(R.id.msg_text_right_state);
                convertView.setTag(R.id.id_msg_view_holder, holderText);
                break;

            case 3:
                convertView = mInflater.inflate(R.layout.msg_image_left_layout, null);
                holderImage = new ViewHolderImage();
                holderImage.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                holderImage.avatarIv = (ImageView) convertView.findViewById(R.id.msg_image_left_avatar);
                holderImage.picIv = (ImageView) convertView.findViewById(R.id.msg_image_left_content);
                holderImage.progressView = (ProgressBar) convertView.findViewById(R.id.msg_image_left_progress);
                convertView.setTag(R.id.id_msg_view_holder, holderImage);
                break;

            case 4:
                convertView = mInflater.inflate(R.layout.msg_image_right_layout, null);
                holderImage = new ViewHolderImage();
                holderImage.dateIv = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
                holderImage.avatarIv = (ImageView) convertView.findViewById(R.id.msg_image_right_avatar);
                holderImage.picIv = (ImageView) convertView.findViewById(R.id.msg_image_right_content);

                // The right-hand progress is a layout that also holds a percentage text, so it is
                // kept as a plain View; the left-hand layout has only a ProgressBar and no count
                // text.
                holderImage.progressView = convertView.findViewById(R.id.msg_image_right_progress_layout);
                holderImage.progressTv = (TextView) convertView.findViewById(R.id.msg_image_right_progress_count);

                holderImage.stateIv = (ImageView) convertView.findViewById(R.id.msg_image_right_state);
                convertView.setTag(R.id.id_msg_view_holder, holderImage);
                break;

        }
        } else {
            // The recycled view is cast to the holder of the current type, which relies on
            // ListView reusing a view only for a row whose getItemViewType is the same.
            switch (type) {
                case 1:
                case 2:
                    holderText = (ViewHolderText) convertView.getTag(R.id.id_msg_view_holder);
                    break;

                case 3:
                case 4:
                    holderImage = (ViewHolderImage) convertView.getTag(R.id.id_msg_view_holder);
                    break;

                case 5:
                    holderCall = (ViewHolderCall) convertView.getTag(R.id.id_msg_view_holder);
                    break;

            }
        }

        final MessageModel mm = getItem(position);
        convertView.setTag(mm.getMsgId());

        switch (type) {
            case 1:
            case 2:
                showMsgTimeOrNot(position, holderText);
                //用universal图片加载器加载图片
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), holderText.avatarIv, mAvatarOptions);
                holderText.textTv.setText(mm.getMsgText());

                // Status 3 hides both the progress and the failure icon, 4 shows the failure icon
                // wired to resend on tap, and 2 shows progress; any other value leaves whatever
                // the recycled row showed before.
                if (mm.getMsgStatus() == 3) {
                    holderText.progressBar.setVisibility(View.GONE);
                    holderText.stateIv.setVisibility(View.GONE);

                } else if (mm.getMsgStatus() == 4) {
                    holderText.progressBar.setVisibility(View.GONE);
                    holderText.stateIv.setVisibility(View.VISIBLE);
                    holderText.stateIv.setOnClickListener(new SendFailOnClickListener(mm));

                } else if (mm.getMsgStatus() == 2) {
                    holderText.progressBar.setVisibility(View.VISIBLE);
                    holderText.stateIv.setVisibility(View.GONE);
                }
                break;

            case 3:
            case 4:
                showMsgTimeOrNot(position, holderImage);
                //用universal图片加载器加载图片
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), holderImage.avatarIv, mAvatarOptions);

                // The thumbnail is preferred; the full picture path is used only when the
                // thumbnail path is null, not when it is empty.
                String picPath = mm.getThumbPicPath();

                if (picPath == null) {
                    picPath = mm.getPicPath();
                }

                Bitmap bg = null;
                // Type 3 (left) draws on the white box background and type 4 (right) on the light
                // blue one.
                if (type == 3) {
                    if (mBitmapLeftBg == null) {
                        mBitmapLeftBg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.msg_image_box_white_bg);
                    }

                    bg = mBitmapLeftBg;

                } else if (type == 4) {
                    if (mBitmapRightBg == null) {
                        mBitmapRightBg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.msg_image_lightblue_bg);
                    }

                    bg = mBitmapRightBg;
                }

                // The ImageView's layout params are sized from the picture path before the load,
                // so the row has its size before the bitmap arrives.
                MsgImageLoader.getInstance().initImageViewLayoutParams(holderImage.picIv, picPath);
                MsgImageLoader.getInstance().loadImage(holderImage.picIv, bg, picPath);

                if (mm.getMsgStatus() == 3) {
                    holderImage.progressView.setVisibility(View.GONE);
                    holderImage.stateIv.setVisibility(View.GONE);

                } else if (mm.getMsgStatus() == 4) {
                    holderImage.progressView.setVisibility(View.GONE);
                    holderImage.stateIv.setVisibility(View.VISIBLE);
                    holderImage.stateIv.setOnClickListener(new SendFailOnClickListener(mm));

                } else if (mm.getMsgStatus() == 2) {
                    holderImage.progressView.setVisibility(View.VISIBLE);

                    // Only the right-hand layout has the count text; for example, a progress of 45
                    // shows "45%".
                    if (holderImage.progressTv != null) {
                        holderImage.progressTv.setText(mm.getProgress() + "%");
                    }

                    holderImage.stateIv.setVisibility(View.GONE);
                }

                holderImage.picIv.setOnClickListener(new ImageOnClickListener(mm.getMsgId()));
                break;

            case 5:
                showMsgTimeOrNot(position, holderCall);
                //用universal图片加载器加载图片
                ImageLoader.getInstance().displayImage(mm.getAvatarUrl(), holderCall.avatarIv, mAvatarOptions);
                // State 10 gets the missed-call look (white box, red text, black course info) and
                // state 9 the blue box with white text; other states keep the recycled row's
                // colours.
                if (mm.getCallState() == 10 ){
                    holderCall.textTvCourseInfo.setTextColor(mActivity.getResources().getColor(R.color.black));
                    holderCall.bgLl.setBackgroundResource(R.drawable.text_box_white_bg);
                    holderCall.iconTv.setImageResource(R.drawable.call_missed);
                    holderCall.textTv.setTextColor(mActivity.getResources().getColor(R.color.red));
                }else if (mm.getCallState() == 9){
                    holderCall.bgLl.setBackgroundResource(R.drawable.text_box_blue_bg_left);
                    holderCall.iconTv.setImageResource(R.drawable.call_duration);
                    holderCall.textTv.setTextColor(mActivity.getResources().getColor(R.color.white));
                }
                holderCall.textTv.setText(mm.getMsgText());
                // The first line stays in textTv as the full text, and everything after the first
                // newline also goes to the course line; for example "Call ended\nMath 101" shows
                // "Math 101" there.
                if (mm.getMsgText().contains("\n")) {
                    AppLog.d( TAG, "getView mm.getMsgText():" + mm.getMsgText());
                    int i =mm.getMsgText().indexOf("\n");
                    String courseinfoStr = mm.getMsgText().substring(i+1);
                    holderCall.textTvCourseInfo.setText(courseinfoStr);
                    holderCall.textTvCourseInfo.setVisibility(View.VISIBLE);

                }else{
                    holderCall.textTv.setText(mm.getMsgText());
                    holderCall.textTvCourseInfo.setVisibility(View.GONE);
                }
                AppLog.d( TAG, "TYPE_CALL_LEFT == "+ mm.getMsgText());
                break;
            default:
                break;

        }

        // Each long-press listener returns true to consume the event, and it captures this bind's
        // message, so a recycled view always acts on the row it currently shows.
        switch (type) {
            case 1:
            case 2:
                holderText.textTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;

                    }
                });
                break;

            case 3:
            case 4:
                holderImage.picIv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;

                    }
                });
                break;

            case 5:
                holderCall.textTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialog(v, mm);
                        return true;

                    }
                });
                break;
            default:
                break;


        }

        return convertView;
    }

    /**
     * Builds the action popup for one message, hides the actions that do not apply to its type,
     * and sizes it from the count of actions left visible.
     */
    private void showDialog(View view, final MessageModel mm) {
        View popWindow = mInflater.inflate(R.layout.message_operate_layout, null);
        View resendView = popWindow.findViewById(R.id.msg_resend_parent);
        View copyView = popWindow.findViewById(R.id.msg_copy_parent);
        View deleteView = popWindow.findViewById(R.id.msg_delete_parent);

        TextView resendTv = (TextView) popWindow.findViewById(R.id.msg_resend);
        TextView copyTv = (TextView) popWindow.findViewById(R.id.msg_copy);
        TextView deleteTv = (TextView) popWindow.findViewById(R.id.msg_delete);

        // Types 2 and 4 offer resend only when their status is 4 (failed); types 1, 3 and 5 never
        // offer it, and types 3, 4 and 5 offer no copy.
        if (mm.getMsgType() == 2) {
            if (mm.getMsgStatus() == 4) {
                resendView.setVisibility(View.VISIBLE);
            } else {
                resendView.setVisibility(View.GONE);
            }

        } else if (mm.getMsgType() == 1) {
            resendView.setVisibility(View.GONE);

        } else if (mm.getMsgType() == 3) {
            copyView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);

        } else if (mm.getMsgType() == 4) {
            copyView.setVisibility(View.GONE);
            if (mm.getMsgStatus() == 4) {
                resendView.setVisibility(View.VISIBLE);
            } else {
                resendView.setVisibility(View.GONE);
            }

        } else if (mm.getMsgType() == 5){
            copyView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
        }

        // All three listeners are attached even to hidden actions, and the same
        // SendFailOnClickListener used by the failure icon handles resend.
        resendTv.setOnClickListener(new SendFailOnClickListener(mm));
        copyTv.setOnClickListener(new PopWinOnClickListener(mActivity, mm));
        deleteTv.setOnClickListener(new PopWinOnClickListener(mActivity, mm));

        // Focusable with a background drawable and outside touch enabled, so a tap outside the
        // popup or the back key dismisses it.
        mPopupWindow = new PopupWindow(popWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        // Counts the visible actions to size the width; for example, a type 1 text keeps copy and
        // delete, so num is 2 and the width is twice message_operate_layout_width.
        int num = 0;

        if (resendView.getVisibility() == View.VISIBLE) {
            num++;
        }

        if (copyView.getVisibility() == View.VISIBLE) {
            num++;
        }

        if (deleteView.getVisibility() == View.VISIBLE) {
            num++;
        }

        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.message_operate_layout_width) * num;
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.message_operate_layout_height);

        showAsPullUp(view, mPopupWindow, width, height, 0, 0);
    }

    /**
     * Places the popup horizontally centred over the view with its bottom edge at the view's top,
     * then keeps it inside the screen's content padding.
     */
    public void showAsPullUp(View view, PopupWindow popupWindow, int popwidth, int popheight, int xoff, int yoff) {

        int[] location = new int[2];
        int[] popLocation = new int[2];

        view.getLocationOnScreen(location);
        // Centring: a view at x 900 with width 100 and a popup of width 400 gives 900 + (100 -
        // 400) / 2 = 750.
        popLocation[0] = location[0] + (view.getWidth() - popwidth) / 2;
        popLocation[1] = location[1];

        //防止pop超出屏幕
        int screenWidth = DisplayUtil.getScreenWidth(mActivity);
        int contentPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.screen_content_padding);

        int right = screenWidth - (popLocation[0] + popwidth);

        // When the right gap is no more than the padding, the popup is pulled left; with screen
        // width 1080, padding 30 and width 400, x = 750 gives a right gap of -70, so x becomes
        // 1080 - 30 - 400 = 650.
        if (right <= mActivity.getResources().getDimensionPixelSize(R.dimen.screen_content_padding)) {
            popLocation[0] = screenWidth - contentPadding - popwidth;
        }

        // The left clamp runs second, so it wins when the popup is wider than the screen minus
        // both paddings and then overflows on the right instead.
        if (popLocation[0] <= contentPadding) {
            popLocation[0] = contentPadding;
        }

        // Subtracting popheight from the view's top puts the popup above the view rather than over
        // it.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, popLocation[0] + xoff, popLocation[1] - popheight + yoff);


    }

    /**
     * Shows a timestamp on the first row and on any row created more than 60 seconds after the row
     * above it; otherwise the date view is hidden.
     */
    private void showMsgTimeOrNot(int position, ViewHolderBase holderText) {
        MessageModel msg = getItem(position);

        long createTime = msg.getCreateTime();

        if (position == 0) {
            String timeStr = TimeUtil.fomatTimeEN(createTime);
            holderText.dateIv.setText(timeStr);
            holderText.dateIv.setVisibility(View.VISIBLE);

        } else if (position > 0) {
            MessageModel lastItem = getItem(position - 1);
            long duration = createTime - lastItem.getCreateTime();

            // Integer division in whole seconds: a gap of 61,000 ms gives 61 and shows the time,
            // while 60,999 ms gives 60 and hides it.
            if ((duration / 1000) > 60) {
                String timeStr = TimeUtil.fomatTimeEN(createTime);
                holderText.dateIv.setText(timeStr);
                holderText.dateIv.setVisibility(View.VISIBLE);
            } else {
                holderText.dateIv.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        MessageModel msg = getItem(position);
        return msg.getMsgType();
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        return mDateList.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return mDateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The shared date and avatar fields let showMsgTimeOrNot and the avatar loading work with all
     * three holder kinds.
     */
    class ViewHolderBase {
        public TextView dateIv;
        public ImageView avatarIv;
    }

    class ViewHolderCall extends ViewHolderBase {
        public RelativeLayout bgLl;
        public ImageView iconTv;
        public TextView textTv;
        public TextView textTvCourseInfo;

    }

    class ViewHolderText extends ViewHolderBase {
        public TextView textTv;
        public ProgressBar progressBar;
        public ImageView stateIv;
    }

    class ViewHolderImage extends ViewHolderBase {
        public ImageView picIv;

        public View progressView;
        public TextView progressTv;
        public ImageView stateIv;
    }

    /**
     * Handles the popup's copy and delete actions for the message captured when the popup was
     * built.
     */
    class PopWinOnClickListener implements View.OnClickListener {

        private Context context;
        private MessageModel messageModel;

        PopWinOnClickListener(Context context, MessageModel messageModel) {
            this.context = context;
            this.messageModel = messageModel;
        }

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            switch (v.getId()) {
                case R.id.msg_copy:
                    // Only text types 1 and 2 are copied; other types do nothing, although the
                    // popup already hides copy for types 3 to 5.
                    if (messageModel.getMsgType() != 2 && messageModel.getMsgType() != 1) {

                    } else {
                        copy(context, messageModel.getMsgText());
                    }

                    break;

                case R.id.msg_delete:
                    // A message with no database record is neither deleted nor removed from the
                    // list, though the popup is already gone.
                    MessageDb msgDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getMessageDb(messageModel.getMsgId());

                    if (msgDb == null) {
                        return;
                    }

                    // The record is deleted through ChatControl, and only then is the model
                    // removed from the list and the list refreshed.
                    ChatControl.getInstance().deleteMsg(msgDb);
                    mDateList.remove(messageModel);

                    if(mDateList.size()==0&&reportBtn!=null){
                        reportBtn.setEnabled(false);
                    }

                    ChatListAdapter.this.notifyDataSetChanged();
                    break;
            }

        }

        /**
         * 实现文本复制功能
         */
        private void copy(Context context, String content) {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the text on the system clipboard as a plain-text clip labelled "simple text".
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));

        }

    }

    /**
     * 点击重发
     */
    class SendFailOnClickListener implements View.OnClickListener {

        MessageModel mm;

        public SendFailOnClickListener(MessageModel mm) {
            this.mm = mm;
        }

        /**
         * Resends a failed message. It needs a database record, moves the message to the bottom of
         * the list as newly sending, then resends by type.
         */
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }

            MessageDb msgDb = DataBaseHelperManager.getInstance().getUserMsgDbHelper().getMessageDb(mm.getMsgId());

            if (msgDb == null) {
                return;
            }

            long now = System.currentTimeMillis();

            // The new time and status 2 make the row show as just created and in progress, so it
            // is moved to the end of the list before the refresh.
            mm.setCreateTime(now);
            mm.setMsgState(2);

            mDateList.remove(mm);
            mDateList.add(mm);

            ChatListAdapter.this.notifyDataSetChanged();

            // Only types 2 and 4 are sent again, and the database record gets the same new time.
            // When mPeerCyvabexId is empty, the record goes through reSetToIdThenSend instead of
            // being sent directly.
            if (mm.getMsgType() == 2) {
                msgDb.setCreateTime(now);
                if (TextUtils.isEmpty(mActivity.mPeerCyvabexId)) {
                    mActivity.reSetToIdThenSend(msgDb);
                } else {
                    ChatControl.getInstance().sendTextMsg(msgDb);
                }
                
            } else if (mm.getMsgType() == 4) {

                msgDb.setCreateTime(now);
                if (TextUtils.isEmpty(mActivity.mPeerCyvabexId)) {
                    mActivity.reSetToIdThenSend(msgDb);
                } else {
                    ChatControl.getInstance().sendFile(msgDb);
                }
            }
        }
    }

    /**
     * 大图显示
     */
    class ImageOnClickListener implements View.OnClickListener {

        String msgId;

        public ImageOnClickListener(String msgId) {
            this.msgId = msgId;
        }

        /**
         * Builds the viewer's list from every message with a local picture path or a URL and opens
         * it at the tapped message's picture.
         */
        @Override
        public void onClick(View v) {
            ArrayList<String> picList = new ArrayList<String>();
            int pos = -1;

            for (int i = 0; i < mDateList.size(); i++) {
                MessageModel msg = mDateList.get(i);
                String path = msg.getPicPath();
                String url = msg.getPicUrl();

                if (!TextUtils.isEmpty(path)) {
                    picList.add("file://" + path);

                } else if (!TextUtils.isEmpty(url)) {
                    picList.add(url);
                }

                // pos is the tapped message's index within picList, which differs from its list
                // index whenever messages without a picture come before it.
                if (msgId.equals(msg.getMsgId())) {
                    pos = picList.size() - 1;
                }
            }

            // The viewer opens only when at least one picture exists and the tapped message was
            // found.
            if (picList.size() > 0 && pos >= 0) {
                AppLog.d(TAG, "onClick,picList:" + picList);
                mActivity.startActivity(ImageViewerActivity.createIntent(mActivity, pos, picList, AppContants.APP_IMAGE_EXPORT_DIR()));
            }
        }
    }


}
