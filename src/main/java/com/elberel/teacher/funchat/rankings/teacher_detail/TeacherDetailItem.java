/*
 * A teacher row that adds the detail-page fields to TeacherItem. The private fields have setters
 * only, and in this class they are read back only by toString, so readers elsewhere can't get at
 * them through this class. The comment page and tchUcId are public fields set directly.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.util.List;

/**
 * A teacher row with the detail-only fields. TeacherDataHelper fills it from a TeacherDetail.
 */
public class TeacherDetailItem extends TeacherItem {
    /**
     * A fixed UID keeps the serialized form of this class stable for as long as its fields don't
     * change.
     */
    private static final long serialVersionUID = 1L;

    private String videoUrl;
    private String introduction;
    private String interest;
    private String experience;
    private String profile;
    private boolean isNotice;
    private String video_pic;
    private List<String> pics;
    private List<Language> language;
    private boolean isCollected;
    private long comments;

    /**
     * Set directly rather than by a setter, and the only field left out of toString.
     */
    public PageDate<TeacherComment> teacherCommentPageDate;
    public int tchUcId;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public void setVideo_pic(String video_pic) {
        this.video_pic = video_pic;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setLanguage(List<Language> language) {
        this.language = language;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        // The parent's fields come first, then each field declared here except
        // teacherCommentPageDate.
        return "TeacherDetailItem{" + super.toString() +
                ", videoUrl='" + videoUrl + '\'' +
                ", introduction='" + introduction + '\'' +
                ", interest='" + interest + '\'' +
                ", experience='" + experience + '\'' +
                ", profile='" + profile + '\'' +
                ", isNotice=" + isNotice +
                ", video_pic='" + video_pic + '\'' +
                ", pics=" + pics +
                ", language=" + language +
                ", isCollected=" + isCollected +
                ", comments=" + comments +
                ", tchUcId=" + tchUcId +
                '}';
    }
}
