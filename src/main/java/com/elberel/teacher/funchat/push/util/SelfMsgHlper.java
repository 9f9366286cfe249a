/*
 * Turns push message JSON strings into TxSelfMessage envelopes with a typed payload. Every parse
 * method follows the same steps. Null or empty input is logged and returns null. Other input is
 * read by the shared Gson into a TxSelfMessage of that method's payload class, and any parse
 * failure yields null. parseMsgType reads the payload untyped so the type can be checked, while
 * each of the other methods binds one payload class.
 */
package com.elberel.teacher.funchat.push.util;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.elberel.teacher.funchat.net.entity.Tconline;
import com.elberel.teacher.funchat.push.data.CancelVideoInfo;
import com.elberel.teacher.funchat.push.data.OtherLoginInfo;
import com.elberel.teacher.funchat.push.data.TxSelfMessage;
import com.elberel.teacher.funchat.push.data.UserCalllInfo;
import com.elberel.teacher.funchat.push.data.VideoReqInfo;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

/**
 * Push 消息转换类
 */
public class SelfMsgHlper {
	private static final String TAG = "SelfMsgParseHlper";

	/**
	 * Type codes that a parsed envelope's type field can be compared with to pick a parser below,
	 * for example 1 for parseVideoReqMsg, 4 for parseCancelVideoMsg and 7 for
	 * parseOtherLoginInfoMsg.
	 */
	public static final int TYPE_VIDEO_REQ = 1;//视频呼叫请求 
	public static final int TYPE_CANCEL_VIDEO = 4;// 取消视频通话 or 拒绝接听
	public final static int TYPE_UPDATE_USER_INFO = 6;//更新用户信息
	public final static int TYPE_OTHER_LOGIN = 7;//其他地方登录
	public static final int TYPE_SYSTEMS_MSG = 9;
    public static final int TYPE_ONLINE_STATE = 10;
	public static final int TYPE_APPOINTMENT_MSG = 12; //约课通知

    /**
     * One Gson instance serves every method. The naming policy lowercases camelCase field names
     * and joins them with underscores, so fields already in snake_case, such as cancel_type or
     * room_id, match their JSON keys unchanged.
     */
    private final static Gson mGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    
    /**
	 * 解析type，根据type获得具体的消息内容
     * @param msg
     * @return
     * @throws JsonSyntaxException
     */
    public static TxSelfMessage<Object> parseMsgType(String msg) throws JsonSyntaxException{
    	// Null or empty input returns null without reaching Gson.
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "parseMsgType msgData:" + msg);
    		TxSelfMessage<Object> videoReqInfo = null;
    		
    		try {
    			 // With Object as the payload type, Gson leaves data as generic values, so
    			 // {"type":1,"data":{"uid":"a"}} gives type 1 and data as a map. Any exception
    			 // from fromJson is caught, so malformed text returns null instead of throwing.
    			 videoReqInfo = mGson.fromJson(msg, new TypeToken<TxSelfMessage<Object>>(){}.getType());
    		} catch (Exception e) {
    		}
    		
    		AppLog.d(TAG, "parseMsgType videoReqInfo:" + videoReqInfo);
    		return videoReqInfo;
    	} else {
    		AppLog.d(TAG, "parseMsgType, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }

    /**
     * 视频呼叫消息结构
     * @param msg
     * @return
     * @throws JsonSyntaxException
     */
    public static TxSelfMessage<VideoReqInfo> parseVideoReqMsg(String msg) throws JsonSyntaxException{
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "parseVideoReqMsg,msgData:" + msg);
    		TxSelfMessage<VideoReqInfo> videoReqInfo = null;
    		
    		try {
    			 // Keys inside data must match VideoReqInfo fields such as room_id and is_room.
    			 // Unknown keys are ignored, and missing ones keep Java defaults of 0 or null.
    			 videoReqInfo = mGson.fromJson(msg, new TypeToken<TxSelfMessage<VideoReqInfo>>(){}.getType());
    		} catch (Exception e) {
    		}
    		
    		AppLog.d(TAG, "parseVideoReqMsg,videoReqInfo:" + videoReqInfo);
    		return videoReqInfo;
    	} else {
    		AppLog.d(TAG, "parseVideoReqMsg, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }

    /**
     * 取消视频请求
     * @return
     */
    public static TxSelfMessage<CancelVideoInfo> parseCancelVideoMsg(String msg) {
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "parseCancelVideoMsg msgData:" + msg);
    		TxSelfMessage<CancelVideoInfo> videoReqInfo = null;
    		
    		try {
    			 // A mistyped value, such as a non-numeric string for cancel_type, makes Gson
    			 // throw, and that ends here as a null result.
    			 videoReqInfo = mGson.fromJson(msg, new TypeToken<TxSelfMessage<CancelVideoInfo>>(){}.getType());
    		} catch (Exception e) {
    		}
    		
    		AppLog.d(TAG, "parseCancelVideoMsg videoReqInfo:" + videoReqInfo);
    		return videoReqInfo;
    	} else {
    		AppLog.d(TAG, "parseCancelVideoMsg, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }

    public static TxSelfMessage<UserCalllInfo> parseUserCalllInfoMsg(String msg) {
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "parseUserCalllInfoMsg msgData:" + msg);
    		TxSelfMessage<UserCalllInfo> userCalllInfo = null;
    		
    		try {
    			 userCalllInfo = mGson.fromJson(msg, new TypeToken<TxSelfMessage<UserCalllInfo>>(){}.getType());
    		} catch (Exception e) {
    		}
    		
    		AppLog.d(TAG, "parseCancelVideoMsg userCalllInfo:" + userCalllInfo);
    		return userCalllInfo;
    	} else {
    		AppLog.d(TAG, "parseUserCalllInfoMsg, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }

    public static TxSelfMessage<OtherLoginInfo> parseOtherLoginInfoMsg(String msg) {
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "parseOtherLoginInfoMsg msgData:" + msg);
    		TxSelfMessage<OtherLoginInfo> otherLoginInfo = null;
    		
    		try {
    			// The payload holds only id, so any other keys in data are ignored.
    			otherLoginInfo = mGson.fromJson(msg, new TypeToken<TxSelfMessage<OtherLoginInfo>>(){}.getType());
    		} catch (Exception e) {
    		}
    		
    		AppLog.d(TAG, "parseOtherLoginInfoMsg otherLoginInfo:" + otherLoginInfo);
    		return otherLoginInfo;
    	} else {
    		AppLog.d(TAG, "parseOtherLoginInfoMsg, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }


    public static TxSelfMessage<NotifyMSG> parseNotifyPushMsg(String msg) {
    	if(null != msg && msg.length() > 0) {
    		AppLog.d(TAG, "TxSelfMessage msgData:" + msg);
    		TxSelfMessage<NotifyMSG> NotifyPushMsg =null;

    		try {
    			NotifyPushMsg = mGson.fromJson(msg, new TypeToken<TxSelfMessage<NotifyMSG>>(){}.getType());
    		} catch (Exception e) {
    		}

    		AppLog.d(TAG, "parseNotifyPushMsg :" + NotifyPushMsg);
    		return NotifyPushMsg;
    	} else {
    		AppLog.d(TAG, "TxSelfMessage, msgData == null || msgData.length() <= 0");
    		return null;
    	}
    }

    public static TxSelfMessage<Tconline> parseOnLineState(String msg){
        if(null != msg && msg.length()>0){
            TxSelfMessage<Tconline> onLine=null;
            try{
                // Unlike the other parsers, this one prints the stack trace of a failed parse and
                // logs neither the input nor the result.
                onLine = mGson.fromJson(msg,new TypeToken<TxSelfMessage<Tconline>>(){}.getType());
            }catch (Exception e){
                e.printStackTrace();
            }

            return onLine;
        }else {
            AppLog.d(TAG,"TxSelfMessage, msgData == null || msgData.length() <= 0");
            return null;
        }
    }
}
