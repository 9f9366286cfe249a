/*
 * Stand-in for the Facebook SDK 4, which can't be had here: a plain stand-in with the members this
 * app calls. No Facebook service is reachable, so nothing signs in or shares: a login or a share ends
 * the way the SDK reports a cancel, and the app's own failure path runs.
 */
package com.facebook;

/** The token of a signed-in user; the stand-in never signs anyone in, so none is ever made. */
public final class AccessToken {

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + mToken + " userId:" + mUserId + "}";
    }
}
