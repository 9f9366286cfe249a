/*
 * Plays the incoming-call alert according to the ringer mode read on each ring call. ring and
 * vibrate both call stop first, so at most one ringtone and one vibration are held at a time. stop
 * cancels whatever is held and nulls both fields.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * The incoming-call alert: the phone's ringtone, with vibration when the ringer asks for it, or
 * vibration alone. Both repeat until stop.
 */
public class MtcRing {
    /**
     * Starts at once, vibrates 1000 ms, then pauses 1000 ms; the repeat index 0 passed with it
     * loops the pattern until cancel.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private Ringtone mRingtone;
    private Vibrator mVibrator;

    /** Silent mode rings not at all, vibrate mode only vibrates. */
    public void ring(Context context) {
        stop();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        // Vibrate mode always vibrates; normal mode vibrates only when the system's ringer vibrate
        // setting asks for it.
        if (mode == AudioManager.RINGER_MODE_VIBRATE || am.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
            startVibrate(context);
        }
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            // With no default ringtone set the uri is null, and only the vibration, if any, runs.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            mRingtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
            if (mRingtone != null) {
                mRingtone.setStreamType(AudioManager.STREAM_RING);
                mRingtone.play();
            }
        }
    }

    public void vibrate(Context context) {
        stop();
        startVibrate(context);
    }

    public void stop() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    private void startVibrate(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }
}
