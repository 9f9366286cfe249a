/*
 * A MediaPlayer moves through three states: absent (mPlayer null), preparing (mPlayer set,
 * mPrepared false) and prepared. startPlayer builds and prepares it, onPrepared starts it, and
 * onError or onDestroy releases it back to absent. The surface callbacks attach the player to
 * whichever surface exists, so playback survives the view being moved to whole screen and back.
 * Whole-screen mode only flips a flag and an icon and saves the old parent; the host moves the
 * view through the listener. onPause pauses playback, and the play button resumes it from the same
 * point.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elberel.teacher.funchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvonor.publicutils.ToastUtils;

import java.io.IOException;

/**
 * Plays the tutor's introduction video (argument "play_media_info", a {@link PlayMediaInfo}) with
 * a MediaPlayer, over its cover picture. The play button starts and pauses it; a tap on the video
 * pauses it. The whole-screen button hands the player's view to the activity through
 * {@link OnScreenSizeChangeListener} and takes it back on cancelShowWhole().
 */
public class PlayerFragment extends Fragment implements View.OnClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final String KEY_PLAY_MEDIA_INFO = "play_media_info";

    private PlayMediaInfo mMediaInfo;
    /**
     * Null leaves the whole-screen button changing only its icon and mShowWholeScreen.
     */
    private OnScreenSizeChangeListener mChangeListener;

    private View mRootView;
    private ImageView mCoverIv;
    private ImageView mPlayIv;
    private ImageView mWholeScreenIv;
    private ProgressBar mLoadingBar;

    /**
     * Null until the first play tap, and again after release(), so the next tap builds a fresh
     * player.
     */
    private MediaPlayer mPlayer;
    /**
     * Null while no surface exists; the player gets a display either in startPlayer or, if the
     * surface comes later, in surfaceCreated.
     */
    private SurfaceHolder mHolder;
    /**
     * True only from onPrepared until release(); start() and pause() are gated on it because
     * MediaPlayer throws IllegalStateException if they run before preparation.
     */
    private boolean mPrepared;
    private boolean mShowWholeScreen;
    /** Where the player's view sat before it went whole-screen. */
    private ViewGroup mContentParent;

    public void setChangeListener(OnScreenSizeChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mMediaInfo stays null and startPlayer returns without doing
            // anything.
            mMediaInfo = (PlayMediaInfo) getArguments().getSerializable(KEY_PLAY_MEDIA_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_player, container, false);
        SurfaceView surfaceView = (SurfaceView) mRootView.findViewById(R.id.player_surface);
        mCoverIv = (ImageView) mRootView.findViewById(R.id.player_cover);
        mPlayIv = (ImageView) mRootView.findViewById(R.id.player_play);
        mWholeScreenIv = (ImageView) mRootView.findViewById(R.id.player_whole_screen);
        mLoadingBar = (ProgressBar) mRootView.findViewById(R.id.player_loading);

        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        mPlayIv.setOnClickListener(this);
        mWholeScreenIv.setOnClickListener(this);
        // An empty or missing cover URL leaves the cover view as the layout draws it.
        if (mMediaInfo != null && mMediaInfo.imageUrl != null && mMediaInfo.imageUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(mMediaInfo.imageUrl, mCoverIv);
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayIv) {
            // While the player is preparing, isPlaying() is false, so a tap goes to startPlayer,
            // which returns early.
            if (mPlayer != null && mPlayer.isPlaying()) {
                pausePlayer();
            } else {
                startPlayer();
            }
        } else if (v == mWholeScreenIv) {
            if (mShowWholeScreen) {
                cancelShowWhole();
            } else {
                showWhole();
            }
        } else if (mPlayer != null && mPlayer.isPlaying()) {
            pausePlayer();
        }
    }

    private void startPlayer() {
        // With no video URL a tap does nothing, and no toast is shown.
        if (mMediaInfo == null || mMediaInfo.videoUrl == null) {
            return;
        }
        // A prepared player resumes here, for example after a pause or after onCompletion rewound
        // it.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            showPlaying(true);
            return;
        }
        if (mPlayer != null) {
            return; // still preparing
        }
        // A new player is built only when none exists; its callbacks all come back to this
        // fragment.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mMediaInfo.videoUrl);
            // If the surface isn't created yet, surfaceCreated attaches it later.
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            // prepareAsync returns at once; onPrepared or onError swaps the loading bar back out.
            mPlayer.prepareAsync();
            mPlayIv.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            release();
            showPlayFailed();
        }
    }

    /**
     * Only the playing case hides the cover; onCompletion shows the cover again itself.
     */
    private void showPlaying(boolean playing) {
        mPlayIv.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (playing) {
            mCoverIv.setVisibility(View.GONE);
        }
    }

    private void showPlayFailed() {
        // The view fields are null before onCreateView. mPlayIv is set along with mLoadingBar, so
        // checking one covers both.
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.GONE);
            mPlayIv.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), R.string.video_play_failed);
        }
    }

    public void pausePlayer() {
        // Before preparation this changes only the icons, since pausing an unprepared MediaPlayer
        // would throw.
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // While the loading bar shows, the play icon stays hidden so the two aren't shown
        // together. mLoadingBar is set along with mPlayIv, which is why only mPlayIv is checked.
        if (mPlayIv != null && mLoadingBar.getVisibility() != View.VISIBLE) {
            showPlaying(false);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when no player existed, so a later player is never treated as prepared
        // before its own onPrepared.
        mPrepared = false;
    }

    public boolean isShowWholeScreen() {
        return mShowWholeScreen;
    }

    private void showWhole() {
        // getView() is what the fragment manager put into the page: mRootView inside its wrapper.
        mContentParent = (ViewGroup) getView().getParent();
        // The flag and the saved parent are set before the listener runs, so cancelShowWhole can
        // restore the view later.
        mShowWholeScreen = true;
        mWholeScreenIv.setImageResource(R.drawable.player_exit_whole_screen);
        if (mChangeListener != null) {
            mChangeListener.onWholeScreen(getView());
        }
    }

    public void cancelShowWhole() {
        // Outside whole-screen mode this returns at once, so callers need not check
        // isShowWholeScreen first.
        if (!mShowWholeScreen) {
            return;
        }
        mShowWholeScreen = false;
        mWholeScreenIv.setImageResource(R.drawable.player_whole_screen);
        if (mChangeListener != null) {
            mChangeListener.onCancelWholeScreen(mContentParent);
        }
    }

    @Override
    public void onPause() {
        // The player is only paused, not released, so it keeps its position for the next play tap.
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is made again each time the view moves between the page and whole screen.
        mHolder = holder;
        // Re-attaches a player that already exists to the new surface.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // setDisplay(null) takes the player off the surface that is going away. The player itself
        // keeps running.
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mLoadingBar.setVisibility(View.GONE);
        // If the fragment left the foreground during loading, the video stays paused with the play
        // icon showing.
        if (isResumed()) {
            mp.start();
            showPlaying(true);
        } else {
            showPlaying(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinding keeps mPrepared true, so the next play tap calls start() directly and plays
        // from the beginning.
        mp.seekTo(0);
        showPlaying(false);
        mCoverIv.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        release();
        showPlayFailed();
        return true;
    }

    /**
     * The fragment itself never takes its view out of one parent or adds it to another; the
     * implementer does both.
     */
    public interface OnScreenSizeChangeListener {
        /** The player's view, to be shown alone; it has been taken out of nothing yet. */
        void onWholeScreen(View playView);

        /** The view the player's view sat in before; it is to be put back there. */
        void onCancelWholeScreen(ViewGroup contentParent);
    }
}
