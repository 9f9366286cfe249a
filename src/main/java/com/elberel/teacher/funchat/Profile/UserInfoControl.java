/*
 * Builds and reads back a teacher profile's sections: education, work experience, contact info,
 * certificates, languages, country, preferences and price. The getEducation, getWorkExperience and
 * getContactInfo methods turn a UserDetailInfo into fixed-order lists of EditItem descriptors, and
 * getCertificate into Certificate entries, for editing screens. The *SubmitInfo methods serialize
 * a section into a JSON string with Gson. The json2* and getEducationByJson methods parse such
 * strings back with org.json. The get*String methods condense a section into a one-line summary,
 * or null when it is blank. The instance setters only change sections of a detail object the
 * instance already holds.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.Profile.entity.CertificateInfo;
import com.elberel.teacher.funchat.Profile.entity.ContactInfo;
import com.elberel.teacher.funchat.Profile.entity.Education;
import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.Profile.entity.Preference;
import com.elberel.teacher.funchat.Profile.entity.PreferenceItem;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.Profile.entity.WorkExperience;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.Country;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoControl {

    private static final String TAG = "UserInfoControl";
    /**
     * Two layout types for an EditItem; setType coerces any other value to
     * TYPE_EDITITEM_SINGLELINE.
     */
    public static final int TYPE_EDITITEM_SINGLELINE = 4193;
    public static final int TYPE_EDITITEM_SUMMARY = 4194;

    /**
     * Profile the instance setters write into; while it is null, each setter call is silently
     * ignored.
     */
    private UserDetailInfo mUserDetailInfo;

    /**
     * Replaces the education section of the held profile, keeping the caller's object rather than
     * copying its fields.
     */
    public void setEducation(Education data){
        if(mUserDetailInfo != null){
            mUserDetailInfo.neweducation = data;
        }
    }
    public void setContactInfo(ContactInfo data){
        if(mUserDetailInfo != null){
            mUserDetailInfo.contact_info = data;
        }
    }
    public void setWorkExperience(WorkExperience data){
        if(mUserDetailInfo != null){
            mUserDetailInfo.newteach_experience = data;
        }
    }
    public void setCertificateInfo(CertificateInfo data){
        if(mUserDetailInfo != null){
            mUserDetailInfo.certificates = data;
        }
    }

    /**
     * Stores the selected preference ids, such as the list built by createPreferences, which may
     * be null when nothing was selected.
     */
    public void setPreferences(List<String> ids) {
        if(mUserDetailInfo != null){
            mUserDetailInfo.preferences = ids;
        }
    }

    /**
     * Describes one editable row: a view id, display name, current value and hint, plus flags for
     * length, underline, text-only display and whether an empty value is allowed.
     */
    static class EditItem{
        int id;
        String key;
        String name;
        String value;
        String hint;
        /**
         * Defaults to 50 characters; the summary rows raise it to 600 through setMaxLength.
         */
        int maxLength = 50;
        int MaxLength = 400;
        /**
         * Every item starts as a single-line row; only an explicit setType(TYPE_EDITITEM_SUMMARY)
         * makes it a summary row.
         */
        int type = TYPE_EDITITEM_SINGLELINE;
        boolean signleLine = true;
        boolean showLeftNum = false;
        boolean showUnderLine = true;
        /**
         * When true, the item shows its value as plain text rather than an editable field, as with
         * the moderator note in getContactInfo.
         */
        boolean textOnly = false;
        /**
         * Set to true for required rows such as school, major and job.
         */
        boolean noEmpty = false;
        /**
         * The key argument is null in every call within this class; the rows are told apart by id.
         */
        EditItem(int id, String key, String name, String value, String hint){
            this.id = id;
            this.key = key;
            this.name = name;
            this.value = value;
            this.hint = hint;

            if(maxLength > 50){
                signleLine = false;
            }
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setUnderLine(boolean showUnderLine) {
            this.showUnderLine = showUnderLine;
        }

        public void setTextOnly(boolean textOnly) {
            this.textOnly = textOnly;
        }

        public void setNoEmpty(boolean noEmpty) {
            this.noEmpty = noEmpty;
        }

        /**
         * Accepts only the two TYPE_EDITITEM_* constants; for example setType(0) leaves the item
         * single-line.
         */
        public void setType(int type) {
            if(type != TYPE_EDITITEM_SINGLELINE && type != TYPE_EDITITEM_SUMMARY){
                this.type = TYPE_EDITITEM_SINGLELINE;
            }else{
                this.type = type;
            }
        }
    }

    /**
     * Returns four rows in the fixed order school, major, degree, summary, filled from the
     * profile's education or with empty strings when there is none.
     */
    public static List<EditItem> getEducation(UserDetailInfo mUserDetailInfo){
        EditItem school = null;
        EditItem major = null;
        EditItem degree = null;
        EditItem summary = null;
        // A null profile and a profile without education both take the empty-value branch.
        if(mUserDetailInfo!= null && mUserDetailInfo.neweducation != null) {

            school = new EditItem(R.id.edititem_school, null,
                    "School", mUserDetailInfo.neweducation.getSchool() ,
                    null);
            school.setNoEmpty(true);
            major = new EditItem(R.id.edititem_major, null, "Major", mUserDetailInfo.neweducation.getMajor(),
                    null);
            major.setNoEmpty(true);
            degree = new EditItem(R.id.edititem_degree, null,
                    "Degree(Optional)", mUserDetailInfo.neweducation.getDegree(), null);
            // Degree is the only row here drawn without an underline.
            degree.setUnderLine(false);
            summary = new EditItem(R.id.edititem_summary, null,
                    "Summary(Optional)", mUserDetailInfo.neweducation.getSummary(), null);
            // The summary row gets a 600-character limit and the multi-line summary type in both
            // branches.
            summary.setMaxLength(600);
            summary.setType(TYPE_EDITITEM_SUMMARY);

        }else{
            school = new EditItem(R.id.edititem_school, null,
                    "School","" ,
                    null);
            major = new EditItem(R.id.edititem_major, null, "Major", "",
                    null);
            degree = new EditItem(R.id.edititem_degree, null,
                    "Degree(Optional)", "", null);
            degree.setUnderLine(false);
            summary = new EditItem(R.id.edititem_summary, null,
                    "Summary(Optional)", "", null);
            summary.setMaxLength(600);
            summary.setType(TYPE_EDITITEM_SUMMARY);
        }
        // The list is new on every call, so callers may change it without touching other lists.
        List<EditItem> list = new ArrayList<EditItem>();
        list.add(school);
        list.add(major);
        list.add(degree);
        list.add(summary);
        return list;
    }

    /**
     * One certificate slot: a display name plus image paths. It is Serializable, so an entry can
     * be put into a Bundle or Intent extra.
     */
    public static class Certificate implements Serializable{
        String name;
        String baseImg;
        private String thumbImg;

        Certificate(String name, String baseImg, String thumbImg){
            this.name = name;
            // Only the base image goes through formatUrl, so a null or empty path is stored as ""
            // and a relative path gains the image URL prefix; thumbImg is stored exactly as
            // passed.
            this.baseImg = formatUrl(baseImg);
            this.thumbImg = thumbImg;
        }
    }

    /**
     * Returns five slots in the fixed order TESOL, CELTA, TESL, TEFL, other teaching certificate,
     * each holding the image path from the profile or an empty one.
     */
    public static List<Certificate> getCertificate(UserDetailInfo mUserDetailInfo){
        Certificate TESOL = null, CELTA = null, TESL = null,
                EFLE = null, OTHER = null;
        // Without certificate data, every slot is built with a null image, which formatUrl turns
        // into "".
        if(mUserDetailInfo!= null && mUserDetailInfo.certificates != null){
            AppLog.d(TAG, "TESOL  == " + mUserDetailInfo.certificates.getTesol());
            TESOL = new Certificate("TESOL", mUserDetailInfo.certificates.getTesol(), null);
            CELTA = new Certificate("CELTA", mUserDetailInfo.certificates.getCelta(), null);
            TESL = new Certificate("TESL", mUserDetailInfo.certificates.getTesl(), null);
            EFLE = new Certificate("TEFL", mUserDetailInfo.certificates.getTefl(), null);
            // The embedded newline splits this label over two lines when it is displayed.
            OTHER = new Certificate("Teaching\nCertificate", mUserDetailInfo.certificates.
                    getOther(), null);

        }else{
            TESOL = new Certificate("TESOL", null, null);
            CELTA = new Certificate("CELTA", null, null);
            TESL = new Certificate("TESL", null, null);
            EFLE = new Certificate("TEFL", null, null);
            OTHER = new Certificate("Teaching\nCertificate", null, null);
        }
        // Each call builds a fresh list of new Certificate objects.
        List<Certificate> list = new ArrayList<Certificate>();
        list.add(TESOL);
        list.add(CELTA);
        list.add(TESL);
        list.add(EFLE);
        list.add(OTHER);
        return list;
    }

    /**
     * Returns three rows in the fixed order job, company or school, summary; only job is marked as
     * required.
     */
    public static List<EditItem> getWorkExperience(UserDetailInfo mUserDetailInfo){
        EditItem job = null;
        EditItem company = null;
        EditItem summary = null;
        // A null profile or missing work experience gives rows with empty values.
        if(mUserDetailInfo!= null && mUserDetailInfo.newteach_experience != null){
            job = new EditItem(R.id.job, null,
                    "Job", mUserDetailInfo.newteach_experience.getJob() ,
                    null);
            job.setNoEmpty(true);
            company = new EditItem(R.id.company_or_school, null,
                    "Company/School(Optional)", mUserDetailInfo.newteach_experience.getCompany(),
                    null);
            summary = new EditItem(R.id.edititem_summary, null,
                    "Summary(Optional)", mUserDetailInfo.newteach_experience.getSummary(),
                    null);

        }else{
            job = new EditItem(R.id.job, null,
                    "Job", "" ,
                    null);
            job.setNoEmpty(true);
            company = new EditItem(R.id.company_or_school, null,
                    "Company/School(Optional)", "",
                    null);
            summary = new EditItem(R.id.edititem_summary, null,
                    "Summary(Optional)","",
                    null);
        }
        List<EditItem> list = new ArrayList<EditItem>();
        // Set after the branch, so the summary row gets its 600-character limit and summary type
        // on both paths.
        summary.setMaxLength(600);
        summary.setType(TYPE_EDITITEM_SUMMARY);
        list.add(job);
        list.add(company);
        list.add(summary);
        return list;
    }

    /**
     * Returns the four contact rows (Skype, Facebook, WeChat, other account) followed by a fifth
     * read-only note row.
     */
    public static List<EditItem> getContactInfo(UserDetailInfo mUserDetailInfo){
        EditItem skype = null;
        EditItem facebook = null;
        EditItem wechat = null;
        EditItem otheraccount = null;
        EditItem textonly = null;
        if(mUserDetailInfo!= null && mUserDetailInfo.contact_info != null) {

            skype = new EditItem(R.id.edititem_skype, null,
                    "Skype", mUserDetailInfo.contact_info.
                    getSkype(), null);
            facebook = new EditItem(R.id.edititem_facebook, null,
                    "Facebook", mUserDetailInfo.contact_info.getFacebook(), null);
            wechat = new EditItem(R.id.edititem_wechat, null, "Wechat",
                    mUserDetailInfo.contact_info.getWechat(), null);
            otheraccount = new EditItem(R.id.edititem_otheraccount, null,
                    "Other account", mUserDetailInfo.contact_info.getOtheraccount(),
                    null);
            // The note row has no name, and its value is the fixed notice text; setTextOnly marks
            // it for display only.
            textonly = new EditItem(R.id.text_only, null,
                    null, "This information can only be seen \n By NiceTalk moderators",
                    null);
            textonly.setTextOnly(true);
        }else{
            skype = new EditItem(R.id.edititem_skype, null,
                    "Skype", "", null);
            facebook = new EditItem(R.id.edititem_facebook, null,
                    "Facebook", "", null);
            wechat = new EditItem(R.id.edititem_wechat, null, "Wechat",
                    "", null);
            otheraccount = new EditItem(R.id.edititem_otheraccount, null,
                    "Other account", "", null);
            textonly = new EditItem(R.id.text_only, null,
                    null, "This information can only be seen \n By NiceTalk moderators",
                    null);
            textonly.setTextOnly(true);
        }
        List<EditItem> list = new ArrayList<EditItem>();
        list.add(skype);
        list.add(facebook);
        list.add(wechat);
        list.add(otheraccount);
        list.add(textonly);
        return list;
    }


    /**
     * 编辑教育经历Json提交字符串
     * @param school
     * @param major
     * @param degree
     * @param summary
     * @return
     */
    public static String getEducationSubmitInfo(String school, String major, String degree, String summary){
        // Keys are school, major, degree and summary, the same keys getEducationByJson reads back.
        JsonObject obj = new JsonObject();
        obj.addProperty("school", school);
        obj.addProperty("major", major);
        obj.addProperty("degree", degree);
        obj.addProperty("summary", summary);
        return obj.toString();
    }

    /**
     * 编辑教育经历Json提交字符串
     * @param contactInfo
     * @return
     */
    public static String getEducationSubmitInfo(Education contactInfo){
        // A null Education gives null rather than a JSON string.
        if(contactInfo != null){
            return getEducationSubmitInfo(contactInfo.getSchool(),contactInfo.getMajor(),
                    contactInfo.getDegree(),contactInfo.getSummary());
        }
        return null;
    }

    /**
     * Parses the JSON written by getEducationSubmitInfo; null or empty input, or malformed JSON,
     * returns null.
     */
    public static Education getEducationByJson(String json){
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            Education education = new Education();
            JSONObject jObj = new JSONObject(json);
            // isNull is true for a missing key or a JSON null, and both are stored as "" so that
            // no field of the result is null.
            education.setSchool(jObj.isNull("school") ? "" : jObj.optString("school", ""));
            education.setMajor(jObj.isNull("major") ? "" : jObj.optString("major", ""));
            education.setDegree(jObj.isNull("degree") ? "" : jObj.optString("degree", ""));
            education.setSummary(jObj.isNull("summary") ? "" : jObj.optString("summary", ""));
            return education;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 编辑联系方式Json提交字符串
     * @param skype
     * @param facebook
     * @param wechat
     * @param other
     * @return
     */
    public static String getContactSubmitInfo(String skype, String facebook,
                                              String wechat, String other){
        // The other-account value is written under the key "other", the key json2ContactInfo reads
        // back.
        JsonObject obj = new JsonObject();
        obj.addProperty("skype", skype);
        obj.addProperty("facebook", facebook);
        obj.addProperty("wechat", wechat);
        obj.addProperty("other", other);
        return obj.toString();
    }

    /**
     * 编辑联系方式Json提交字符串
     * @param contactInfo
     * @return
     */
    public static String getContactSubmitInfo(ContactInfo contactInfo){
        // Maps the profile's otheraccount field onto the "other" parameter; a null ContactInfo
        // gives null.
        if(contactInfo != null){
            return getContactSubmitInfo(contactInfo.getSkype(),contactInfo.getFacebook(),
                    contactInfo.getWechat(),contactInfo.getOtheraccount());
        }
        return null;
    }


    /**
     * 编辑工作经历Json提交字符串
     * @param job
     * @param company
     * @param summary
     * @return
     */
    public static String getWorkSubmitInfo(String job, String company, String summary){
        // Keys are job, company and summary, the same ones json2WorkExperience reads.
        JsonObject obj = new JsonObject();
        obj.addProperty("job", job);
        obj.addProperty("company", company);
        obj.addProperty("summary", summary);
        return obj.toString();
    }

    /**
     * 编辑证书列表Json提交字符串
     * @param certificateInfo
     * @return
     */
    public static String getCertificateSubmitInfo(CertificateInfo certificateInfo){
        // Dereferences certificateInfo without a check, so callers pass a non-null value; the keys
        // match those json2CertificateInfo reads.
        JsonObject obj = new JsonObject();
        obj.addProperty("tesol", certificateInfo.getTesol());
        obj.addProperty("tefl", certificateInfo.getTefl());
        obj.addProperty("tesl", certificateInfo.getTesl());
        obj.addProperty("celta", certificateInfo.getCelta());
        obj.addProperty("other", certificateInfo.getOther());
        return obj.toString();
    }


    /**
     * 编辑语言列表Json提交字符串
     * @param list
     * @return
     */
    public static String getLanguageSubmitInfo(List<Language> list){
        // Both a null list and an empty list return null rather than the string "[]".
        if(list == null){
            return null;
        }
        int size = list.size();
        if(size == 0){
            return null;
        }
        JsonArray array = new JsonArray();
        JsonObject object;
        Language language;
        // Each Language becomes one JSON object with its six fields, kept in list order;
        // json2LanguageList reads the same keys back.
        for(int i = 0; i < size; i ++){
            language = list.get(i);
            object = new JsonObject();
            object.addProperty("tch_lang_id", language.tch_lang_id);
            object.addProperty("tch_id", language.tch_id);
            object.addProperty("lang", language.lang);
            object.addProperty("level", language.level);
            object.addProperty("lang_str", language.lang_str);
            object.addProperty("level_str", language.level_str);
            array.add(object);
        }
        return array.toString();
    }

    /**
     * 编辑国家Json提交字符串
     * @param country
     * @return
     */
    public static String getCountryeSubmitInfo(Country country){
        // A null country gives null; otherwise only the code and full fields are written.
        if(country == null){
            return null;
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("code", country.code);
        obj.addProperty("full", country.full);
        return obj.toString();
    }

    /**
     * 从Json字符串解析工作经历
     * @param json
     * @return
     */
    public static WorkExperience json2WorkExperience(String json){
        // Parses the output of getWorkSubmitInfo; empty input or malformed JSON gives null.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            WorkExperience workExperience = new WorkExperience();
            JSONObject jObj = new JSONObject(json);
            // optString with a default of "" means a missing key becomes an empty string.
            workExperience.setJob(jObj.optString("job", ""));
            workExperience.setCompany(jObj.optString("company", ""));
            workExperience.setSummary(jObj.optString("summary", ""));
            return workExperience;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Json字符串解析联系方式
     * @param json
     * @return
     */
    public static ContactInfo json2ContactInfo(String json){
        // Parses the output of getContactSubmitInfo; empty or malformed input gives null.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            ContactInfo contactInfo = new ContactInfo();
            JSONObject jObj = new JSONObject(json);
            contactInfo.setSkype(jObj.optString("skype", ""));
            contactInfo.setFacebook(jObj.optString("facebook", ""));
            contactInfo.setWechat(jObj.optString("wechat", ""));
            // The "other" key fills the otheraccount field, matching the writer above.
            contactInfo.setOtheraccount(jObj.optString("other", ""));
            return contactInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Json字符串解析证书列表
     * @param json
     * @return
     */
    public static CertificateInfo json2CertificateInfo(String json){
        // Parses the output of getCertificateSubmitInfo; empty or malformed input gives null.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            CertificateInfo certificateInfo = new CertificateInfo();
            JSONObject jObj = new JSONObject(json);
            // As in getEducationByJson, a missing or JSON-null certificate path becomes "" rather
            // than null.
            certificateInfo.setTefl(jObj.isNull("tefl") ? "" : jObj.optString("tefl", ""));
            certificateInfo.setTesl(jObj.isNull("tesl") ? "" : jObj.optString("tesl", ""));
            certificateInfo.setCelta(jObj.isNull("celta") ? "" : jObj.optString("celta", ""));
            certificateInfo.setTesol(jObj.isNull("tesol") ? "" : jObj.optString("tesol", ""));
            certificateInfo.setOther(jObj.isNull("other") ? "" : jObj.optString("other", ""));
            return certificateInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Json字符串解析国家
     * @param json
     * @return
     */
    public static Country json2Country(String json){
        // Parses the output of getCountryeSubmitInfo; empty or malformed input gives null.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            Country country = new Country();
            JSONObject jObj = new JSONObject(json);
            country.code = jObj.optString("code", "");
            country.full = jObj.optString("full", "");
            return country;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 从Json 字符串中获取Language列表
     * @param json
     * @return
     */
    public static List<Language> json2LanguageList(String json){

        // Rebuilds the list written by getLanguageSubmitInfo; null or empty input returns null,
        // while "[]" returns an empty list.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            List<Language> info = new ArrayList<Language>();
            JSONArray jArr = new JSONArray(json);
            JSONObject object = null;
            // Elements are read by index, so the result keeps the order of the JSON array.
            int size = jArr.length();
            Language language;
            for(int i = 0; i < size; i ++){
                object = jArr.optJSONObject(i);
                language = new Language();
                // optInt returns 0 for a missing numeric key, so an absent lang, level or id reads
                // back as 0.
                language.lang = object.optInt("lang");
                language.lang_str = object.optString("lang_str", "");
                language.level = object.optInt("level");
                language.level_str = object.optString("level_str", "");
                language.tch_id = object.optInt("tch_id");
                language.tch_lang_id = object.optInt("tch_lang_id");
                info.add(language);
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Makes an image path absolute: empty or null gives "", and a path not already starting with
     * the stored image prefix gets it prepended. For example, with prefix P, "a.jpg" becomes P +
     * "a.jpg" and P + "a.jpg" stays unchanged.
     */
    public static String formatUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(!url.startsWith(Prefs.getInstance().getImgUrlPreStr())) {
            url = Prefs.getInstance().getImgUrlPreStr() + url;
        }
        return url;
    }


    /**
     * 格式化教育经历
     * @param school
     * @param major
     * @param degree
     * @param summary
     * @return
     */
    public static Education createEducation(String school, String major, String degree, String summary){
        // Builds an Education from raw strings with no trimming or null checks, for example to
        // pass into setEducation.
        Education education = new Education();
        education.setSchool(school);
        education.setMajor(major);
        education.setDegree(degree);
        education.setSummary(summary);
        return education;
    }

    /**
     * 格式化联系方式
     * @param skype
     * @param facebook
     * @param wechat
     * @param otheraccount
     * @return
     */
    public static ContactInfo createContactInfo(String skype, String facebook, String wechat, String otheraccount){
        // Plain field-by-field builder; the values are stored exactly as given.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setSkype(skype);
        contactInfo.setFacebook(facebook);
        contactInfo.setWechat(wechat);
        contactInfo.setOtheraccount(otheraccount);

        return contactInfo;
    }
    /**
     * 格式化工作经历
     * @param job
     * @param company
     * @param summary
     * @return
     */
    public static WorkExperience createWorkExperience(String job,String company, String summary){
        // Builds a WorkExperience from the three edited values, unchanged.
        WorkExperience workExperience = new WorkExperience();
        workExperience.setJob(job);
        workExperience.setCompany(company);
        workExperience.setSummary(summary);
        return workExperience;
    }

    /**
     * Flattens the selected children of all preference groups into their ids as strings, in group
     * and child order. For example, selected ids 3 and 7 give ["3", "7"]. It returns null, not an
     * empty list, when nothing is selected, and the preferences argument must be non-null for the
     * loop.
     */
    public static List<String> createPreferences(List<Preference> preferences) {
        List<String> list = null;
        for(Preference preference : preferences){
            for(PreferenceItem item : preference.getChild()){
                if(item.getSelected()){
                    // The list is created lazily on the first selected item, which is why the
                    // no-selection result stays null.
                    if(list == null){
                        list = new ArrayList<String>();
                        list.add("" + item.getId());
                    }else{
                        list.add("" + item.getId());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Joins the profile's language names with ", ". It returns the "add" prompt string when there
     * are no languages, and null only when info itself is null.
     */
    public static String getLanguageLayConetent(UserDetailInfo info){
        if(info == null){
            return null;
        }
        String result = null;
        if(info.language == null || info.language.size() == 0){
            return FunChatTeacherApplication.getInstance().getString(R.string.userinfo_item_add);
        }else{
            // The first name starts the result and each later one is appended after getSpilit. For
            // example, English then French gives "English, French".
            for(Language language : info.language){
                if(result == null){
                    result = language.lang_str;
                }else{
                    result += getSpilit(result) + language.lang_str;
                }
            }
        }
        return result;
    }

    /**
     * Gives the separator ", " only once result is non-empty, so joins never start with a comma.
     */
    private static String getSpilit(String result) {
        if(TextUtils.isEmpty(result)){
            return "";
        }
        return ", ";
    }

    /**
     * Joins the trimmed school and major with ", ". It returns just one of them when the other is
     * empty, and null when both are empty or there is no education.
     */
    public static String getEducationString(UserDetailInfo info) {
        if(info == null || info.neweducation == null){
            return null;
        }
        String result = null;
        String school = info.neweducation.getSchool();
        String major = info.neweducation.getMajor();
        if(!TextUtils.isEmpty(school)){
            result = school.trim();
        }
        if(!TextUtils.isEmpty(major)){
            // When school was empty, result is still null here, so it is replaced with "" and
            // getSpilit adds no separator. For example, school "" and major " Math " gives "Math".
            result = (result == null ? "" : result) + getSpilit(result) + major.trim();
        }

        return result;
    }

    /**
     * Summarizes work experience by the job title alone; an empty or missing job gives null.
     */
    public static String getWorkExperString(UserDetailInfo info) {
        if(info == null || info.newteach_experience == null){
            return null;
        }
        String job = info.newteach_experience.getJob();
        if(TextUtils.isEmpty(job)){
            return null;
        }
        return job;
    }

    /**
     * Lists the localized names of the certificates that have an image path, in the order TESOL,
     * CELTA, TESL, TEFL, other. For example, only tesol and tefl set gives the two names joined by
     * ", ".
     */
    public static String getCertificatesString(UserDetailInfo info) {
        if(info == null || info.certificates == null){
            return null;
        }
        String result = "";
        String tesol = info.certificates.getTesol();
        String celta = info.certificates.getCelta();
        String tesl = info.certificates.getTesl();
        String tefl = info.certificates.getTefl();

        // The first match assigns rather than appends; each later one appends after getSpilit,
        // which adds ", " only when something came before.
        if(!TextUtils.isEmpty(tesol)){
            result = FunChatTeacherApplication.getInstance().getString(R.string.certificates_tesol);
        }
        if(!TextUtils.isEmpty(celta)){
            result += getSpilit(result) +
                    FunChatTeacherApplication.getInstance().getString(R.string.certificates_celta);
        }
        if(!TextUtils.isEmpty(tesl)){
            result += getSpilit(result) +
                    FunChatTeacherApplication.getInstance().getString(R.string.certificates_tesl);
        }
        if(!TextUtils.isEmpty(tefl)){
            result += getSpilit(result) +
                    FunChatTeacherApplication.getInstance().getString(R.string.certificates_tefl);
        }
        if(!TextUtils.isEmpty(info.certificates.getOther())){
            result += getSpilit(result) +
                    FunChatTeacherApplication.getInstance().getString(R.string.certificates_teaching_certificate);
        }

        // An empty result means no certificate was set, and it is reported as null like the other
        // summary methods.
        if(TextUtils.isEmpty(result)){
            return null;
        }
        return result;
    }

    /**
     * Reports only whether any contact account is filled: "" if at least one of the four is
     * non-empty, null if all are empty or the section is missing. The order of the checks does not
     * change the result.
     */
    public static String getContactInfoString(UserDetailInfo info) {
        if(info == null || info.contact_info == null){
            return null;
        }
        String skype = info.contact_info.getSkype();
        String facebook = info.contact_info.getFacebook();
        String wechat = info.contact_info.getWechat();
        String otheraccount = info.contact_info.getOtheraccount();

        if(!TextUtils.isEmpty(skype)){
            return "";
        }
        if(!TextUtils.isEmpty(facebook)){
            return "";
        }
        if(!TextUtils.isEmpty(wechat)){
            return "";
        }
        if(!TextUtils.isEmpty(otheraccount)){
            return "";
        }
        return null;
    }
    /**
     * Formats the price per hour with a currency chosen by the stored teacher type: 0 uses the
     * dollar string and 1 the renminbi string. For example, a price of 20 gives the currency
     * symbol followed by "20/h".
     */
    public static String getPriceString(Context context, UserDetailInfo info) {
        if(info == null || info.price == null){
            return null;
        }
        if(Prefs.getInstance().getTeacherType() == 0){
            return context.getString(R.string.dollar) + info.price + "/h";
        }else if(Prefs.getInstance().getTeacherType() == 1){
            return context.getString(R.string.renminbi) + info.price + "/h";
        }
        // Any other teacher type yields null, just like a missing profile or price.
        return null;
    }
}
