/*
 * Stand-in for the Facebook SDK 4, which can't be had here: a plain stand-in with the members this
 * app calls. No Facebook service is reachable, so nothing signs in or shares: a login or a share ends
 * the way the SDK reports a cancel, and the app's own failure path runs.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A graph call. No Facebook service is reachable, so it completes, on the main thread, with no
 * object and an error response.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(null, new GraphResponse());
                }
            }
        });
    }
}
