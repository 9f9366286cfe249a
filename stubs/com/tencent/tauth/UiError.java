/*
 * Stand-in for the Tencent QQ SDK, which can't be had here: a plain stand-in with the members
 * publicutils' TencentHelper calls. No QQ client is ever present, so every share ends with the
 * listener's onError ("not installed") and the caller's own failure path runs.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
