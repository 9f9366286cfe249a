/*
 * One row of the teacher's chat history as read from the server, plus client-side view state.
 * call_status and mark_status are read through isSwitchOn and hasReview, and each treats exactly 1
 * as true. EXPAND_STATE, isMsgChat and lastMsg start with defaults set here. peerId is private and
 * falls back to cid when unset.
 */
package com.elberel.teacher.funchat.net.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ChatHistoryItem implements Serializable {

    /**
     * Values for EXPAND_STATE; -1 means the row has not been set to either state.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_EXPAND = 1;
    public static final int STATE_UN_EXPAND = 2;

    public static final int P_QL = 3; //全球口语
    public static final int P_SR = 2; // 闪聊
    public static final int P_QPY = 1; //球拍岩平台

    /**
     * Any call_status other than 1, including a missing field left at 0, reads as off.
     */
    public boolean isSwitchOn() {
        return call_status == 1;
    }

    /**
     * mark_status 1 means reviewed; 0, 2 or any other value reads as not reviewed.
     */
    public boolean hasReview() {
        return mark_status == 1;
    }

    public int id;
    public int cid;// 本次聊天得日志id，可根据此id上传日志信息；

    public int tch_id;

    public int uid;

    public int u_from;

    public int u_ucid;

    public long minutes;

    public long end_time;

    public String room_id;

    public String nickname;

    public String mobile; // '学员电话'

    public String avatar;

    public int sex; // '学生性别 0女 1男'

    public String age;

    public String country;

    public String country_str;

    public String city;

    public String city_str;

    public String province;

    public String comment_content;

    public int type;  //  1为视频聊天，2为语音聊天',

    public int status; //  '1老师进入聊天，2接受请求后开始聊天，其他为废弃聊天'

    public float price;

    public int call_status;

    public int mark_status;

    public long create_time;

    /**
     * Starts at STATE_NONE, so a new item is neither expanded nor collapsed until code sets it.
     */
    public int EXPAND_STATE = STATE_NONE;

    public boolean isMsgChat = false;

    public String lastMsg;

    /**
     * 未设置时以cid作为peerId
     */
    private String peerId;

    /**
     * Returns the cid as text when peerId is null or empty: with peerId unset and cid 1024 it
     * returns "1024", and with cid 0 it returns "0".
     */
    public String getPeerId() {
        if (!TextUtils.isEmpty(peerId)) {
            return peerId;
        } else {
            return cid + "";
        }
    }

    /**
     * Passing null or "" brings back the cid fallback in getPeerId.
     */
    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    @Override
    public String toString() {
        // Prints the raw peerId field, so an unset id shows as null here even though getPeerId
        // returns the cid.
        return "ChatHistoryItem{" +
                "id=" + id +
                ", cid=" + cid +
                ", tch_id=" + tch_id +
                ", uid=" + uid +
                ", u_from=" + u_from +
                ", u_ucid=" + u_ucid +
                ", minutes=" + minutes +
                ", price=" + price +
                ", create_time=" + create_time +
                ", end_time=" + end_time +
                ", room_id='" + room_id + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", age='" + age + '\'' +
                ", country='" + country + '\'' +
                ", country_str='" + country_str + '\'' +
                ", city='" + city + '\'' +
                ", city_str='" + city_str + '\'' +
                ", province='" + province + '\'' +
                ", comment_content='" + comment_content + '\'' +
                ", call_status=" + call_status +
                ", mark_status=" + mark_status +
                ", isMsgChat=" + isMsgChat +
                ", lastMsg='" + lastMsg + '\'' +
                ", peerId='" + peerId + '\'' +
                ", EXPAND_STATE=" + EXPAND_STATE +
                '}';
    }
}
