/*
 * One review of a lesson record joined with the reviewer's profile fields, plus a display-only
 * expand state; toString prints every field, EXPAND_STATE included.
 */
package com.elberel.teacher.funchat.net.entity;

public class ReviewItem {

    public int id;
    public long cid;
    public int tch_id;
    public int uid;
    public int u_from;
    public int u_ucid;
    public String content;
    public float teach_star;
    public long create_time;

    public String nickname;
    public String mobile;
    public String avatar;
    public int sex;
    public String age;
    public String country;
    public String country_str;
    public String province;
    public String city;
    public String city_str;


    /**
     * The three states use distinct values so that a fresh item at -1 can be told apart from one
     * that was expanded (1) or collapsed (2).
     */
    public final static int STATE_NONE       = -1;//初始状态
    public final static int STATE_EXPAND     = 1;//展开
    public final static int STATE_UN_EXPAND  = 2;//收起

    /**
     * This is an instance field despite its constant-style name. Every new item starts at
     * STATE_NONE, and because the field is public and non-final, callers switch it between the
     * other two states.
     */
    public int EXPAND_STATE = STATE_NONE;

    @Override
    public String toString() {
        return "ReviewItem{" +
                "id=" + id +
                ", cid=" + cid +
                ", tch_id=" + tch_id +
                ", uid=" + uid +
                ", u_from=" + u_from +
                ", u_ucid=" + u_ucid +
                ", content='" + content + '\'' +
                ", teach_star=" + teach_star +
                ", create_time=" + create_time +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", age='" + age + '\'' +
                ", country='" + country + '\'' +
                ", country_str='" + country_str + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", city_str='" + city_str + '\'' +
                ", EXPAND_STATE=" + EXPAND_STATE +
                '}';
    }
}
