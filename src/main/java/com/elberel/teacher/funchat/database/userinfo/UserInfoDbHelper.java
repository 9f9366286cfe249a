/*
 * Persists UserInfoDb records through an xUtils DbUtils handle supplied at construction.
 * getUserInfoDb loads a record by id, and each single-field update reuses it in a
 * read-modify-write cycle: load the record, change one field, then save the whole record back with
 * saveOrUpdate. Methods fail softly: a null handle, a zero user id or a DbException yields false
 * or null instead of an exception, while a missing record makes an update return true without
 * writing anything.
 */
package com.elberel.teacher.funchat.database.userinfo;

import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.Profile.entity.CertificateInfo;
import com.elberel.teacher.funchat.Profile.entity.ContactInfo;
import com.elberel.teacher.funchat.Profile.entity.Education;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.Profile.entity.WorkExperience;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UserInfoDbHelper implements IUserInfoDbHelper {
    private static final String TAG = "UserInfoDbHelper";
    /**
     * May be null; every method checks it first and fails softly instead of throwing.
     */
    private DbUtils mDbUtils;

    public UserInfoDbHelper(DbUtils dbUtils) {
        this.mDbUtils = dbUtils;
    }

    @Override
    public boolean saveOrUpdateUserInfo(final UserInfoDb userInfo) {
        // An empty id is rejected because saveOrUpdate and findById key records on it.
        if (mDbUtils == null || userInfo == null || TextUtils.isEmpty(userInfo.getId())) {
            AppLog.d(TAG, "saveOrUpdateMyUserInfo,param error.");
            return false;
        }

        try {
            // Inserts the record when no row with its id exists, otherwise replaces the stored
            // one.
            mDbUtils.saveOrUpdate(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public UserInfoDb getUserInfoDb(int userId) {
        // Zero is treated as no user and returns null without touching the database.
        if (mDbUtils == null || userId == 0)
            return null;
        UserInfoDb userInfoDb = null;
        try {
            // The int id is turned into the same text form the factory stores, e.g. 42 becomes
            // "42". A DbException is printed and swallowed, so null here means either no row or a
            // failed query.
            userInfoDb = mDbUtils.findById(UserInfoDb.class, "" + userId);
        } catch (DbException e) {
            e.printStackTrace();
        }

        AppLog.d(TAG, "getUserInfoDb,userInfoDb:" + userInfoDb);
        return userInfoDb;
    }

    @Override
    public boolean updateNickName(int userId, String nickName) {
        // Only this update rejects an empty value; the others pass the new value to the setter
        // unchecked.
        if (mDbUtils == null || userId == 0 || nickName == null || nickName.length() <= 0) {
            AppLog.d(TAG, "updateNickName,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        // No stored record for the user counts as success: nothing is created, so true does not
        // prove a write happened.
        if (userInfoDb == null)
            return true;
        userInfoDb.setNickname(nickName);
        try {
            // Saves the whole record as it was just loaded, so only the nickname changes in
            // storage.
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateCertificate(int userId, CertificateInfo certificateInfo) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateNickName,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // A null certificate is passed to the setter as is.
        userInfoDb.setCertificates(certificateInfo);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateEducation(int userId, Education education) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateNickName,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // Education, contact info and work experience updates all follow the nickname flow but
        // with no check on the new value.
        userInfoDb.setEducation(education);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateContactInfo(int userId, ContactInfo contactInfo) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateContactInfo,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        userInfoDb.setContactInfo(contactInfo);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateWorkExperience(int userId, WorkExperience workExperience) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateWorkExperience,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        userInfoDb.setWorkExperience(workExperience);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updatePreferences(int userId, List<String> preferences) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updatePreferences,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // The given list is handed to the setter whole, so it replaces the previous preferences
        // rather than adding to them.
        userInfoDb.setPreferences(preferences);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateTeachYears(int userId, String teachYears) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updatePreferences,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // Teach years stay text; nothing checks they are numeric.
        userInfoDb.setTeachYears(teachYears);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateSex(int userId, int sex) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updatePreferences,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // Any int is accepted; no range of sex values is checked here.
        userInfoDb.setSex(sex);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean updateLanguages(int userId, List<Language> languages) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateLanguages,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        if (userInfoDb == null)
            return true;
        // Replaces the entire language list, as with preferences.
        userInfoDb.setLanguageList(languages);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;    }

    @Override
    public boolean updateCountry(int userId, String country) {
        if (mDbUtils == null || userId == 0) {
            AppLog.d(TAG, "updateCountry,param error.");
            return false;
        }

        UserInfoDb userInfoDb = getUserInfoDb(userId);
        // Again a missing record returns true without saving.
        if (userInfoDb == null)
            return true;
        // Only the country field changes; countryCn and countryEn keep their stored values.
        userInfoDb.setCountry(country);
        try {
            mDbUtils.saveOrUpdate(userInfoDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
