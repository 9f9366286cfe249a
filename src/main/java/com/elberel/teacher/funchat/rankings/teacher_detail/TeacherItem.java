/*
 * Holds one teacher's profile for ranking lists, mostly through plain getters and setters. A few
 * accessors derive values: getAge parses birthDate and caches the result in age, getLevelName pads
 * a non-blank name, and a string overload of setTotalChatTime parses its input.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import com.elberel.teacher.funchat.utils.AgeUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class TeacherItem implements Serializable {
    private static final long serialVersionUID = 3L;
    public  final  static int SEX_MAN  =1;
    public  final  static int SEX_WOMAN  =2;
    /**
     * Values of onlineState: 1 online, 0 offline, 2 busy; TeachersAdapter draws any other value
     * like offline.
     */
    public final static int  ONLINE_STATE_ONLIE =1;
    public final static int  OLIEN_STATE_OFFLINE =0;
    public final static int  ONLINE_STATE_BUSY =2;
    private int teacherId;

    private String avatarUrl;

    private int onlineState;

    private String nickName;

    private String birthDate;

    /**
     * Written only by getAge, so it holds the last age getAge worked out, or 0 before any success;
     * toString prints this cached value.
     */
    private int age;

    private String address;

    private String cost;

    private String sign;

    private String starLevel;

    private long totalChatTime;

    private int sex;

    private String levelName;

    private String notice;
    private String country;
    private String[] tags;

    public void setCountry(String country){
        this.country = country;
    }

    public String getCountry(){
        return country;
    }
    public void setTags(String[] tags){
        this.tags = tags;
    }

    public String[] getTags(){
        return  tags;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    /**
     * Computes the age from {@code birthDate}, which holds a Unix timestamp in seconds.
     */
    public int getAge() {
        // A null birthDate yields 0 and leaves the cached age untouched.
        if (this.birthDate == null) {
            return 0;
        }
        long lBirthDateValue =0;
        try{
            // Text that is not a whole number, such as "12.5", makes this return 0 without
            // changing the cached age.
            lBirthDateValue=   Long.parseLong(this.birthDate);
        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
        // Seconds are scaled to the milliseconds Date expects, e.g. "86400" becomes 86400000 ms,
        // one day after the epoch.
        Date birthDate = new Date(lBirthDateValue  * 1000);
        try {
            return age = AgeUtil.getAgeByBirthday(birthDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when AgeUtil throws, so it returns the last successful age, or 0 if there
        // was none.
        return age;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public long getTotalChatTime() {
        return totalChatTime;
    }

    public void setTotalChatTime(long totalChatTime) {
        this.totalChatTime = totalChatTime;
    }
    /**
     * Any value Long.parseLong rejects, null included, is logged and leaves the previous
     * totalChatTime unchanged.
     */
    public void setTotalChatTime(String sTotalChatTime){
        try{
            this.totalChatTime = Long.parseLong(sTotalChatTime);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {

        // A non-blank name comes back with one trailing space, e.g. "Gold" becomes "Gold ", and
        // null or whitespace-only gives an empty string, so callers can concatenate without a null
        // check.
        if (levelName != null && levelName.trim().length() > 0) {
            return levelName + " ";
        }
        return "";
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public String toString() {
        // Prints the stored age field rather than calling getAge, and leaves out notice and
        // country.
        return "TeacherItem{" +
                "teacherId=" + teacherId +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", onlineState=" + onlineState +
                ", nickName='" + nickName + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", age=" + age +
                ", address='" + address + '\'' +
                ", cost='" + cost + '\'' +
                ", sign='" + sign + '\'' +
                ", starLevel='" + starLevel + '\'' +
                ", totalChatTime=" + totalChatTime +
                ", sex=" + sex +
                ", levelName='" + levelName + '\'' +
                ", tags=" + Arrays.toString(tags) +
                '}';
    }
}
