/*
 * Declares the storage operations for a locally cached user profile record keyed by an integer
 * user id: save or replace a whole UserInfoDb, load one back, and overwrite a single profile
 * field. Every update method reports success as a boolean.
 */
package com.elberel.teacher.funchat.database.userinfo;

import com.elberel.teacher.funchat.Profile.entity.CertificateInfo;
import com.elberel.teacher.funchat.Profile.entity.ContactInfo;
import com.elberel.teacher.funchat.Profile.entity.Education;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.Profile.entity.WorkExperience;

import java.util.List;

public interface IUserInfoDbHelper {
    /**
     * Writes the whole record; the record carries its own id, so no separate user id is passed.
     */
    public boolean saveOrUpdateUserInfo(UserInfoDb userInfo);

    public UserInfoDb getUserInfoDb(int userId);

    public boolean updateNickName(int userId, String nickName);

    public boolean updateCertificate(int userId, CertificateInfo certificateInfo);

    public boolean updateEducation(int userId, Education education);

    public boolean updateContactInfo(int userId, ContactInfo contactInfo);

    public boolean updateWorkExperience(int userId, WorkExperience experience);

    public boolean updatePreferences(int userId, List<String> preferences);

    public boolean updateTeachYears(int userId, String teachYears);

    public boolean updateSex(int userId, int sex);

    public boolean updateLanguages(int userId, List<Language> languages);

    public boolean updateCountry(int userId, String country);
}
