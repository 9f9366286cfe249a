/*
 * Maps one user's profile to a database row through xUtils annotations, each annotated field being
 * a column of the same name with id as the key. Plain values go in and come out unchanged.
 * Structured parts such as certificates, languages, pictures, education, contact, work experience
 * and preferences pass through one shared Gson: every setter turns its argument into text at once
 * and every getter parses that text again. So each get returns a new object, and edits to it stay
 * out of the row until handed back to the setter. toString shows the stored text, not parsed
 * objects.
 */
package com.elberel.teacher.funchat.database.userinfo;

import com.elberel.teacher.funchat.Profile.entity.CertificateInfo;
import com.elberel.teacher.funchat.Profile.entity.ContactInfo;
import com.elberel.teacher.funchat.Profile.entity.Education;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.Profile.entity.WorkExperience;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached profile of one user, one row per user. UserInfoDbFactory fills it from the network
 * shapes. List and object fields are kept in their columns as JSON text.
 */
@Table(name = "UserInfoDb")
public class UserInfoDb {

    /**
     * Shared by every JSON getter and setter; a Gson instance keeps no per-call state, so one
     * serves all rows and threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The user's tch_id as a decimal string.
     */
    @Column(column = "id")
    @Id
    @Unique
    @NotNull
    private String id;

    @Column(column = "nickname")
    private String nickname;

    @Column(column = "account")
    private String account;

    /**
     * accountCheck, isExamine, isOnline and sex are int columns stored as given; their values
     * carry no meaning inside this class.
     */
    @Column(column = "accountCheck")
    private int accountCheck;

    @Column(column = "audio")
    private String audio;

    @Column(column = "avatar")
    private String avatar;

    /**
     * birthday, createTime, updateTime and totalOnline are long columns passed through unchanged,
     * with no unit or conversion applied here.
     */
    @Column(column = "birthday")
    private long birthday;

    /**
     * Holds the JSON of a CertificateInfo, written only by setCertificates; the raw text leaves
     * the class only through toString.
     */
    @Column(column = "certificates")
    private String certificates;

    @Column(column = "city")
    private String city;

    @Column(column = "country")
    private String country;

    @Column(column = "countryCn")
    private String countryCn;

    @Column(column = "countryEn")
    private String countryEn;

    @Column(column = "createTime")
    private long createTime;

    @Column(column = "email")
    private String email;

    @Column(column = "firstName")
    private String firstName;

    @Column(column = "interest")
    private String interest;

    @Column(column = "isExamine")
    private int isExamine;

    @Column(column = "isOnline")
    private int isOnline;

    /**
     * JSON array of Language entries, filled by setLanguageList.
     */
    @Column(column = "languageList")
    private String languageList;

    @Column(column = "lastName")
    private String lastName;

    @Column(column = "mobile")
    private String mobile;

    /**
     * JSON array of strings; preferences further down uses the same form.
     */
    @Column(column = "picList")
    private String picList;

    /**
     * price, star and teachYears are text columns, so whatever string the setter receives is
     * stored with no numeric check.
     */
    @Column(column = "price")
    private String price;

    @Column(column = "profile")
    private String profile;

    @Column(column = "province")
    private String province;

    @Column(column = "sex")
    private int sex;

    @Column(column = "sign")
    private String sign;

    @Column(column = "star")
    private String star;

    @Column(column = "status")
    private long status;

    @Column(column = "teachExperience")
    private String teachExperience;

    @Column(column = "teachYears")
    private String teachYears;

    @Column(column = "totalOnline")
    private long totalOnline;

    @Column(column = "updateTime")
    private long updateTime;

    @Column(column = "videoPic")
    private String videoPic;

    @Column(column = "video")
    private String video;

    @Column(column = "withAccount")
    private String withAccount;

    /**
     * education, contactInfo and workExperience each hold one serialized object, not a list.
     */
    @Column(column = "education")
    private String education;

    @Column(column = "contactInfo")
    private String contactInfo;

    @Column(column = "workExperience")
    private String workExperience;

    @Column(column = "preferences")
    private String preferences;

    /**
     * The id column is declared key, unique and not null, so setId must be called before the row
     * is written.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountCheck() {
        return accountCheck;
    }

    public void setAccountCheck(int accountCheck) {
        this.accountCheck = accountCheck;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Parses the stored text anew on every call. A column never set reads as null, and
     * setCertificates(null) stores the text null, which also parses back to null.
     */
    public CertificateInfo getCertificates() {
        return GSON.fromJson(certificates, CertificateInfo.class);
    }

    /**
     * Serializes the whole CertificateInfo now; later changes to that object are not seen by the
     * row until this is called again.
     */
    public void setCertificates(CertificateInfo certificates) {
        this.certificates = GSON.toJson(certificates);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCn() {
        return countryCn;
    }

    public void setCountryCn(String countryCn) {
        this.countryCn = countryCn;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getIsExamine() {
        return isExamine;
    }

    public void setIsExamine(int isExamine) {
        this.isExamine = isExamine;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * The anonymous TypeToken subclass keeps the element type Language at run time, so Gson builds
     * Language objects in an ArrayList rather than generic maps.
     */
    public ArrayList<Language> getLanguageList() {
        return GSON.fromJson(languageList, new TypeToken<ArrayList<Language>>() {
        }.getType());
    }

    /**
     * Accepts any List, but the text is always read back as an ArrayList; an empty list is stored
     * as [] and comes back empty, while null comes back as null.
     */
    public void setLanguageList(List<Language> languageList) {
        this.languageList = GSON.toJson(languageList);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Same pattern as getLanguageList with String elements; a column never set gives null, not an
     * empty list.
     */
    public List<String> getPicList() {
        return GSON.fromJson(picList, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * The list is copied into text at this moment; adding to it afterwards does not change the
     * row.
     */
    public void setPicList(List<String> picList) {
        this.picList = GSON.toJson(picList);
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getTeachExperience() {
        return teachExperience;
    }

    public void setTeachExperience(String teachExperience) {
        this.teachExperience = teachExperience;
    }

    public String getTeachYears() {
        return teachYears;
    }

    public void setTeachYears(String teachYears) {
        this.teachYears = teachYears;
    }

    public long getTotalOnline() {
        return totalOnline;
    }

    public void setTotalOnline(long totalOnline) {
        this.totalOnline = totalOnline;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getWithAccount() {
        return withAccount;
    }

    public void setWithAccount(String withAccount) {
        this.withAccount = withAccount;
    }

    /**
     * Like getCertificates: a fresh Education parsed from the column, or null when none was
     * stored.
     */
    public Education getEducation() {
        return GSON.fromJson(education, Education.class);
    }

    /**
     * Stores null as the text null, which getEducation turns back into null.
     */
    public void setEducation(Education education) {
        this.education = GSON.toJson(education);
    }

    /**
     * Returns a new ContactInfo on each call, so two calls never share an instance.
     */
    public ContactInfo getContactInfo() {
        return GSON.fromJson(contactInfo, ContactInfo.class);
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = GSON.toJson(contactInfo);
    }

    /**
     * Parsed from the stored text on every call; changing the result does not update the row.
     */
    public WorkExperience getWorkExperience() {
        return GSON.fromJson(workExperience, WorkExperience.class);
    }

    public void setWorkExperience(WorkExperience workExperience) {
        this.workExperience = GSON.toJson(workExperience);
    }

    /**
     * Same as getPicList: a list of strings, or null when nothing was stored.
     */
    public List<String> getPreferences() {
        return GSON.fromJson(preferences, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Replaces the whole stored list; adding one entry means passing the full list again.
     */
    public void setPreferences(List<String> preferences) {
        this.preferences = GSON.toJson(preferences);
    }

    /**
     * The JSON columns appear as their stored text, so a list shows as its array text and an unset
     * one as null; nothing is parsed here.
     */
    @Override
    public String toString() {
        return "UserInfoDb{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", account='" + account + '\'' +
                ", accountCheck=" + accountCheck +
                ", audio='" + audio + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday=" + birthday +
                ", certificates='" + certificates + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", countryCn='" + countryCn + '\'' +
                ", countryEn='" + countryEn + '\'' +
                ", createTime=" + createTime +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", interest='" + interest + '\'' +
                ", isExamine=" + isExamine +
                ", isOnline=" + isOnline +
                ", languageList='" + languageList + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", picList='" + picList + '\'' +
                ", price='" + price + '\'' +
                ", profile='" + profile + '\'' +
                ", province='" + province + '\'' +
                ", sex=" + sex +
                ", sign='" + sign + '\'' +
                ", star='" + star + '\'' +
                ", status=" + status +
                ", teachExperience='" + teachExperience + '\'' +
                ", teachYears='" + teachYears + '\'' +
                ", totalOnline=" + totalOnline +
                ", updateTime=" + updateTime +
                ", videoPic='" + videoPic + '\'' +
                ", video='" + video + '\'' +
                ", withAccount='" + withAccount + '\'' +
                ", education='" + education + '\'' +
                ", contactInfo='" + contactInfo + '\'' +
                ", workExperience='" + workExperience + '\'' +
                ", preferences='" + preferences + '\'' +
                '}';
    }
}
