/*
 * Plays a video file onto a SurfaceView through one MediaPlayer that is kept and reused between
 * calls. play either resumes a paused player or resets it, loads the new path and prepares it
 * asynchronously. onPrepared starts playback once the video has a nonzero size. A setup error
 * releases the player and reports failure through the prepared listener. isReleased stays true
 * until a source has been prepared, so isPlaying and getCurrentPosition return false and 0 before
 * that and after release. Callers register listeners with the setters, and the MediaPlayer
 * callbacks forward to them.
 */
package com.elberel.teacher.funchat.movie;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.handmark.pulltorefresh.library.internal.CLog;

import java.io.IOException;

/**
 * 播放器
 */
public class MoviePlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "MoviePlayer";
    private MediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean isPause;

    /**
     * Starts true. Only onPrepared sets it false, and release sets it true again, so status
     * queries never reach a player that has no prepared source.
     */
    private boolean isReleased = true; // 播放器当前是否被释放

    // 播放结束时的监听器
    public interface OnCompletePlayListener {
        void onCompletePlay();
    }

    private OnCompletePlayListener onCompletePlayListener;

    // 准备播放时的监听器
    public interface OnMediaPlayerPreparedListener {
        void onMediaPlayerPrepared(MediaPlayer player);

        void onMediaPlayerPreparedFailed();
    }

    private OnMediaPlayerPreparedListener onMediaPlayerPreparedListener;

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        // 缓存进度
    }

    /**
     * When the last call was pause, this resumes and returns early, so filePath and surfaceView
     * are ignored; a new path only loads after release or once playback is no longer paused.
     */
    public void play(String filePath, SurfaceView surfaceView) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            if (isPause) {
                mPlayer.start();
                isPause = false;
                return;
            }
            // reset puts the reused player back to idle, which setDataSource requires before a
            // second source can be loaded.
            mPlayer.reset();
        }
        try {
            mPlayer.setDataSource(filePath);
            mSurfaceHolder = surfaceView.getHolder();
            mPlayer.setDisplay(mSurfaceHolder);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnCompletionListener(this); // 播放结束的回调
            mPlayer.setOnPreparedListener(this);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; playback begins later in onPrepared, not here.
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            release();
        } catch (IOException e) {
            e.printStackTrace();
            release();
            // Only an unreadable source shows this toast; the other two failures only log and
            // release.
            ToastUtils.show(FunChatTeacherApplication.getInstance(), R.string.video_length_too_short);
        }
        // mPlayer is null here only if a catch branch above called release, so this reports
        // synchronous setup failures only; a failure during async preparation does not reach this
        // listener.
        if (mPlayer == null) {
            if (onMediaPlayerPreparedListener != null) {
                onMediaPlayerPreparedListener.onMediaPlayerPreparedFailed();
            }
        }
    }

    /**
     * Creates a player if none exists and points it at a new surface holder, without loading a
     * source or starting playback.
     */
    public void restart(SurfaceHolder holder) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }

        mSurfaceHolder = holder;
        mPlayer.setDisplay(mSurfaceHolder);
    }

    public void pause() {
        // isPause is set only when the player was actually playing, which is what lets the next
        // play call resume instead of reloading.
        if (mPlayer != null && mPlayer.isPlaying()) {
            AppLog.d("MoviePlayer", "pause..");
            mPlayer.pause();
            isPause = true;
        }
    }

    public void seekTo(int position) {
        // Needs a live player: after release, mPlayer is null and this call throws.
        mPlayer.seekTo(position);
    }

    public void release() {
        if (mPlayer != null) {
            // Resets before releasing and nulls the field, so the next play builds a fresh player;
            // clearing isPause makes that play load its path rather than try to resume.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        isPause = false;
        isReleased = true;
    }

    public boolean isPlaying() {
        if (mPlayer == null || isReleased) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        if (mPlayer == null || isReleased) {
            return 0;
        }

        return mPlayer.getCurrentPosition();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // 播放结束
        if (onCompletePlayListener != null) {
            onCompletePlayListener.onCompletePlay();
        }

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        isReleased = false;
        int mVideoWidth = player.getVideoWidth();
        int mVideoHeight = player.getVideoHeight();
        CLog.v(TAG, "mVideoWidth=" + mVideoWidth);
        CLog.v(TAG, "mVideoHeight=" + mVideoHeight);

        // A source whose width or height is 0 is neither reported to the listener nor started.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (onMediaPlayerPreparedListener != null) {
                // The listener receives the prepared player before start is called on it.
                onMediaPlayerPreparedListener.onMediaPlayerPrepared(player);
            }
            player.start();
        }

    }


    /**
     * 播放器准备完毕的监听器
     */
    public void setOnMediaPlayerPreparedListener(
            OnMediaPlayerPreparedListener onMediaPlayerPreparedListener) {
        this.onMediaPlayerPreparedListener = onMediaPlayerPreparedListener;
    }

    /**
     * 结束时的监听器
     */
    public void setOnCompletePlayListener(
            OnCompletePlayListener onCompletePlayListener) {
        this.onCompletePlayListener = onCompletePlayListener;
    }

    /**
     * 播放器是否被释放
     */
    public boolean isReleased() {
        return isReleased;
    }

}
