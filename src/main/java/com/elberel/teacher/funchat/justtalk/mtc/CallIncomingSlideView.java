/*
 * Builds a row of text buttons in code and turns a tap into one Callback call. setVideo controls
 * whether the camera-off button is visible and which answer method the answer button fires. The
 * owner calls reset to enable the buttons again and destroy to disable them.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * The controls of a ringing call: decline and answer, plus answer with the camera off for a video
 * call. The first choice disables all of them until reset, so one ring is handled once.
 */
public class CallIncomingSlideView extends LinearLayout implements View.OnClickListener {

    /**
     * One of these runs per handled tap; each gets this view so one callback can serve several
     * views.
     */
    public interface Callback {
        void callHandleViewAnswerVoice(CallIncomingSlideView view);

        void callHandleViewAnswerVideo(CallIncomingSlideView view);

        void callHandleViewAnswerCameraOff(CallIncomingSlideView view);

        void callHandleViewDecline(CallIncomingSlideView view);
    }

    private TextView mDecline;
    private TextView mAnswerCameraOff;
    private TextView mAnswer;
    private Callback mCallback;
    /**
     * Chooses between the video and the voice answer method for the answer button.
     */
    private boolean mVideo;

    public CallIncomingSlideView(Context context) {
        super(context);
        init(context);
    }

    public CallIncomingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDecline = addButton(context, R.string.incoming_decline, R.drawable.call_incoming_decline_bg);
        mAnswerCameraOff = addButton(context, R.string.incoming_answer_camera_off, R.drawable.call_incoming_answer_bg);
        mAnswer = addButton(context, R.string.incoming_answer, R.drawable.call_incoming_answer_bg);
        // Starts as a voice call, with the camera-off button gone.
        setVideo(false);
    }

    private TextView addButton(Context context, int text, int background) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(background);
        // 12dp in pixels, e.g. 36 at density 3, used both as padding and as left and right margin.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        // Width 0 with weight 1 splits the row evenly among the visible buttons; a GONE button
        // takes no share.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(padding, 0, padding, 0);
        addView(button, lp);
        return button;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** A video call also offers to answer with the camera off. */
    public void setVideo(boolean video) {
        mVideo = video;
        mAnswerCameraOff.setVisibility(video ? View.VISIBLE : View.GONE);
    }

    public void reset() {
        setButtonsEnabled(true);
    }

    public void destroy() {
        setButtonsEnabled(false);
    }

    private void setButtonsEnabled(boolean enabled) {
        mDecline.setEnabled(enabled);
        mAnswerCameraOff.setEnabled(enabled);
        mAnswer.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // With no callback the tap is ignored and the buttons stay enabled.
        if (mCallback == null) {
            return;
        }
        // Disabled before the callback runs, so a second tap cannot fire another choice.
        setButtonsEnabled(false);
        if (v == mDecline) {
            mCallback.callHandleViewDecline(this);
        } else if (v == mAnswerCameraOff) {
            mCallback.callHandleViewAnswerCameraOff(this);
        } else if (mVideo) {
            mCallback.callHandleViewAnswerVideo(this);
        } else {
            mCallback.callHandleViewAnswerVoice(this);
        }
    }
}
