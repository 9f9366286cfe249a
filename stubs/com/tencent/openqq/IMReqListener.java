/*
 * Stand-in for the Tencent IM transport (com.tencent.openqq), which can't be had here. There is no
 * IM server to reach, so every request is answered with an error.
 */
package com.tencent.openqq;

public interface IMReqListener {
    void onSucc();

    void onError(IMError error, String message);
}
