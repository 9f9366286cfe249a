package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

public class Prefs {
	/**
	 * Every key below is written to this file. Changing a key string leaves the values stored
	 * under the old string unreachable.
	 */
	public final static String PREFERENCE_FILE_STRING = "funchat_config";

	private final static String TIME_OFFSET = "time_offset";
	public final static String LONGIN_ENCRYPT_PASSWORD = "login_encrypt_password";
	public final static String RATE = "rate";
	public final static String TAGS = "tags";
	public final static String INVITECODE = "invitecode";
	public final static String TOTALTIME = "total_time";
	public final static String PAYPAL = "paypal";
	public final static String STAR = "star";
	public final static String NICKNAME = "nickname";
	public final static String AVATAR = "avatar";
	public final static String UCID = "ucid";
	private final static String IS_OTHER_LOGIN = "is_other_login";
	/**
	 * The key string differs from the constant name. The image counter is stored under the string
	 * value.
	 */
	public final static String NOTIFICATION_COUNT_AD = "NOTIFICATION_COUNT_IMAGE";
	public final static String NOTIFICATION_COUNT_MSG = "NOTIFICATION_COUNT_MSG";
	public final static String NOTIFICATION_COUNT_APPOINTMENT = "NOTIFICATION_COUNT_APPOINTMENT";
	public final static String LOGIN_UID = "login_uid";
	public final static String ACCEESS_TOKEN = "access_token";
	public final static String REFRESH_TOKEN = "refresh_token";
	public final static String ACCEESS_TOKEN_EXPIRE = "access_token_expire";
	public final static String REFRESH_TOKEN_EXPIRE = "refresh_token_expire";
	public final static String LONGIN_ACCOUNT = "login_account";
	public final static String TEACHER_LEVEL = "tracher_level";
	public final static String HAVE_OFFLINE_BROADCAST = "IS_TEACHER_OFFLINE";
	public final static String IS_BIND_QPY_ACCOUNT = "qpyaccount";
	public final static String ONLINE_IN_PC = "onlineInPc";
	public final static String FORCE_LOGOUTED = "forceLogouted";
	public final static String TEACHER_TYPE = "teacherType";
	public final static String TEACH_YEARS = "teach_year";
	
	/** 消息通知相关设置*/
	public final static String IS_MSG_VOICE_OPEN = "isVoiceOpen";
	public final static String IS_MSG_SHOCK_OPEN = "isShockOpen";
	public final static String IS_NO_DISTURB_MODE_OPEN = "isNoDisturbModeOpen";
	public final static String NO_DISTURB_BEGIN_TIME = "noDisturbBeginTime";
	public final static String NO_DISTURB_END_TIME = "noDisturbEndTime";
	
	private static final String IS_EXAMINE = "is_examine";
	
	
	private static final String IS_PUSH_INFO_SUCCESS = "isPushInfoSuccess";

	private static final String JPUSH_ID = "jpushId";

	public static final String IS_REFRESH_ONLINESTATE = "IS_REFRESH_ONLINESTATE";

	public static final String INT_TIME_JUMP = "INT_TIME_JUMP";
	public static final String IS_TIME_JUMP = "IS_TIME_JUMP";

	private static final String LAST_UPLOG_TIME = "last_uplog_time";

	public static final String STR_INVITE_URL = "STR_INVITE_URL";

	public static final String TEACHER_PRICE = "tracher_price";


	private static final String JPUSH_CONTENT_CHANGEED_TIMEINMILLS = "CONTENT_CHANGEED_TIMEINMILLS";
	public static final String STR_POINTER_DRAFT = "STR_POINTER_DRAFT";

	private static final String TAG = "Prefs";

	public static final String IMG_URL_PRE = "imgUrlPre";

	//是否已选择网络平台
	public final static String PLATFORM_ISOVER = "platform_isover";
	//在线状态
	private final static String ONLINE = "prs_online";
	//平台的id
	private final static String PLATFORM_IS_ID = "platform_is_id";

	//引导提示弹窗确认按钮是否已点击
	public static final String GUILD_DIALOG_CONFIRM_BTN_HAS_PRESSED = "guild_dilag_confirm_btn_has_pressed";

	//是否展示UGC提示弹窗
	public final static String IS_SHOW_UGC_NOTES = "isShowUgcNotes";

	//是否展示NiceTalk提示弹窗
	public final static String IS_SHOW_NICETALK_NOTES = "isShowNiceTalkNotes";

	//UGC编辑页面--标题
	private static final String STR_UGC_TITLE = "ugc_title";
	//UGC编辑页面--分类
	private static final String STR_UGC_CATEGORY = "ugc_category";
	//UGC编辑页面--开放课堂时长
	private static final String STR_UGC_DURATION = "ugc_duration";
	//UGC编辑页面--费用
	private static final String STR_UGC_PRICE = "ugc_price";
	//UGC编辑页面--课程描述
	private static final String STR_UGC_INTRO = "ugc_intro";
	//UGC编辑页面--课程资料
	private static final String STR_UGC_MATERIALS = "ugc_materials";
	//UGC编辑页面--课程封面
	private static final String STR_UGC_COVER = "ugc_cover";

	//UGC编辑页面-服务器地址--资料
	private static final String STR_UGC_MATERIALS_URL = "ugc_materials_url";
	//UGC编辑页面-服务器地址--封面
	private static final String STR_UGC_COVER_URL = "ugc_cover_url";

	private static Prefs singleton;
	private Context mContext;
	private SharedPreferences preference;
	
	/**
	 * Cached login uid used to build per-user keys. Methods that check for 0 reload it from the
	 * stored value before use. saveLoginUID updates the cache and the file together. Once
	 * non-zero, the cache is never reread from the file.
	 */
	private int mLoginUid;

    private int mLessonid;

	public static Prefs getInstance() {

		// Created lazily on the first call. Every later call shares this instance and its cached
		// uid.
		if (singleton == null) {
			singleton = new Prefs();
		}
		return singleton;
	}

	public Prefs() {

		mContext = FunChatTeacherApplication.getInstance();
		// The file is opened once per instance with MODE_PRIVATE, so only this app can read it.
		preference = mContext.getSharedPreferences(PREFERENCE_FILE_STRING,
				Context.MODE_PRIVATE);
		mLoginUid = getLoginUID();
	}

	/**
	 * Local clock in seconds plus the stored offset, which is therefore taken in seconds. Local
	 * 1000 with offset 5 gives 1005. With no offset saved, the local time is returned unchanged.
	 */
	public long getServerTime() {
		long loc_time = System.currentTimeMillis() / 1000;
		long time =  preference.getLong(TIME_OFFSET, 0);
		return loc_time + time;
	}
	

	public void saveServerTimeOffset(long timeStamp) {
		// apply() updates the in-memory value at once and writes to disk in the background. The
		// other setters use commit(), which writes before returning.
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(TIME_OFFSET, timeStamp);
		editor.apply();
	}


	public void saveLoginAccount(String loginAccount) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(LONGIN_ACCOUNT, loginAccount);
		editor.commit();
	}
	public String getLoginAccount(){
		return preference.getString(LONGIN_ACCOUNT, "");
	}

	public int getUCID() {
		return preference.getInt(UCID, 0);
	}
	
	public void saveUCID(int ucid) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(UCID, ucid);
		editor.commit();
	}
	public void saveRate(String rate){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(RATE, rate);
		editor.commit();
	}
	public String getRate(){
		return preference.getString(RATE, "");
	}
	
	public void saveTags(String tags){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TAGS, tags);
		editor.commit();
	}
	public String getTags(){
		return preference.getString(TAGS, "");
	}
	public void saveLoginUID(int uid) {
		// Updating the cache first makes later per-user keys use the new uid straight away.
		mLoginUid = uid;
		
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(LOGIN_UID, mLoginUid);
		editor.commit();
	}
	
	public int getLoginUID() {
		return preference.getInt(LOGIN_UID, 0);
	}
	
	public void setTeacherLevel(String level) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TEACHER_LEVEL, level);
		editor.commit();
	}
	
	public String getTeacherLevel() {
		return preference.getString(TEACHER_LEVEL, "");
	}

	public void setCheckOnlineState(boolean flag) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(HAVE_OFFLINE_BROADCAST, flag);
		editor.commit();
	}

	public boolean needCheckOnlineState() {
		return preference.getBoolean(HAVE_OFFLINE_BROADCAST, false);
	}
	
	public void setOnlinePc(boolean flag){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(ONLINE_IN_PC, flag);
		editor.commit();
	}
	public boolean isOnlinePc(){
		return preference.getBoolean(ONLINE_IN_PC, false);
	}

	public boolean isForceLogouted() {
		return preference.getBoolean(FORCE_LOGOUTED, false);
	}

	public void setForceLogouted(boolean flag){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(FORCE_LOGOUTED, flag);
		editor.commit();
	}

	public void setTeacherPrice(String price) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TEACHER_PRICE, price);
		editor.commit();
	}
	
	public void setInviteUrl(String url) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(STR_INVITE_URL, url);
		editor.commit();
	}
	
	public String getInviteUrl() {
		return preference.getString(STR_INVITE_URL, "");
	}
	
	public String getTeacherPrice() {
		return preference.getString(TEACHER_PRICE, "");
	}
	
	public void saveAccessToken(String token){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		// The uid is appended to the key, so each account keeps its own token. Uid 1234 gives
		// "access_token1234", and uid 0 gives "access_token0".
		editor.putString(ACCEESS_TOKEN+mLoginUid, token);
		editor.commit();
	}
	
	public String getAccessToken(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getString(ACCEESS_TOKEN+mLoginUid,"");
	}
	
	public void saveAccessTokenExpire(long time){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(ACCEESS_TOKEN_EXPIRE+mLoginUid, time);
		editor.commit();
	}
	
	
	public void saveRefreshToken(String token){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(REFRESH_TOKEN+mLoginUid, token);
		editor.commit();
	}
	
	public String getRefreshToken(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getString(REFRESH_TOKEN+mLoginUid,"");
	}

	public void saveJPushId(String jpushId){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(JPUSH_ID, jpushId);
		editor.commit();
	}
	
	public String getJPushId(){
		return preference.getString(JPUSH_ID,"");
	}

	public void saveAvatar(String avatar) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(AVATAR+mLoginUid, avatar);
		editor.commit();
	}

	public String getAvatar() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}

		return preference.getString(AVATAR+mLoginUid, "");
	}
	
	public void saveNickname(String nickname) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(NICKNAME+mLoginUid, nickname);
		editor.commit();
	}

	/**
	 * Returns the stored name with only the first letter after the first space kept, upper-cased.
	 * Everything after that letter is dropped, so "anna smith" becomes "anna S". A name without a
	 * space, or whose first space is its last character, comes back unchanged.
	 */
	public String getNickname() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		String nickname =  preference.getString(NICKNAME+mLoginUid, "");
		int firstIndex = nickname.indexOf(' ');
		if (firstIndex != -1 && nickname.length() >= firstIndex + 2) {
			String firstName = nickname.substring(0,firstIndex);
			String lastInitial = nickname.substring(firstIndex + 1,firstIndex + 2).toUpperCase();
			nickname = firstName + " " + lastInitial;
		}
		return nickname;
	}

	public void saveStar(float star) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putFloat(STAR+mLoginUid, star);
		editor.commit();
	}

	public float getStar() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getFloat(STAR+mLoginUid, 0f);
	}

	public void savePayPal(String paypal) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(PAYPAL+mLoginUid, paypal);
		editor.commit();
	}

	public String getPayPal() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getString(PAYPAL+mLoginUid, "");
	}

	public void saveInviteCode(String inviteCode) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(INVITECODE+mLoginUid, inviteCode);
		editor.commit();
	}

	public String getInviteCode() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getString(INVITECODE+mLoginUid, "");
	}

	public void saveTotaltime(long totaltime) {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(TOTALTIME+mLoginUid, totaltime);
		editor.commit();
	}
	
	public long getTotaltime() {
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getLong(TOTALTIME+mLoginUid, 0);
	}
	
	public void saveRefreshTokenExpire(long time){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(REFRESH_TOKEN_EXPIRE+mLoginUid, time);
		editor.commit();
	}
	
	public boolean isJPushInfoSuccess(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getBoolean(IS_PUSH_INFO_SUCCESS+mLoginUid, false);
	}
	
	public void saveIsJPushInfoSuccess(boolean isSuccess){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_PUSH_INFO_SUCCESS+mLoginUid, isSuccess);
		editor.commit();
	}
	
	/**
	 * 是否在线
	 */
	public boolean isOnline(){
		return preference.getBoolean(ONLINE, false);
	}
	
	
	/**
	 * 保存在线状态
	 */
	public void setOnline(boolean online){
		BugTagsLog.d(TAG, "setOnline,online:"+online);

	    SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(ONLINE, online);
        editor.commit();
	}
	
	public boolean isExamine(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getBoolean(IS_EXAMINE+mLoginUid, false);
	}
	
	public void setExamine(boolean isExamine){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
	    SharedPreferences.Editor editor = preference.edit();
	    editor.putBoolean(IS_EXAMINE+mLoginUid, isExamine);
        editor.commit();
	}
	
	public void saveOtherLogin(boolean flag) {
		if (mLoginUid == 0) {
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_OTHER_LOGIN + mLoginUid, flag);
		editor.commit();
	}
	
	public boolean isOtherLogin() {
		if (mLoginUid == 0) {
			mLoginUid = getLoginUID();
		}
		return preference.getBoolean(IS_OTHER_LOGIN + mLoginUid, false);
	}
	
	/**
	 * ALL sums the message and image counts. Appointment counts are kept separately per user and
	 * are never included here. Any other type falls back to the message count.
	 */
	public int getUnReadCount(int type) {

		if (type == NotifyType.MSG.getType()) {
			return preference.getInt(NOTIFICATION_COUNT_MSG, 0);
		} else if (type == NotifyType.IMAGE.getType()) {
			return preference.getInt(NOTIFICATION_COUNT_AD, 0);
		} else if (type == NotifyType.ALL.getType()) {
			// Both keys are read separately, and a missing key counts as 0.
			return preference.getInt(NOTIFICATION_COUNT_MSG, 0) + preference.getInt(NOTIFICATION_COUNT_AD, 0);
		}
		return preference.getInt(NOTIFICATION_COUNT_MSG, 0);
	}

	/**
	 * True if either counter is above zero. Appointment counts are not considered.
	 */
	public boolean haveUnReadNotify() {
		return (preference.getInt(NOTIFICATION_COUNT_MSG, 0) > 0 || preference.getInt(NOTIFICATION_COUNT_AD, 0) > 0);
	}

	/**
	 * Only MSG and IMAGE are counted. ALL and unknown types leave both counters untouched. The new
	 * value is the stored count plus count, so a negative count lowers it.
	 */
	public void addUnReadMsg(int type, int count) {
		if (type == NotifyType.MSG.getType()) {
			int unReadCount = preference.getInt(NOTIFICATION_COUNT_MSG, 0);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(NOTIFICATION_COUNT_MSG, unReadCount + count);
			editor.commit();
		} else if (type == NotifyType.IMAGE.getType()) {
			int unReadCount = preference.getInt(NOTIFICATION_COUNT_AD, 0);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(NOTIFICATION_COUNT_AD, unReadCount + count);
			editor.commit();
		}
	}

	/**
	 * ALL resets both counters in a single commit. Unknown types change nothing.
	 */
	public void clearUnReadMsg(int type) {
		if (type == NotifyType.MSG.getType()) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(NOTIFICATION_COUNT_MSG, 0);
			editor.commit();
		} else if (type == NotifyType.IMAGE.getType()) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(NOTIFICATION_COUNT_AD, 0);
			editor.commit();
		} else if (type == NotifyType.ALL.getType()) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(NOTIFICATION_COUNT_MSG, 0);
			editor.putInt(NOTIFICATION_COUNT_AD, 0);
			editor.commit();
		}
	}
	
	public int getUnReadAppointmentCount(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		return preference.getInt(NOTIFICATION_COUNT_APPOINTMENT+mLoginUid, 0);
	}
	
	public void addUnreadAppointment(int count){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		// Appointment counts are per user: the uid is appended to the key, as with the tokens.
		int num = preference.getInt(NOTIFICATION_COUNT_APPOINTMENT+mLoginUid, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(NOTIFICATION_COUNT_APPOINTMENT+mLoginUid, num + count);
		editor.commit();
	}
	
	public void clearUnReadAppointment(){
		if(mLoginUid == 0){
			mLoginUid = getLoginUID();
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(NOTIFICATION_COUNT_APPOINTMENT+mLoginUid, 0);
		editor.commit();
	}

	/**
	 * 记录校准时间
	 * @param timeJump
	 */
	public void setTimeJump(int timeJump) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(INT_TIME_JUMP, timeJump);
		editor.commit();
	}

	public int getTimeJump(){
		return preference.getInt(INT_TIME_JUMP, 0);
	}

	/**
	 * 记录时间是否要校准
	 * @param isJump
	 */
	public void setTimeJumpOpen(boolean isJump) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_TIME_JUMP, isJump);
		editor.commit();
	}

	public boolean getTimeJumpOpen(){
		return preference.getBoolean(IS_TIME_JUMP, false);
	}


	public void setLastUpLogtime(long timeinmills) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(LAST_UPLOG_TIME, timeinmills);
		editor.commit();
	}

	private long getLastUpLogtime() {
		return preference.getLong(LAST_UPLOG_TIME, 0);
	}

	//日志上传10分钟请求不能超过一次
	public boolean isUpLogBeAllow() {
		// 10 * 60 * 1000 = 600000 ms. With no upload time recorded, the last time reads as 0, so
		// the first check passes.
		return System.currentTimeMillis() - getLastUpLogtime() > 10 * 60 * 1000;
	}

	/**
	 * 获取上次内容变更的时间
	 */
	public long getJpushContectChangeTime() {
		return preference.getLong(JPUSH_CONTENT_CHANGEED_TIMEINMILLS, 0);
	}


	/**
	 * 设置上次内容变更的时间
	 * @param timeinmills
	 */
	public void setJpushContectChangeTime(long timeinmills) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(JPUSH_CONTENT_CHANGEED_TIMEINMILLS, timeinmills);
		editor.commit();
	}

	/**
	 *  获取输入的草稿内容
	 * @param lesson_uid
	 */
	public String getPointerDraft(int lesson_uid) {
		// Drafts are kept per lesson: lesson 7 uses "STR_POINTER_DRAFT7". Returns null if no draft
		// was ever stored for that lesson.
		return preference.getString(STR_POINTER_DRAFT + lesson_uid, null);
	}

	public void setPointerDraft(int lesson_uid, String text) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(STR_POINTER_DRAFT + lesson_uid, text);
		editor.commit();
	}

	public void clearPointerDraft(int lesson_uid) {
		SharedPreferences.Editor editor = preference.edit();
		// Writes "" instead of removing the key. After clearing, getPointerDraft returns "", while
		// a never-set draft returns null.
		editor.putString(STR_POINTER_DRAFT + lesson_uid, "");
		editor.commit();
	}

	/**
	 * 设置图片的URL前缀
	 * @param imgUrlPreStr
	 */
	public void setImgUrlPreStr(String imgUrlPreStr) {
		AppLog.d(TAG, "setImgUrlPreStr,imgUrlPreStr:"+imgUrlPreStr);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(IMG_URL_PRE, imgUrlPreStr);
		editor.commit();
	}


	/**
	 * 获取默认的图片的URL前缀
	 *
	 */
	public String getImgUrlPreStr() {
		String imgUrlPreStr = preference.getString(IMG_URL_PRE,null);
		if(!TextUtils.isEmpty(imgUrlPreStr)){
			return imgUrlPreStr;
		}
		else{
			String defualtAvatarPreStr = "";
			String myAvatar = getInstance().getAvatar();
			if(TextUtils.isEmpty(myAvatar)||!myAvatar.contains("://")){
				return defualtAvatarPreStr;
			}

			defualtAvatarPreStr = myAvatar.substring(0, myAvatar.indexOf("://")+3);
			AppLog.d(TAG, "getImgUrlPreStr,defualtAvatarPreStr:"+defualtAvatarPreStr);

			myAvatar = myAvatar.substring(myAvatar.indexOf("://")+3);
			AppLog.d(TAG, "getImgUrlPreStr,myAvatar:"+myAvatar);
			if(TextUtils.isEmpty(defualtAvatarPreStr)||TextUtils.isEmpty(myAvatar)){
				return defualtAvatarPreStr;
			}

			// The host is everything up to the first "/" after the scheme separator.
			String host = myAvatar.substring(0, myAvatar.indexOf("/"));
			AppLog.d(TAG, "getImgUrlPreStr,myAvatar:"+host);
			defualtAvatarPreStr += host;
			AppLog.d(TAG, "getImgUrlPreStr,defualtAvatarPreStr:"+defualtAvatarPreStr);

			return defualtAvatarPreStr;
		}
	}

	/**
	 * 选择网络平台引导页是否弹出
	 * @param flag
	 */
	public void setIsSelectedPlatform(boolean flag){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(PLATFORM_ISOVER, flag);
		editor.commit();
	}

	public boolean isSelectedPlatform(){
		return preference.getBoolean(PLATFORM_ISOVER,false);
	}

	/**
	 * 设置平台id
	 * @param id
	 */
	public void setId(String  id){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(PLATFORM_IS_ID, id);
		editor.commit();
	}

	public String getId(){
		// Returns null until a platform id has been stored.
		return preference.getString(PLATFORM_IS_ID,null);
	}

	/**
	 * 获取消息是否打开声音通知
	 */
	public boolean isMsgVoiceOpen() {
		// Voice and vibration alerts default to on until the user saves a choice.
		return preference.getBoolean(IS_MSG_VOICE_OPEN, true);
	}

	public void saveMsgVoiceOpen(boolean isMsgVoiceOpen){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_MSG_VOICE_OPEN, isMsgVoiceOpen);
		editor.commit();
	};

	/**
	 * 获取消息是否打开震动通知
	 */
	public boolean isMsgShockOpen() {
		return preference.getBoolean(IS_MSG_SHOCK_OPEN, true);
	}

	public void saveMsgShockOpen(boolean isMsgVoiceOpen){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_MSG_SHOCK_OPEN, isMsgVoiceOpen);
		editor.commit();
	};

	public boolean isNoDisturbModeOpen(){
		return preference.getBoolean(IS_NO_DISTURB_MODE_OPEN, false);
	};

	public void saveNoDisturbModeOpen(boolean isOpen){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_NO_DISTURB_MODE_OPEN, isOpen);
		editor.commit();
	};

	public String getNoDistrubBeginTime() {
		// Null until a begin time is saved. The text is meant for getHour, getMinute and getUnit.
		return preference.getString(NO_DISTURB_BEGIN_TIME, null);
	};

	public void setTeacherType(int type) {
		SharedPreferences.Editor editor = preference.edit();
		// Here the uid is put in front of the key, and the cache is used without reloading. Until
		// saveLoginUID or a reloading getter has run, the key is "0teacherType". Uid 1234 gives
		// "1234teacherType".
		editor.putInt(mLoginUid+TEACHER_TYPE, type);
		editor.commit();
	}

	public int getTeacherType() {
		// Returns 2 when nothing is stored under this uid's key.
		return preference.getInt(mLoginUid+TEACHER_TYPE,2);
	}

	public void setTeacherQpy(String qpy){
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+IS_BIND_QPY_ACCOUNT, qpy);
		editor.commit();
	}
	
	public String getTeacherQpy(){
		// The default is the four-letter string "null", not a null reference.
		return preference.getString(mLoginUid+IS_BIND_QPY_ACCOUNT,"null");
	}


	public boolean isShowUgcNotes(){
		// Both note flags default to false and are keyed with the uid in front, like the UGC
		// fields below.
		return preference.getBoolean(mLoginUid+IS_SHOW_UGC_NOTES, false);
	}

	public boolean isShowNiceTalkNotes(){
		return preference.getBoolean(mLoginUid+IS_SHOW_NICETALK_NOTES, false);
	}

	public void saveShowUgcNotes(boolean isShow){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(mLoginUid+IS_SHOW_UGC_NOTES, isShow);
		editor.commit();
	}

	public void saveShowNiceTalkNotes(boolean isShow){
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(mLoginUid+IS_SHOW_NICETALK_NOTES, isShow);
		editor.commit();
	}

	public void setNoDisturbBeginTime(String time) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(NO_DISTURB_BEGIN_TIME, time);
		editor.commit();
	}

	public String getNoDistrubEndTime() {
		return preference.getString(NO_DISTURB_END_TIME, null);
	}

	public void setNoDisturbEndTime(String time) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(NO_DISTURB_END_TIME, time);
		editor.commit();
	}

	/**
	 * Parses the text before the first colon, so "9:30 PM" gives 9. Null, empty, colon-free or
	 * unparsable input gives 0. So does "9:", because split drops the trailing empty part.
	 */
	public static int getHour(String time){
		int hour = 0; 
		if(time != null && time.length() > 0 && time.contains(":")){
			String[] splits = time.split(":");
			if(splits != null && splits.length > 1){
				try {
					hour = Integer.parseInt(splits[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hour;
	}
	
	/**
	 * Expects "h:mm" followed by a two-character suffix, the form used for the no-disturb times.
	 * "9:30 PM" splits into "9" and "30 PM"; the last two characters are cut, and "30 " trims to
	 * "30". The part after the colon must be longer than two characters, so "9:30" yields 0. Any
	 * parse failure also yields 0.
	 */
	public static int getMinute(String time){
		int minute = 0;
		if(time != null && time.length() > 0 && time.contains(":")){
			String[] splits = time.split(":");
			if(splits != null && splits.length > 1 && !TextUtils.isEmpty(splits[1]) 
					&& splits[1].length() > 2){
				String minuteStr = splits[1].substring(0, splits[1].length() - 2).trim();
				try {
					minute = Integer.parseInt(minuteStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return minute;
	}
	
	/**
	 * Returns the last three characters, trimmed, so "9:30 PM" gives "PM". Input without a colon,
	 * or shorter than three characters, gives "".
	 */
	public static String getUnit(String time){
		String header = "";
		if(time != null && time.length() > 2 && time.contains(":")){
			header = time.substring(time.length()-3, time.length()).trim();
		}
		return header;
	}
	
	/**
	 * UGC 课程标题
	 * @param title
	 */
	public void setUgcTitle(String title) {
		SharedPreferences.Editor editor = preference.edit();
		// UGC draft fields are per user with the uid in front. A getter returns null for a field
		// never saved under the current uid.
		editor.putString(mLoginUid+STR_UGC_TITLE, title);
		editor.commit();
	}

	public String getUgcTitle(){
		return preference.getString(mLoginUid+STR_UGC_TITLE, null);
	}

	/**
	 * UGC课程分类
	 * @param category
	 */
	public void setUgcCategory(CateNode category) {
		SharedPreferences.Editor editor = preference.edit();

		// A null category is stored as "", which getUgcCategory turns back into null.
		if(category == null){
			editor.putString(mLoginUid+STR_UGC_CATEGORY, "");
		}else{
			Gson gson = new Gson();
			String json = gson.toJson(category);

			editor.putString(mLoginUid+STR_UGC_CATEGORY, json);
		}
		editor.commit();
	}

	public CateNode getUgcCategory(){

		Gson gson = new Gson();
		String json = preference.getString(mLoginUid+STR_UGC_CATEGORY,"");
		// Missing and cleared values both read as "", so both give null.
		if (json.isEmpty()) {
			return null;
		}
		java.lang.reflect.Type type = new TypeToken<CateNode>() {}.getType();
		return	gson.fromJson(json, type);
	}

	/**
	 * UGC课程开放时长
	 * @param time
	 */
	public void setUgcDuration(String time) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+STR_UGC_DURATION, time);
		editor.commit();
	}

	public String getUgcDuration(){
		return preference.getString(mLoginUid+STR_UGC_DURATION, null);
	}

	/**
	 * UGC课程费用
	 * @param price
	 */
	public void setUgcPrice(String price) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+STR_UGC_PRICE, price);
		editor.commit();
	}

	public String getUgcPrice(){
		return preference.getString(mLoginUid+STR_UGC_PRICE, null);
	}


	/**
	 * UGC课程描述
	 * @param intro
	 */
	public void setUgcIntro(String intro) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+STR_UGC_INTRO, intro);
		editor.commit();
	}

	public String getUgcIntro(){
		return preference.getString(mLoginUid+STR_UGC_INTRO, null);
	}

	/**
	 * UGC课程资料的地址
	 * @param materialSet
	 */
	public void setUgcMaterials(HashSet<String> materialSet) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putStringSet(mLoginUid+STR_UGC_MATERIALS, materialSet);
		editor.commit();
	}

	public Set<String> getUgcMaterials(){

		// A new empty set is returned when nothing is stored under this key.
		HashSet<String> defaultData = new HashSet<String>();
		return	preference.getStringSet(mLoginUid+STR_UGC_MATERIALS,defaultData);
	}

	/**
	 * UGC课程封面的地址
	 * @param coverPath
	 */
	public void setUgcCover(String  coverPath) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+STR_UGC_COVER, coverPath);
		editor.commit();
	}

	public String getUgcCover(){
		return preference.getString(mLoginUid+STR_UGC_COVER, null);
	}





	/**
	 * UGC课程资料-服务器地址
	 * @param materialSetUrl
	 */
	public void setUgcMaterialsUrl(HashSet<String> materialSetUrl) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putStringSet(mLoginUid+STR_UGC_MATERIALS_URL, materialSetUrl);
		editor.commit();
	}

	public Set<String> getUgcMaterialsUrl(){

		HashSet<String> defaultData = new HashSet<String>();
		// Same default as getUgcMaterials: an empty set when the key is absent.
		return	preference.getStringSet(mLoginUid+STR_UGC_MATERIALS_URL,defaultData);
	}

	/**
	 * UGC课程封面-服务器地址
	 * @param coverUrl
	 */
	public void setUgcCoverUrl(String  coverUrl) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(mLoginUid+STR_UGC_COVER_URL, coverUrl);
		editor.commit();
	}

	public String getUgcCoverUrl(){
		return preference.getString(mLoginUid+STR_UGC_COVER_URL, null);
	}
}
