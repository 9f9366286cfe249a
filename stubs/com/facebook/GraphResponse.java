/*
 * Stand-in for the Facebook SDK 4, which can't be had here: a plain stand-in with the members this
 * app calls. No Facebook service is reachable, so nothing signs in or shares: a login or a share ends
 * the way the SDK reports a cancel, and the app's own failure path runs.
 */
package com.facebook;

/** The reply of a graph request; the stand-in's replies are failures, since no service answers. */
public class GraphResponse {

    GraphResponse() {
    }
}
