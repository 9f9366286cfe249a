/*
 * Fills the base-info block of the teacher detail screen from a TeacherlInfo and opens a
 * full-screen image viewer when the avatar is tapped. Calls must come in order: setupView looks up
 * the views and registers the click listener, and only then may onNewTeacherDetail store a record
 * and redraw, since reshowView writes to those views. The constructor only stores the record, so
 * nothing is drawn until onNewTeacherDetail runs. The click handler reads the same stored record,
 * so taps use the most recently passed one.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.view.switchbutton.SBConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnolia.imageviewer.ImageViewerActivity;

import java.util.ArrayList;

public class TeacherDetailBaseInfoControl implements View.OnClickListener {

    private static final String TAG = "TeacherDetailBaseInfoControl";

    private TextView    mNickNameTextView;
    private ImageView   mAvatarImageView;
    private TextView    mPhotoNumTextView;
    private TextView    mStarNumTextView;
    private ImageView   mSexImageView;
    private TextView    mAddressTextView;
    private TextView    mOnlineImage;
    private TextView    mOnlineTextView;
    private TextView    mChatTimeTextView;
    private TextView    mCostValueTextView;
    private TextView    mCostUnitTextView;

    private TeacherDetailInfoActivity activity;
    TeacherlInfo mTeacherDetailItem;

    public TeacherDetailBaseInfoControl( TeacherDetailInfoActivity activity, TeacherlInfo teacherDetailItem )
    {
        this.activity = activity;
        mTeacherDetailItem = teacherDetailItem;
    }

    public void setupView(View view) {

        mNickNameTextView = (TextView) view.findViewById(R.id.teacher_nickname);
        mAvatarImageView = (ImageView) view.findViewById(R.id.teacher_head_img);
        // The avatar is the only view given this listener, so onClick handles just its id.
        mAvatarImageView.setOnClickListener(this);
        mPhotoNumTextView = (TextView) view.findViewById(R.id.teacher_photo_num);
        mStarNumTextView = (TextView) view.findViewById(R.id.teacher_star_value);
        mSexImageView = (ImageView) view.findViewById(R.id.teacher_sex);
        mAddressTextView = (TextView) view.findViewById(R.id.teacher_address);
        mOnlineTextView = (TextView) view.findViewById(R.id.teacher_online_state);
        mOnlineImage = (TextView)view.findViewById(R.id.online_state_img);
        mChatTimeTextView = (TextView) view.findViewById(R.id.teacher_chat_time_content);
        mCostValueTextView = (TextView) view.findViewById(R.id.teacher_cost_value);
        mCostUnitTextView = (TextView) view.findViewById(R.id.teacher_cost_unit);

        // Sets the on color of the default SBConfiguration obtained for the screen density to the
        // blue button color, rather than configuring any view found above.
        SBConfiguration.getDefault(activity.getResources().getDisplayMetrics().density).setOnColor(activity.getResources().getColor(R.color.btn_bg_blue));
    }

    /**
     * Passing null clears the stored record, so later avatar taps do nothing, while the views keep
     * their previous content.
     */
    public void onNewTeacherDetail(TeacherlInfo teacherDetailItem) {
        mTeacherDetailItem = teacherDetailItem;

        reshowView();
    }

    // 视图复位
    private void reshowView() {

        // A null record leaves whatever the views show unchanged.
        if (mTeacherDetailItem == null) {
            return;
        }

        // 老师姓名、头像
        if (mTeacherDetailItem.getNickname() != null && mTeacherDetailItem.getNickname().length() > 0) {
            mNickNameTextView.setText(mTeacherDetailItem.getNickname());
        }

        ImageLoader.getInstance().displayImage(mTeacherDetailItem.getAvatar(), mAvatarImageView);
        // 255 is fully opaque on the 0–255 scale of ImageView.setAlpha(int).
        mAvatarImageView.setAlpha(255);
        // 老师头像数目
        if (mTeacherDetailItem.getPics().size() > 0) {
            // The count includes the avatar when present: three pictures plus an avatar show 4
            // followed by the unit string. With no pictures the label is hidden even if an avatar
            // exists.
            int picCount = mTeacherDetailItem.getPics().size();
            if(null != mTeacherDetailItem.getAvatar())
            {
                ++picCount;
            }
            mPhotoNumTextView.setText(picCount + activity.getString(R.string.teacher_info_photo_num_unit));
            mPhotoNumTextView.setVisibility(View.VISIBLE);
        }else{
            mPhotoNumTextView.setText("");
            mPhotoNumTextView.setVisibility(View.GONE);
        }

        // 老师星级
        mStarNumTextView.setText(mTeacherDetailItem.star + "");
        // 老师性别
        setSex(mTeacherDetailItem.getSex(), mSexImageView);

        // 在线状态
        setOnlieView(mTeacherDetailItem.is_online,mOnlineImage);

        // 老师地址
        if (mTeacherDetailItem.getCountry_en() != null && mTeacherDetailItem.getCountry_en().length() > 0) {
            // Only the English country name is shown; when it is null or empty the address view is
            // hidden.
            mAddressTextView.setText(mTeacherDetailItem.getCountry_en());
            mAddressTextView.setVisibility(View.VISIBLE);
        } else {
            mAddressTextView.setText("");
            mAddressTextView.setVisibility(View.GONE);
        }

        // 聊天时间
        setChatTime();
    }

    // 设置聊天时间
    private void setChatTime()
    {
        // Total online seconds are split into whole hours and leftover minutes, dropping seconds:
        // 3725 gives "1 h 2 m", while 59 gives "0 m" because the hour part is left out when zero.
        long totalSeconds = mTeacherDetailItem.getTotal_online();
        long hour = totalSeconds / 3600;
        long minute = (totalSeconds % 3600) / 60;
        AppLog.d(TAG, "setChatTime,hour:" + hour + ",minute:" + minute);
        String totalChatTime = "";
        if(hour > 0)
        {
            totalChatTime += (hour + " h ");
        }
        totalChatTime += (minute + " m");
        mChatTimeTextView.setText(totalChatTime);
    }

    // 设置老师性别
    private void setSex(int sex, ImageView sexImageView) {

        // Codes 1 and 2 pick the male and female icons; any other value hides the icon.
        if (sex == 1) {
            sexImageView.setImageResource(R.drawable.tch_gender_male);
            sexImageView.setVisibility(View.VISIBLE);
        } else if (sex == 2) {
            sexImageView.setImageResource(R.drawable.tch_gender_female);
            sexImageView.setVisibility(View.VISIBLE);
        } else {
            sexImageView.setVisibility(View.GONE);
        }
    }

    //设置老师在线状态
    private void setOnlieView(int onlineState,TextView state)
    {
        // State 1 shows online and 2 busy; every other value, including 0, falls to the offline
        // text and color.
        switch (onlineState)
        {
            case 1:
                state.setText("[online]");
                state.setTextColor(activity.getResources().getColor(R.color.teacher_detail_info_online));
                break;
            case 2:
                state.setText("[busy]");
                state.setTextColor(activity.getResources().getColor(R.color.teacher_detail_info_busy));
                break;
            default:
                state.setText("[offline]");
                state.setTextColor(activity.getResources().getColor(R.color.teacher_detail_info_offline));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.teacher_head_img:
                // When the first picture is present the viewer gets the avatar, if non-empty,
                // followed by all pictures, opening at index 0; avatar A with pics [P1, P2] gives
                // [A, P1, P2].
                if(null != mTeacherDetailItem && null != mTeacherDetailItem.getPics() && mTeacherDetailItem.getPics().size() > 0 && null != mTeacherDetailItem.getPics().get(0)) {
                    ArrayList<String> pics = new ArrayList<String>();
                    if(null != mTeacherDetailItem.getAvatar() && mTeacherDetailItem.getAvatar().length() > 0){
                        pics.add(mTeacherDetailItem.getAvatar());
                    }
                    pics.addAll(mTeacherDetailItem.getPics());
                    activity.startActivity(ImageViewerActivity.createIntent(activity, 0, pics, "", false, false));
                }else if(null != mTeacherDetailItem && null != mTeacherDetailItem.getAvatar() && mTeacherDetailItem.getAvatar().length() > 0){
                    ArrayList<String> pics = new ArrayList<String>();
                    pics.add(mTeacherDetailItem.getAvatar());
                    activity.startActivity(ImageViewerActivity.createIntent(activity, 0, pics, ""));
                }
                break;
            default:
                break;
        }
    }
}
