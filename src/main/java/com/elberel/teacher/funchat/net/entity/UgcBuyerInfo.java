/*
 * A buyer entry of a course: uid, u_from, u_ucid, nickname and avatar.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class UgcBuyerInfo implements Serializable {
    public int uid;
    public int u_from;
    public int u_ucid;
    public String nickname;
    public String avatar;
}
