/*
 * Server record of one booked lesson slot between a teacher (tch_id) and a student (uid), holding
 * its begin and end times and a lsn_status code. DayAppointment groups these records per day.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class Appointment  implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * 未选的状态
     */
    public static final int STATUS_NONE = 0;
    /**
     * 老师接受约课的状态
     */
    public static final int STATUS_SELECTED = 1;
    /**
     * 上课中的状态
     */
    public static final int STATUS_IN_CLASS = 2;
    /**
     * 老师正常下课的状态
     */
    public static final int STATUS_DONE = 3;
    /**
     * 学生取消约课的状态
     */
    public static final int STATUS_STUDENT_CANCEL = 4;
    /**
     *学生缺课的状态
     */
    public static final int STATUS_STUDENT_ABSENT = 5;
    /**
     *老师取消课程的状态
     */
    public static final int STATUS_TEACHER_CANCEL = 6;
    /**
     *老师缺课的状态
     */
    public static final int STATUS_TEACHER_ABSENT = 7;

    public int id;

    public int tch_id;

    public int uid;

    public String nickname;

    public String avatar;

    public long lsn_begin_time;

    public long lsn_end_time;

    /**
     * Values 0 to 7 match STATUS_NONE through STATUS_TEACHER_ABSENT one to one; compare against
     * those constants, not literals.
     */
    public int lsn_status; //状态：0未选 1已选 2上课中 3当天下课 4学生取消 5学生缺课 6老师取消 7老师缺课

    /**
     * u_from and ufrom are separate fields and each is filled only by its own JSON name.
     */
    public int u_from;
    public int u_ucid;
    public int ufrom;

    @Override
    public String toString() {
        // Leaves out u_from, u_ucid and ufrom, and prints the nickname under the label nickame.
        return "Appointment{" +
                "id=" + id +
                ", tch_id=" + tch_id +
                ", uid=" + uid +
                ", nickame='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", lsn_begin_time=" + lsn_begin_time +
                ", lsn_end_time=" + lsn_end_time +
                ", lsn_status=" + lsn_status +
                '}';
    }
}
