/*
 * A text panel that polls the call SDK for session details. showStat records whether video sizes
 * are wanted, makes the panel visible and runs mRefresh at once. mRefresh rebuilds the text and
 * posts itself every REFRESH_MS while mShow is true. hideStat clears mShow and removes the pending
 * post, so the loop stops. Every reading uses the static sSessionId, which each new panel sets in
 * its constructor.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcNumber;

/**
 * The call statistics panel, over the call screen: what the call SDK reports about the session in
 * sSessionId, refreshed every second while shown. Hidden until showStat.
 */
public class Statistics extends TextView {
    private static final long REFRESH_MS = 1000;

    /** The session shown; CallActivity moves it to a new call without a new panel. */
    public static int sSessionId;

    private boolean mShow;
    private boolean mVideo;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // A run that starts after hideStat ends the loop here instead of posting itself again.
            if (!mShow) {
                return;
            }
            setText(buildText());
            postDelayed(this, REFRESH_MS);
        }
    };

    public Statistics(Context context, int sessId) {
        super(context);
        sSessionId = sessId;
        // Black at alpha 0xB0 (176 of 255, about 69 percent opaque), so the call screen shows
        // through.
        setBackgroundColor(0xB0000000);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public boolean isShow() {
        return mShow;
    }

    public void showStat(boolean video) {
        mVideo = video;
        mShow = true;
        setVisibility(View.VISIBLE);
        // Removing the pending run first means a repeated showStat leaves one refresh loop, not
        // two.
        removeCallbacks(mRefresh);
        mRefresh.run();
    }

    public void hideStat() {
        mShow = false;
        removeCallbacks(mRefresh);
        setVisibility(View.GONE);
    }

    private String buildText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Session: ").append(sSessionId);
        sb.append("\nServer call id: ").append(MtcCallExt.Mtc_CallGetServerCallId(sSessionId));
        sb.append("\nState: ").append(MtcCall.Mtc_CallGetState(sSessionId));
        sb.append("\nAudio receive: ").append(MtcCall.Mtc_CallGetAudioNetSta(sSessionId));
        if (mVideo) {
            // The SDK fills the two MtcNumber holders; after the local size is appended, the same
            // pair is refilled with the remote size.
            MtcNumber w = new MtcNumber();
            MtcNumber h = new MtcNumber();
            MtcCallExt.Mtc_CallGetVideoLocalSize(sSessionId, w, h);
            sb.append("\nVideo sent: ").append(w.getValue()).append('x').append(h.getValue());
            MtcCallExt.Mtc_CallGetVideoRemoteSize(sSessionId, w, h);
            sb.append("\nVideo received: ").append(w.getValue()).append('x').append(h.getValue());
        }
        return sb.toString();
    }
}
