/*
 * Serializable record of one comment on a teacher. CommentsAdapter reads nickname, content, avatar
 * and create_time from it, and treats create_time as seconds by multiplying it by 1000 before
 * formatting.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.io.Serializable;

public class TeacherComment implements Serializable {
    private static final long serialVersionUID = 25L;

    public int id ;
    public int tch_id ;
    public int sex ;
    public int status ;
    public int uid ;
    public long create_time;
    public String avatar ;
    public String nickname;
    public String content ;
    public String teach_star ;
    public String connect_star ;
    public String mobile ;
    public String city ;
    public String province ;
    public String Country ;
    public int cid ;
}
