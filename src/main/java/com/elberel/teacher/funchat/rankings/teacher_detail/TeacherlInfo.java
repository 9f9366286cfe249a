/*
 * The teacher as the server returns it, for Java serialization. Every field is public, and getters
 * exist for only some of them, so callers read the rest directly. The fields from education on
 * hold the profile, the media and the first page of comments.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher as /teacher/view_tch returns it: the list fields, the profile and the first page of
 * comments.
 */
public class TeacherlInfo implements Serializable {
    /**
     * A fixed UID keeps the serialized form of this class stable for as long as its fields don't
     * change.
     */
    private static final long serialVersionUID = 1L;

    public int tch_id;
    public String nickname;
    public String avatar;
    public String birthday;
    public String price;
    public int is_online;
    public String sign;
    public String star;
    public long total_online;
    public int sex;
    public String level_name;
    /**
     * A null or empty tags array is possible if the reply leaves it out; there is no getter for
     * it.
     */
    public String[] tags;
    public String country;
    public String country_cn;
    public String country_en;
    public String notice;

    public String education;
    public String teach_experience;
    public String interest;
    public String profile;
    public String video;
    public String video_pic;
    public List<String> pics;
    public List<Language> language;
    /**
     * Only the first page of comments arrives with the teacher.
     */
    public PageDate<TeacherComment> tch_comments;

    public int getTch_id() {
        return tch_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTotal_online() {
        return total_online;
    }

    public int getSex() {
        return sex;
    }

    public String getCountry_en() {
        return country_en;
    }

    public String getEducation() {
        return education;
    }

    public String getTeach_experience() {
        return teach_experience;
    }

    public String getInterest() {
        return interest;
    }

    public String getProfile() {
        return profile;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_pic() {
        return video_pic;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<Language> getLanguage() {
        return language;
    }

    public PageDate<TeacherComment> getTch_comments() {
        return tch_comments;
    }
}
