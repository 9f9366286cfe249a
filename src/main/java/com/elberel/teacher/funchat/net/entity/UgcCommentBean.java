/*
 * One comment on a lesson: uid, create_time, content, nickname, avatar and lesson_id.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class UgcCommentBean implements Serializable {
    public int uid;
    public long create_time;
    public String content;
    public String nickname;
    public String avatar;
    public int lesson_id;
}
