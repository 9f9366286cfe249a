/*
 * Stand-in for the Tencent IM transport (com.tencent.openqq), which can't be had here. There is no
 * IM server to reach, so every request is answered with an error.
 */
package com.tencent.openqq;

import java.util.List;

public interface IMUserIdListener {
    /** A list of IMUserId. */
    void onSucc(List userIdList);

    void onError(IMError error, String message);
}
