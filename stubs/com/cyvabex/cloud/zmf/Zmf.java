/*
 * Stand-in for the call SDK's media engine (com.cyvabex.cloud.zmf), which can't be had here. It
 * drives no camera, audio device or renderer. It keeps the observers and tells them, on the main
 * thread, of the few engine events the stand-in itself causes (a capture started, code 22).
 */
package com.cyvabex.cloud.zmf;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Zmf {
    static final int CAPTURE_DID_START = 22;

    private static final List<ZmfObserver> sObservers = new CopyOnWriteArrayList<ZmfObserver>();

    private Zmf() {
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void addObserver(ZmfObserver observer) {
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void removeObserver(ZmfObserver observer) {
        sObservers.remove(observer);
    }

    static void notifyObservers(final int what, final JSONObject info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ZmfObserver observer : sObservers) {
                    observer.handleNotification(what, info);
                }
            }
        });
    }
}
