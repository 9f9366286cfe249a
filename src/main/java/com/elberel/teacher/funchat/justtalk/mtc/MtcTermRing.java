package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a short raw sound a given number of times on a given stream, then runs the end action. A
 * sound that cannot be played ends at once, so the end action still runs. stop() silences the
 * sound without the end action; release() also frees the player.
 */
public class MtcTermRing {
    private MediaPlayer mPlayer;

    /**
     * @param rawRes     the raw resource to play
     * @param loops      how many times to play it
     * @param streamType the AudioManager stream, 0 being the voice call stream
     * @param onEnd      run on the main thread after the last play, or at once on failure
     */
    public void start(Context context, int rawRes, final int loops, int streamType, final Runnable onEnd) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setAudioStreamType(streamType == 0 ? AudioManager.STREAM_VOICE_CALL : streamType);
            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes));
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private int mPlayed = 1;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayed < loops) {
                    mPlayed++;
                    mp.seekTo(0);
                    mp.start();
                    return;
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        player.start();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(null);
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        stop();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
