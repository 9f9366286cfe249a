/*
 * Extends TeacherlInfo with the fields of the full teacher detail record, which TeacherDataHelper
 * maps into a TeacherDetailItem.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.util.List;

public class TeacherDetail extends TeacherlInfo {

    public static final int NOTICE_FALSE = 0;
    public static final int NOTICE_TRUE = 1;

    /**
     * TeacherDataHelper turns this into a boolean where only NOTICE_TRUE counts as true;
     * is_collect is read the same way against COLLECT_TRUE.
     */
    public int is_notice;

    public String teach_experience;
    public String education;
    public String  interest;

    public String video;
    public String video_pic;

    public List<String> pics;

    public String profile;

    public List<Language> language;

    public static final int COLLECT_FALSE = 0;
    public static final int COLLECT_TRUE = 1;

    public int is_collect;

    public long comments;

    /**
     * A page of comments, passed unchanged to TeacherDetailItem.teacherCommentPageDate.
     */
    public PageDate<TeacherComment> tch_comments;

    public int tch_uc_id;

    /**
     * Lists only the fields declared in this class; inherited TeacherlInfo fields such as nickname
     * and avatar do not appear.
     */
    @Override
    public String toString() {
        return "TeacherDetail{" +
                "is_notice=" + is_notice +
                ", teach_experience='" + teach_experience + '\'' +
                ", education='" + education + '\'' +
                ", interest='" + interest + '\'' +
                ", video='" + video + '\'' +
                ", video_pic='" + video_pic + '\'' +
                ", pics=" + pics +
                ", profile='" + profile + '\'' +
                ", language=" + language +
                ", is_collect=" + is_collect +
                ", comments=" + comments +
                ", tch_comments=" + tch_comments +
                ", tch_uc_id='" + tch_uc_id + '\'' +
                '}';
    }
}
