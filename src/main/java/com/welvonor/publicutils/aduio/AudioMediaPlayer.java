/*
 * Plays one raw audio resource at a time through a single MediaPlayer, resuming it after a pause
 * and tearing it down on release. The player field and the isPause and isReleased flags are shared
 * by play, pause, release and the query methods. Release clears the player and resets both flags.
 * While no player is live, isPlaying returns false and getCurrentPosition returns 0.
 */
package com.welvonor.publicutils.aduio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 借助android提供的MediaPlayer，play file
 */
public class AudioMediaPlayer implements MediaPlayer.OnCompletionListener {

    private final static String TAG = "AudioMediaPlayer";

    private MediaPlayer mPlayer;
    /**
     * Set only by pause(), and cleared when play() resumes or release() runs; play() reads it to
     * choose between resuming and restarting.
     */
    private boolean isPause;// 是否被暂停

    /**
     * Starts true, so the queries report nothing before the first successful start; it turns false
     * only after start() returns.
     */
    private boolean isReleased = true;

    /**
     * 播放raw文件
     */
    public void play(Context mContext, int resId, boolean isLoop) {
        // Three cases: with no player, create and start one; when paused, resume; otherwise release
        // the existing player and start a new one for the given resource.
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(mContext, resId);// 只能播放raw文件
            try {
                mPlayer.setLooping(isLoop);// 是否循环播放
                mPlayer.setOnCompletionListener(this);// 设置监听播放结束事件
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置系统音量类型
                mPlayer.start();// 开始播放
                isReleased = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Releasing the half-configured player nulls the field, so the next play call goes
                // through the creation branch again.
                release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                release();
            }
        } else if (isPause && mPlayer != null) {// 暂停后继续播放
            mPlayer.start();
            isPause = false;
        } else if (mPlayer != null) {
            // release() sets mPlayer to null, so the recursive call below takes the creation
            // branch and recurses only once.
            release();
            play(mContext, resId, isLoop);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Acts only on a player that is sounding, so a second pause, or a pause while stopped,
        // leaves isPause unchanged.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 资源回收
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        isPause = false;
        isReleased = true;
    }


    public boolean isPlaying() {
        if (mPlayer != null && !isReleased) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public int getCurrentPosition() {
        if (mPlayer == null || isReleased) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    public boolean isReleased() {
        return isReleased;
    }
}
