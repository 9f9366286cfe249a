/*
 * Stand-in for the Tencent QQ SDK, which can't be had here: a plain stand-in with the members
 * publicutils' TencentHelper calls. No QQ client is ever present, so every share ends with the
 * listener's onError ("not installed") and the caller's own failure path runs.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
