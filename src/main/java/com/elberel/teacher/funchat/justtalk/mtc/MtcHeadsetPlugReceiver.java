/*
 * Listens for wired headset plug broadcasts while started and keeps mPlugged equal to the last
 * state reported. start and stop are guarded by mStarted, so repeated calls register or unregister
 * only once. The sticky broadcast delivered on registration updates mPlugged without calling the
 * callback.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

/**
 * Follows the wired headset. mPlugged holds the current state; the callback hears of changes
 * only, not of the state the system reports when the receiver is registered.
 */
public class MtcHeadsetPlugReceiver extends BroadcastReceiver {

    public interface Callback {
        void mtcHeadsetStateChanged(boolean isPlugged);
    }

    public boolean mPlugged;
    private Callback mCallback;
    private boolean mStarted;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start(Context context) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void stop(Context context) {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The plug broadcast carries state 1 when plugged; any other value, or a missing extra,
        // counts as unplugged.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        // Repeats of the current state are dropped. mPlugged starts false, so an unplugged initial
        // report changes nothing.
        if (plugged == mPlugged) {
            return;
        }
        mPlugged = plugged;
        // mPlugged is already updated at this point, so it is current even after the initial
        // sticky broadcast.
        if (!isInitialStickyBroadcast() && mCallback != null) {
            mCallback.mtcHeadsetStateChanged(plugged);
        }
    }
}
