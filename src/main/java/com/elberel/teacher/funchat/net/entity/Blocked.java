/*
 * One blocked student entry for a teacher, with name and avatar.
 */
package com.elberel.teacher.funchat.net.entity;

public class Blocked {
    public int tch_id;
    public int uid;
    public int u_from;
    public int u_ucid;
    public String nickname;
    public String avatar;
}
