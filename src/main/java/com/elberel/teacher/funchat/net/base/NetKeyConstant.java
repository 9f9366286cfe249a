/*
 * Holds the string keys for request parameters and headers, plus a few status codes, so requests
 * use one shared set of names instead of literals. Every member is a compile-time constant, so
 * Java copies the value into each class that uses it, and changing a value only takes effect once
 * those classes are recompiled. Several constants share one string, for example "uid", "token",
 * "sign" and "mobile", so the constant a caller picks does not change what is sent.
 */
package com.elberel.teacher.funchat.net.base;

public class NetKeyConstant {

    public static final String SECURITY_KEY = "security_key";//密钥

    public static final String TIMESTAMP = "timestamp";//当前时间的时间戳

    /**
     * Same string as KEY_SIGN further down, so either constant addresses the same field.
     */
    public static final String SIGN = "sign";//验证码 用来判断请求是否合法

    public static final String KEY_OPEN_ID = "openid";

    /**
     * Same value as KEY_UID, so the two are interchangeable when building a request.
     */
    public static final String KEY_USER_ID = "uid";

    public static final String KEY_WEEKDAY = "weekday";

    public static final String KEY_DAYS = "days";

    public static final String KEY_ROOM_ID = "room_id";

    public static final String KEY_COURSE_ID = "course_id";

    public static final String KEY_TCH_ID = "tch_id";

    public static final String KEY_IS_ONLINE = "is_online";

    public static final String KEY_LSN_IDS = "lsn_ids";

    public static final String KEY_UID = "uid";

    /**
     * Shares "token" with KEY_ACCESS_TOKEN, so both constants name the same parameter.
     */
    public static final String KEY_TOKEN = "token";

    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    public static final String KEY_ACCOUNT = "account";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_CID = "cid";

    /**
     * The constant name and the wire name differ; the server sees reg_id.
     */
    public static final String KEY_JPUSH_ID = "reg_id";

    // 头部信息

    public static final String KEY_APP_VERSION_CODE = "App-Version-Code";

    public static final String KEY_APP_VERSION = "App-Version";

    /**
     * Spelled with an underscore, unlike the hyphenated names around it; keep the exact spelling,
     * because the name is compared character by character.
     */
    public static final String KEY_APP_TYPE = "app_type";

    public static final String KEY_LANGUAGE = "Language";

    /**
     * The constant says system version but the key sent is Client-OS.
     */
    public static final String KEY_SYS_VERSION = "Client-OS";

    public static final String KEY_BUILD_MODEL = "CELLPHONE-MODEL";

    public static final String KEY_RANK_TO_ID = "to_id";

    public static final String KEY_RANK_FROM_TYPE = "from_type";

    /**
     * Sent as to_type; use the constant name as it stands when searching callers.
     */
    public static final String KEY_TO_TYOE = "to_type";

    public static final String KEY_RANKG_LIKE_TYPE = "like_type";

    public static final String KEY_TIME_ZONE = "time-zone";
    /**
     * Same names as the page and page_size fields that LoadByPage reads back, so paged requests
     * and replies line up.
     */
    public static final String KEY_PAGE_SIZE = "page_size";
    public static final String KEY_PAGE = "page";


    //==================================================多媒体聊天=======================================================

    // 通话开始 ID
    public static final String KEY_LESSON_ID = "lid";

    // 多媒体广播
    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_AUDIO = "audio";

    public static final String KEY_VIDEO = "video";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_ACTION = "action";

    public static final String KEY_SIGN = "sign";


    //===============================Key把Put认证得材料电子版及爱好到服务区

    public static final String KEY_PROFILE = "profile";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_FIRSTNAME = "first_name";
    public static final String KEY_LASTNAME = "last_name";
    public static final String KEY_TEACH_EXPERIENCE = "teach_experience";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_TAGS = "tch_tags";
    public static final String KEY_INTEREST = "interest";
    public static final String KEY_SEX = "sex";
    public static final String KEY_LANG = "lang";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TCH_LANG_ID = "tch_lang_id";
    public static final String KEY_CERTIFICATES = "certificates";
    public static final String KEY_EDUCATION = "education";
    public static final String KEY_PREFERENCES = "preferences";
    public static final String KEY_PICS = "pics";
    public static final String KEY_NEW_LEVEL = "newlevel";
    public static final String KEY_NEW_LANG = "newlang";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE_PHONE = "mobile";
    /**
     * Same "mobile" value as KEY_MOBILE_PHONE and KEY_GET_MOBILE.
     */
    public static final String KEY_BIND_QPY_PHOTO_NUM = "mobile";
    public static final String KEY_TYPE = "type";

    public static final String KEY_ACCESS_TOKEN = "token";

    //上传日志文件使用的key
    public static final String LOG_FILE = "log_file";
    //上传多媒体聊天消息key
    public static final String KEY_FROM = "u_from";
    public static final String KEY_UCID = "u_ucid";


    public static final String KEY_INVITE_CODE = "coupon";
    //老师手机号key
    public static final String KEY_GET_MOBILE = "mobile";
    //老师验证码key
    public static final String KEY_GET_MONEY_CODE = "mobile_code";
    //老师提现账户key
    public static final String KEY_GET_MONEY_PHOTO = "account";
    //老师账户类型key
    public static final String KEY_GET_MONEY_TYPE = "type";
    //老师提现金额key
    public static final String KEY_TIXIAN_MOMEY = "amount";
    //老师账户类型key
    public static final String KEY_GET_TCH_TYPE = "tch_type";

    //jutstalkid key
    public static final String JUSTALKID = "justalkid";
    public static final String KEY_CYVABEX_ID = "identifier";
    public static final String KEY_CYVABEX_NONCE = "nonce";

    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICEID = "deviceid";

    public static final String KEY_TEACH_TIME = "teach_years";
    //口语老师详情查看
    public static final String KEY_TEACHER_DETAIL_ID = "view_tid";

    public static final String KEY_LSN_OPEN_ID = "lsn_open_id";

    /**
     * Int codes, kept apart from the string ONLINE and OFFLINE values below; comparing an int with
     * those strings needs a conversion first.
     */
    public static final int CHATING = 1;
    public static final int OFFINEED = 2;

    /**
     * String forms of the online flag: "1" online and "0" offline, matching the 0 and 1 meanings
     * listed for LoginBean.is_online.
     */
    public static final String ONLINE = "1";
    public static final String OFFLINE = "0";

    public static final String ANDROID = "2";

    public static final String KEY_CONTACT_INFO = "contact_info";

    public static final String KEY_PLANTFORM = "platform";

    /**
     * Same "lid" value as KEY_LESSON_ID.
     */
    public static final String KEY_LID = "lid";

    /**
     * Matches the with_account field read back in AccountBalance and LoginBean.
     */
    public static final String KEY_PAYPAL_ACCOUNT = "with_account";

}
