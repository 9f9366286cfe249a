/*
 * Plays raw sound resources through a one-stream SoundPool, loading each on its own looper thread
 * and starting playback when the pool reports the load complete. play reserves the raw id in a
 * map, then posts a load task to the thread's Handler. If that Handler does not exist yet, play
 * queues the task in runnables, which the thread drains when it starts. The load listener finds
 * the entry by sample id, plays it and stores the stream id that stop uses later. The runnables
 * list guards handler, looper and released; the map has its own lock.
 */
package com.welvonor.publicutils.aduio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 借助android提供的SoundPool
 * 在线程中工作，防止阻塞
 */
public class SoundPoolUtil {

    private static final String TAG = "SoundPoolUtil";
    private SoundPool pool;
    /**
     * Keyed by raw resource id; an entry lives from play until stop or a failed load, and while it
     * exists, repeat plays of that id are ignored.
     */
    private HashMap<Integer, PlayParams> mRawIdAndScreamIds;

    private Context context;

    private Looper looper;
    private Handler handler;
    /**
     * Holds load tasks posted before the handler exists; play checks handler under the same lock
     * the thread uses to drain it, so no task is lost between the two.
     */
    private List<Runnable> runnables = new ArrayList<Runnable>();
    private boolean released;


    private class LooperThread extends Thread {
        @Override
        public void run() {
            try {
                Looper.prepare();
                synchronized (runnables) {
                    // If release already ran, the thread exits before creating a looper that
                    // nothing would quit.
                    if (released) {
                        return;
                    }
                    looper = Looper.myLooper();
                    handler = new Handler(looper);
                    if (runnables != null) {
                        for (Runnable runnable : runnables) {
                            handler.post(runnable);
                        }
                    }
                }
                // Runs posted load tasks until release calls looper.quit().
                Looper.loop();
            } catch (Throwable t) {
                Log.w(TAG, "looper terminated...");
            }
        }
    }

    private class PlayParams {
        int sampleId;
        int loop;
        /**
         * Stays 0 until the load listener starts playback and fills it in.
         */
        int streamId;

        public PlayParams(int sampleId, int loop) {
            this.sampleId = sampleId;
            this.loop = loop;
        }
    }


    private final SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
            Log.e(TAG, "onLoadComplete sampleID:" + sampleID + " status:" + status);

            // With no matching entry, the sound plays once (loop 0).
            int loop = 0;
            PlayParams playing = null;

            synchronized (mRawIdAndScreamIds) {
                for (PlayParams params : mRawIdAndScreamIds.values()) {
                    if (params.sampleId == sampleID) {
                        loop = params.loop;
                        playing = params;
                        break;
                    }
                }
            }
            Log.e(TAG, "onLoadComplete loop:" + loop);
            // A nonzero status means the load failed; dropping the entry lets a later play of the
            // same raw id try again.
            if (status != 0) {
                synchronized (mRawIdAndScreamIds) {
                    int rawId = 0;
                    for (Integer integer : mRawIdAndScreamIds.keySet()) {
                        if (mRawIdAndScreamIds.get(integer).sampleId == sampleID) {
                            rawId = integer;
                            break;
                        }
                    }
                    mRawIdAndScreamIds.remove(rawId);
                }
                return;
            }
            // Full volume on both channels, priority 1 and normal rate; loop goes straight to
            // SoundPool, where 0 plays once and -1 repeats forever.
            int streamId = pool.play(sampleID, 1F, 1F, 1, loop, 1F);
            synchronized (mRawIdAndScreamIds) {
                if (playing != null) {
                    playing.streamId = streamId;
                }
            }
        }
    };

    public SoundPoolUtil(Context context) {
        this.context = context;
        // At most one stream sounds at a time.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mRawIdAndScreamIds = new HashMap<Integer, PlayParams>();
        pool.setOnLoadCompleteListener(mOnLoadCompleteListener);
        start();
        Log.i(TAG, "SoundPoolUtil");
    }


    private void start() {
        Log.i(TAG, "start");
        (new LooperThread()).start();
    }

    /**
     * 音效播放
     *
     * @param soundId 音效ID，即对应raw下的资源ID
     */
    public void play(final int soundId, final int loop) {
        Log.i(TAG, "play rawId:" + soundId + " loop:" + loop);

        synchronized (mRawIdAndScreamIds) {
            if (mRawIdAndScreamIds.containsKey(soundId)) {
                return;
            }
            // The placeholder with sample id 0 reserves the raw id until the load task replaces it
            // with the real sample id.
            mRawIdAndScreamIds.put(soundId, new PlayParams(0, loop));
        }
        Runnable playRunnable = createPlayRunnable(soundId, loop);
        synchronized (runnables) {
            if (handler != null) {
                handler.post(playRunnable);
            } else {
                runnables.add(playRunnable);
            }
        }


    }

    private Runnable createPlayRunnable(final int rawId, final int loop) {
        return new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run " + rawId + "loop " + loop);
                // The load is asynchronous; the sample id is stored so that onLoadComplete can
                // match the callback to this entry.
                int screamId = pool.load(context, rawId, 0);
                synchronized (mRawIdAndScreamIds) {
                    mRawIdAndScreamIds.put(rawId, new PlayParams(screamId, loop));
                }
            }
        };
    }

    /**
     * Takes a SoundPool stream id, not a raw id, and does nothing once release has nulled the
     * pool.
     */
    public void pause(int streamId) {
        if (pool != null) {
            pool.pause(streamId);
        }
    }

    public void resume(int streamId) {
        if (pool != null) {
            pool.resume(streamId);
        }
    }

    /**
     * 停止播放
     */
    public void stop(int rawId) {
        Log.i(TAG, "stop");
        synchronized (mRawIdAndScreamIds) {
            if (mRawIdAndScreamIds.containsKey(rawId)) {
                if (pool != null) {
                    // Stops the stream recorded by the load listener, then removes the entry so
                    // the id can be played again.
                    pool.stop(mRawIdAndScreamIds.get(rawId).streamId);

                    mRawIdAndScreamIds.remove(rawId);
                }
            }
        }
    }

    public void release() {
        synchronized (runnables) {
            // Setting this under the runnables lock makes a LooperThread that has not reached its
            // setup yet exit without looping.
            released = true;
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
