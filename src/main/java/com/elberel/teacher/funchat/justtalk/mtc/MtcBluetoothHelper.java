/*
 * Tracks connected Bluetooth headsets and switches call audio between SCO, the speaker and the
 * earpiece. start registers a receiver for headset connection changes and asks for the headset
 * profile proxy, which fills the list with devices already connected. Both paths go through add
 * and remove, which keep the two public lists in step and notify the callback. stop undoes start:
 * it unregisters, closes the proxy and empties the lists. link and unlink only drive AudioManager
 * and leave the lists as they are.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of connected Bluetooth headsets (addresses and names, index for index) while
 * started, and routes call audio to one of them (link) or away from them (unlink). The callback
 * hears of every change to the list.
 */
public class MtcBluetoothHelper {

    public interface Callback {
        void mtcBluetoothChanged();
    }

    /**
     * The address at index i belongs to the name at index i in mNameList; add and remove change
     * both together, and no address appears twice.
     */
    public final List<String> mAddressList = new ArrayList<String>();
    public final List<String> mNameList = new ArrayList<String>();

    private final Context mContext;
    private final AudioManager mAudioManager;
    private Callback mCallback;
    /**
     * Non-null exactly while started: start and stop use it as the started flag, and the proxy
     * callback checks it to see whether stop has already run.
     */
    private BroadcastReceiver mReceiver;
    private BluetoothProfile mHeadsetProxy;

    public MtcBluetoothHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A second start while started does nothing, and without a Bluetooth adapter no receiver
        // is registered, so a later stop returns at once.
        if (mReceiver != null || adapter == null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing state extra counts as disconnected; the connecting and disconnecting
                // states match neither branch and change nothing.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    add(device);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    remove(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        // Headsets connected before start are read from the profile proxy.
        try {
            adapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // The proxy arrives later; if stop ran in the meantime it had no proxy to
                    // close, so it is closed here instead.
                    if (mReceiver == null) {
                        adapter.closeProfileProxy(profile, proxy);
                        return;
                    }
                    mHeadsetProxy = proxy;
                    try {
                        // add skips addresses already listed, so a device reported both by a
                        // broadcast and by the proxy is listed once.
                        for (BluetoothDevice device : proxy.getConnectedDevices()) {
                            add(device);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    mHeadsetProxy = null;
                }
            }, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mHeadsetProxy != null && adapter != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProxy);
        }
        mHeadsetProxy = null;
        // The lists are emptied without calling the callback.
        mAddressList.clear();
        mNameList.clear();
    }

    public int getCount() {
        return mAddressList.size();
    }

    /** Sends call audio to the headset over SCO. */
    public void link(String address) {
        // The address is only checked against the list; the AudioManager calls below take no
        // device.
        if (!mAddressList.contains(address)) {
            return;
        }
        // Speakerphone is switched off before SCO is started and routed, so call audio does not
        // stay on the loudspeaker.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    /** Takes call audio off the headset, to the speaker or to the receiver. */
    public void unlink(boolean speaker) {
        // Reverses link: SCO routing off, the SCO link stopped, then the speaker set as asked,
        // true for the loudspeaker and false for the earpiece.
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setSpeakerphoneOn(speaker);
    }

    private void add(BluetoothDevice device) {
        if (device == null || mAddressList.contains(device.getAddress())) {
            return;
        }
        String name;
        try {
            // getName can throw SecurityException without Bluetooth permission; the name is then
            // null and the address is listed as the name.
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        mAddressList.add(device.getAddress());
        mNameList.add(name != null ? name : device.getAddress());
        if (mCallback != null) {
            mCallback.mtcBluetoothChanged();
        }
    }

    private void remove(BluetoothDevice device) {
        // A null device or an unknown address gives -1 and returns without a callback.
        int index = device == null ? -1 : mAddressList.indexOf(device.getAddress());
        if (index < 0) {
            return;
        }
        // Removing by the same index from both lists keeps them aligned.
        mAddressList.remove(index);
        mNameList.remove(index);
        if (mCallback != null) {
            mCallback.mtcBluetoothChanged();
        }
    }
}
