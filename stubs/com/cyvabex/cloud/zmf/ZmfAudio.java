/*
 * Stand-in for the call SDK's media engine (com.cyvabex.cloud.zmf), which can't be had here: audio
 * input and output. Nothing is recorded or played; started streams are only counted.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public final class ZmfAudio {
    private static final Set<String> sInputs = new HashSet<String>();
    private static final Set<String> sOutputs = new HashSet<String>();

    private ZmfAudio() {
    }

    public static int initialize(Context context) {
        return 0;
    }

    public static synchronized void terminate() {
        sInputs.clear();
        sOutputs.clear();
    }

    public static synchronized int inputStart(String id, int sampleRate, int channels, int aecMode, int agcMode) {
        if (id == null) {
            return -1;
        }
        sInputs.add(id);
        return 0;
    }

    public static synchronized void inputStop(String id) {
        sInputs.remove(id);
    }

    public static synchronized void inputStopAll() {
        sInputs.clear();
    }

    public static synchronized int outputStart(String id, int sampleRate, int channels) {
        if (id == null) {
            return -1;
        }
        sOutputs.add(id);
        return 0;
    }

    public static synchronized void outputStop(String id) {
        sOutputs.remove(id);
    }

    public static synchronized void outputStopAll() {
        sOutputs.clear();
    }

    /** The Android stream an output id plays on. */
    public static int outputGetStreamType(String id) {
        return "STREAM_MUSIC".equals(id) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }
}
