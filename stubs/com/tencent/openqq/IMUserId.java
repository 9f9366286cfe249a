/*
 * Stand-in for the Tencent IM transport (com.tencent.openqq), which can't be had here. There is no
 * IM server to reach, so every request is answered with an error.
 */
package com.tencent.openqq;

/** A user as the IM server knows them: account type, app id, open id and tiny id. */
public class IMUserId {
    private String uidType;
    private int userAppId;
    private String userId;
    private long tinyId;

    public void setUidType(String uidType) {
        this.uidType = uidType;
    }

    public void setUserAppId(int userAppId) {
        this.userAppId = userAppId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return userId;
    }

    public long getTinyId() {
        return tinyId;
    }
}
