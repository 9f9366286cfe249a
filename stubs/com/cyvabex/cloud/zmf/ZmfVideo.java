/*
 * Stand-in for the call SDK's media engine (com.cyvabex.cloud.zmf), which can't be had here:
 * cameras and renderers. No camera is opened and nothing is drawn. The render views are plain
 * SurfaceViews; a capture start is only recorded and reported to the observers (code 22).
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.view.SurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class ZmfVideo {
    private static final String CAPTURE_FRONT = "Front";
    private static final String CAPTURE_BACK = "Back";

    private static final Set<String> sCaptures = new HashSet<String>();

    private ZmfVideo() {
    }

    public static int initialize(Context context) {
        return 0;
    }

    public static synchronized void terminate() {
        sCaptures.clear();
    }

    public static String CaptureFront() {
        return CAPTURE_FRONT;
    }

    public static String CaptureBack() {
        return CAPTURE_BACK;
    }

    public static void captureEnableRotation(boolean enable, int displayRotation) {
    }

    public static int captureStart(String capture, int width, int height, int frameRate) {
        if (capture == null) {
            return -1;
        }
        synchronized (ZmfVideo.class) {
            sCaptures.add(capture);
        }
        JSONObject info = new JSONObject();
        try {
            info.put("Capture", capture);
        } catch (JSONException e) {
            return -1;
        }
        Zmf.notifyObservers(Zmf.CAPTURE_DID_START, info);
        return 0;
    }

    public static synchronized void captureStopAll() {
        sCaptures.clear();
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static int renderStart(SurfaceView view) {
        return view == null ? -1 : 0;
    }

    public static int renderStop(SurfaceView view) {
        return view == null ? -1 : 0;
    }

    public static int renderAdd(SurfaceView view, String source, int zOrder, int mode) {
        return view == null || source == null ? -1 : 0;
    }

    public static int renderRemove(SurfaceView view, String source) {
        return view == null ? -1 : 0;
    }

    public static int renderRemoveAll(SurfaceView view) {
        return view == null ? -1 : 0;
    }

    public static int renderRotate(SurfaceView view, int angle) {
        return view == null ? -1 : 0;
    }

    public static int renderFreeze(SurfaceView view, String source, boolean freeze) {
        return view == null ? -1 : 0;
    }

    public static int renderEffect(SurfaceView view, String source, int effect, Object param1, Object param2) {
        return view == null ? -1 : 0;
    }
}
