/*
 * Stand-in for the call SDK's media engine (com.cyvabex.cloud.zmf), which can't be had here: the
 * listener for engine events, each a code with a JSON object.
 */
package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

public interface ZmfObserver {
    void handleNotification(int what, JSONObject info);
}
