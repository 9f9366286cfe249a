/*
 * Drives the call screen's top bar by showing, hiding, enabling and disabling its widgets for each
 * call phase. initTopLay must run first: it binds every view field from the activity's
 * call_top_lay layout and sets the incoming-call title. reSetTopLay then switches on a MODE value.
 * Each mode changes only some widgets, so the bar's final look depends on the order in which modes
 * are applied.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.CallLog;

public class CallTopLayControl {
    private static final String TAG = "CallTopLayControl";
    private Activity mActivity;
    public RelativeLayout mTopLay;
    public ImageView mSwitchCameraBtn;
    public TextView mInComingTitleTimeTv;
    public RelativeLayout mOnCallVideoStateLay;
    public Button mReportBtn;
    public TextView mOnCallVideoCourseTitleTv;
    public ImageView mOnCallVideoSignalIv;
    public TextView mOnCallVideoTimeTv;
    public TextView mOnCallVideoPeerNickNameTv;
    public TextView mEndCallTitleTv;
    public ImageView mCourseBtn;
    /**通话状态*/
    public enum MODE {
        /**对方来电-音频*/
        INCOMING_AUDIO,
        /**对方来电-视频*/
        INCOMING_VIDEO,
        /**音视频通话中 - 视频*/
        ON_CALL_VIDEO,
        /**音视频通话中 - 音频*/
        ON_CALL_AUDIO,
        /**结束通话*/
        ENDING
    }
    /**
     * Only stores the activity; no views are looked up until initTopLay runs.
     */
    CallTopLayControl(Activity activity){
        this.mActivity = activity;
    }

    /**
     * Must run after the activity's content view contains call_top_lay, since findViewById returns
     * null otherwise and the next line would throw a NullPointerException.
     */
    public void initTopLay(){
        mTopLay = (RelativeLayout) mActivity.findViewById(R.id.call_top_lay);
        mTopLay.setBackgroundColor(Color.TRANSPARENT);
        mSwitchCameraBtn = (ImageView) mTopLay.findViewById(R.id.call_switch_camera_btn);
        mCourseBtn = (ImageView) mTopLay.findViewById(R.id.course_btn);

        // incoming call mode
        mInComingTitleTimeTv = (TextView) mTopLay.findViewById(R.id.incoming_title_with_time);
        String orgIncomingCall = mActivity.getString(R.string.incoming_call);
        // Shows the incoming_call string followed by a fixed "(60s)", for example "Incoming
        // call(60s)"; this class never changes the number afterwards.
        mInComingTitleTimeTv.setText(orgIncomingCall + "(" + 60 + "s)");

        // on call mode
        mOnCallVideoStateLay = (RelativeLayout) mTopLay.findViewById(R.id.on_call_video_state_layout);
        // The view is cast to Chronometer but kept in a TextView field, so starting or stopping
        // the timer needs a cast back.
        mOnCallVideoTimeTv = (Chronometer) mTopLay.findViewById(R.id.on_call_video_time);
        mOnCallVideoSignalIv = (ImageView) mTopLay.findViewById(R.id.on_call_video_signal);
        mOnCallVideoPeerNickNameTv = (TextView) mTopLay.findViewById(R.id.on_call_video_peer_nickname);
        mOnCallVideoCourseTitleTv = (TextView) mTopLay.findViewById(R.id.on_call_video_course_title);

        mEndCallTitleTv = (TextView) mTopLay.findViewById(R.id.end_call_title);

        mReportBtn = (Button) mTopLay.findViewById(R.id.report);
    }
    /**
     * Cases are not full resets: INCOMING_AUDIO and ENDING force the bar visible, while the others
     * keep the bar's visibility and any widget they don't touch as earlier calls left them.
     */
    public void reSetTopLay(MODE topLayMode) {
        switch (topLayMode) {
            case INCOMING_AUDIO:
                mTopLay.setVisibility(View.VISIBLE);
                mTopLay.setBackgroundColor(Color.TRANSPARENT);
                mInComingTitleTimeTv.setVisibility(View.VISIBLE);

                mSwitchCameraBtn.setVisibility(View.VISIBLE);
                mSwitchCameraBtn.setEnabled(false);
                mCourseBtn.setVisibility(View.GONE);

                mOnCallVideoStateLay.setVisibility(View.GONE);
                mOnCallVideoCourseTitleTv.setVisibility(View.GONE);
                mOnCallVideoPeerNickNameTv.setVisibility(View.GONE);
                mEndCallTitleTv.setVisibility(View.GONE);
                mReportBtn.setVisibility(View.GONE);
                break;
            // Only enables the camera button and clears the background, so after INCOMING_AUDIO
            // the button is already visible and becomes clickable.
            case INCOMING_VIDEO:
                mTopLay.setBackgroundColor(Color.TRANSPARENT);
                mSwitchCameraBtn.setEnabled(true);
                CallLog.d(TAG, "setLayoutState,mSwitchCameraBtn enable.");
                break;
            // Leaves the camera and course buttons in whatever state an incoming mode set.
            case ON_CALL_AUDIO:
                mTopLay.setBackgroundColor(Color.TRANSPARENT);
                mInComingTitleTimeTv.setVisibility(View.GONE);

                mOnCallVideoStateLay.setVisibility(View.GONE);
                mOnCallVideoCourseTitleTv.setVisibility(View.GONE);
                mOnCallVideoPeerNickNameTv.setVisibility(View.GONE);
                mEndCallTitleTv.setVisibility(View.GONE);

                mReportBtn.setVisibility(View.VISIBLE);
                break;
            case ON_CALL_VIDEO:
                mInComingTitleTimeTv.setVisibility(View.GONE);

                // Replaces the transparent colour with a drawable; the other modes restore
                // transparency with setBackgroundColor.
                mTopLay.setBackgroundResource(R.drawable.shape_half_to_translate);

                mOnCallVideoStateLay.setVisibility(View.VISIBLE);
                mOnCallVideoCourseTitleTv.setVisibility(View.VISIBLE);
                mOnCallVideoPeerNickNameTv.setVisibility(View.VISIBLE);
                mEndCallTitleTv.setVisibility(View.GONE);

                mReportBtn.setVisibility(View.VISIBLE);
                break;
            case ENDING:
                mTopLay.setVisibility(View.VISIBLE);
                mTopLay.setBackgroundColor(Color.TRANSPARENT);
                mReportBtn.setVisibility(View.GONE);
                mEndCallTitleTv.setVisibility(View.VISIBLE);

                mInComingTitleTimeTv.setVisibility(View.GONE);
                mOnCallVideoStateLay.setVisibility(View.GONE);
                mOnCallVideoCourseTitleTv.setVisibility(View.GONE);
                mOnCallVideoPeerNickNameTv.setVisibility(View.GONE);
                // Only disables these buttons and leaves them visible; nothing in this class
                // enables mCourseBtn again.
                mCourseBtn.setEnabled(false);
                mSwitchCameraBtn.setEnabled(false);
                break;

            // Unreachable for the five MODE constants, and a null mode throws before the switch
            // can reach this branch.
            default:
                break;
        }
    }
}
