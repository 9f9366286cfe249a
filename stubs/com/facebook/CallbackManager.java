/*
 * Stand-in for the Facebook SDK 4, which can't be had here: a plain stand-in with the members this
 * app calls. No Facebook service is reachable, so nothing signs in or shares: a login or a share ends
 * the way the SDK reports a cancel, and the app's own failure path runs.
 */
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results that the SDK's own screens send back. The stand-in opens no screen, so
 * no result is ever its own: it reports each one as not handled.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
