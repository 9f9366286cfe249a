/*
 * Converts between the stored UserInfoDb record and the network profile types. Both
 * createUserInfoDb overloads copy fields onto a record, creating one when none is given, and hand
 * back that same object, so a login response and a full profile can be merged onto one record.
 * createUserDetailInfo goes the other way, building a fresh UserDetailInfo from a stored record.
 * The record's string id is taken from tch_id on the way in and parsed back to an int on the way
 * out.
 */
package com.elberel.teacher.funchat.database.userinfo;

import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.net.entity.LoginBean;

import java.util.LinkedList;

public class UserInfoDbFactory {
    private static final String TAG = "UserInfoDbFactory";

    /**
     * Mutates the passed record in place, passing each listed profile field to its setter without
     * a null check. A null profile returns the passed record untouched, which may itself be null.
     */
    public static UserInfoDb createUserInfoDb(UserInfoDb userInfoDb, UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null)
            return userInfoDb;

        if (userInfoDb == null)
            userInfoDb = new UserInfoDb();

        // The id is stored as text by concatenation, e.g. tch_id 42 becomes "42"; this is the key
        // UserInfoDbHelper looks records up by.
        userInfoDb.setId("" + userDetailInfo.tch_id);
        userInfoDb.setNickname(userDetailInfo.nickname);
        userInfoDb.setAccount(userDetailInfo.account);
        userInfoDb.setAccountCheck(userDetailInfo.account_check);
        userInfoDb.setAudio(userDetailInfo.audio);
        userInfoDb.setAvatar(userDetailInfo.avatar);
        userInfoDb.setBirthday(userDetailInfo.birthday);
        userInfoDb.setCertificates(userDetailInfo.certificates);
        userInfoDb.setCity(userDetailInfo.city);
        userInfoDb.setCountry(userDetailInfo.country);
        userInfoDb.setCountryCn(userDetailInfo.country_cn);
        userInfoDb.setCountryEn(userDetailInfo.country_en);
        userInfoDb.setCreateTime(userDetailInfo.create_time);
        userInfoDb.setEmail(userDetailInfo.email);
        userInfoDb.setFirstName(userDetailInfo.first_name);
        userInfoDb.setInterest(userDetailInfo.interest);
        userInfoDb.setIsExamine(userDetailInfo.is_examine);
        userInfoDb.setIsOnline(userDetailInfo.is_online);
        userInfoDb.setLanguageList(userDetailInfo.language);
        userInfoDb.setLastName(userDetailInfo.last_name);
        userInfoDb.setMobile(userDetailInfo.mobile);
        userInfoDb.setPicList(userDetailInfo.pics);
        userInfoDb.setPrice(userDetailInfo.price);
        userInfoDb.setProfile(userDetailInfo.profile);
        userInfoDb.setProvince(userDetailInfo.province);
        userInfoDb.setSex(userDetailInfo.sex);
        userInfoDb.setSign(userDetailInfo.sign);
        userInfoDb.setStar(userDetailInfo.star);
        userInfoDb.setStatus(userDetailInfo.status);
        userInfoDb.setTeachExperience(userDetailInfo.teach_experience);
        userInfoDb.setTeachYears(userDetailInfo.teach_years);
        userInfoDb.setTotalOnline(userDetailInfo.total_online);
        userInfoDb.setUpdateTime(userDetailInfo.update_time);
        userInfoDb.setVideoPic(userDetailInfo.video_pic);
        userInfoDb.setVideo(userDetailInfo.video);
        userInfoDb.setWithAccount(userDetailInfo.with_account);
        // The profile's neweducation and newteach_experience feed the record's education and work
        // experience fields.
        userInfoDb.setEducation(userDetailInfo.neweducation);
        userInfoDb.setContactInfo(userDetailInfo.contact_info);
        userInfoDb.setWorkExperience(userDetailInfo.newteach_experience);
        userInfoDb.setPreferences(userDetailInfo.preferences);

        return userInfoDb;
    }

    /**
     * Copies only the fields a login response carries; fields it lacks, such as account, names,
     * province, media, certificates, education and preferences, keep whatever the passed record
     * already held.
     */
    public static UserInfoDb createUserInfoDb(UserInfoDb userInfoDb, LoginBean loginBean) {
        if (loginBean == null)
            return userInfoDb;

        if (userInfoDb == null)
            userInfoDb = new UserInfoDb();

        userInfoDb.setId("" + loginBean.tch_id);
        userInfoDb.setNickname(loginBean.nickname);
        userInfoDb.setAccountCheck(loginBean.account_check);
        userInfoDb.setAvatar(loginBean.avatar);
        try {
            // The birthday arrives as text; if it is not a parsable long, including null, the
            // exception is printed and the record keeps its previous birthday, e.g. "abc" leaves
            // it as it was.
            userInfoDb.setBirthday(Long.parseLong(loginBean.birthday));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // city and price are converted to text by concatenation, whatever their type in the login
        // response.
        userInfoDb.setCity("" + loginBean.city);
        userInfoDb.setCountry(loginBean.country);
        userInfoDb.setCountryCn(loginBean.country_cn);
        userInfoDb.setCountryEn(loginBean.country_en);
        userInfoDb.setCreateTime(loginBean.create_time);
        userInfoDb.setEmail(loginBean.email);
        try {
            // Same fallback for is_examine: unparsable text leaves the prior value rather than
            // failing the whole conversion.
            userInfoDb.setIsExamine(Integer.parseInt(loginBean.is_examine));
        } catch (Exception e) {
            e.printStackTrace();
        }
        userInfoDb.setIsOnline(loginBean.is_online);
        userInfoDb.setLanguageList(loginBean.language);
        userInfoDb.setMobile(loginBean.mobile);
        userInfoDb.setPicList(loginBean.pics);
        userInfoDb.setSex(loginBean.sex);
        userInfoDb.setSign(loginBean.sign);
        userInfoDb.setStatus(loginBean.status);
        userInfoDb.setTotalOnline(loginBean.total_online);
        userInfoDb.setUpdateTime(loginBean.update_time);
        userInfoDb.setWithAccount(loginBean.with_account);
        userInfoDb.setPrice("" + loginBean.price);
        return userInfoDb;
    }

    /**
     * A null record yields an empty UserDetailInfo rather than null, so callers get an object
     * either way.
     */
    public static UserDetailInfo createUserDetailInfo(UserInfoDb userInfoDb) {
        if (userInfoDb == null)
            return new UserDetailInfo();

        UserDetailInfo userInfo = new UserDetailInfo();
        // Integer.parseInt throws NumberFormatException unless the stored id is a decimal integer
        // string such as "42"; the same value fills both id and tch_id.
        userInfo.id = Integer.parseInt(userInfoDb.getId());
        userInfo.email = userInfoDb.getEmail();
        userInfo.nickname = userInfoDb.getNickname();
        // Pictures go into a new LinkedList, so adding to or removing from the returned list
        // leaves the record's own list alone.
        userInfo.pics = new LinkedList<String>();
        userInfo.pics.addAll(userInfoDb.getPicList());
        userInfo.sex = userInfoDb.getSex();
        userInfo.mobile = userInfoDb.getMobile();
        userInfo.country = userInfoDb.getCountry();
        userInfo.province = userInfoDb.getProvince();
        userInfo.city = userInfoDb.getCity();
        userInfo.sign = userInfoDb.getSign();
        userInfo.avatar = userInfoDb.getAvatar();
        userInfo.price = userInfoDb.getPrice();
        userInfo.is_online = userInfoDb.getIsOnline();
        userInfo.star = userInfoDb.getStar();
        userInfo.total_online = userInfoDb.getTotalOnline();
        userInfo.status = userInfoDb.getStatus();
        userInfo.birthday = userInfoDb.getBirthday();
        userInfo.create_time = userInfoDb.getCreateTime();
        userInfo.update_time = userInfoDb.getUpdateTime();
        userInfo.is_examine = userInfoDb.getIsExamine();
        userInfo.first_name = userInfoDb.getFirstName();
        userInfo.last_name = userInfoDb.getLastName();
        userInfo.tch_id = Integer.parseInt(userInfoDb.getId());
        userInfo.country_en = userInfoDb.getCountryEn();
        userInfo.country_cn = userInfoDb.getCountryCn();
        userInfo.video = userInfoDb.getVideo();
        userInfo.video_pic = userInfoDb.getVideoPic();
        userInfo.audio = userInfoDb.getAudio();
        userInfo.profile = userInfoDb.getProfile();
        userInfo.teach_experience = userInfoDb.getTeachExperience();
        userInfo.teach_years = userInfoDb.getTeachYears();
        userInfo.certificates = userInfoDb.getCertificates();
        userInfo.interest = userInfoDb.getInterest();
        userInfo.language = userInfoDb.getLanguageList();
        userInfo.account = userInfoDb.getAccount();
        userInfo.with_account = userInfoDb.getWithAccount();
        userInfo.account_check = userInfoDb.getAccountCheck();
        // Reverse of the neweducation and newteach_experience mapping used when building the
        // record.
        userInfo.neweducation = userInfoDb.getEducation();
        userInfo.contact_info = userInfoDb.getContactInfo();
        userInfo.newteach_experience = userInfoDb.getWorkExperience();
        userInfo.preferences = userInfoDb.getPreferences();
        return userInfo;
    }
}
