/*
 * Connects a native AV engine to the IMSdkInt singleton for signalling and for user id conversion.
 * Native code calls init, sendCmd, openId2TinyId and tinyId2OpenId. Each request is passed to
 * IMSdkInt with a listener that keeps the caller's seq. Replies, server pushes and id lookups are
 * packed into a CmdOperInfo or IdOperInfo and posted through AVUILoopProxy before the matching
 * native on* method runs. init must run before openId2TinyId because that method reads mConfig.
 * Every IMError is reduced to one of two codes: timeout or failed.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.util.Log;

import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMPushListener;
import com.tencent.openqq.IMReqListener;
import com.tencent.openqq.IMSdkInt;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.IMUserIdListener;

import java.util.ArrayList;
import java.util.List;

public class AVMSFNetwork{
	
	public static String LOGTAG = "AVMSFNetwork";
	
	public static final int AV_OK = 0;
	/**
	 * These codes are sent to native as retCode: IMError.TIMEOUT becomes 6021, and any other
	 * IMError becomes 6020.
	 */
	public static final int AV_ERR_IMSDK_FAILED = 6020;
	public static final int AV_ERR_IMSDK_TIMEOUT = 6021;
	
	/**
	 * A value of 0 means the id is not fetched yet, so getTinyId asks IMSdkInt again for as long
	 * as it stays 0.
	 */
	private long m_tinyId = 0;
	public int nativeObj = 0;           ///< AVMSFNetwork close to native object address

	/**
	 * Set by init. openId2TinyId reads accountType and appIdAt3rd from it, so init has to come
	 * first.
	 */
	private AVContext.Config mConfig = null;
	/**
	 * These three listeners are created once in init and reused by every call. The S2C request one
	 * is also registered as the push listener.
	 */
	private CallbackC2SRequestPair mCallbackC2SRequestPair = null;
	private CallbackS2CRequestPair mCallbackS2CRequestPair = null;
	private CallbackS2CResponePair mCallbackS2CResponePair = null;
	
	/**
	 * The enums are compared by ordinal() against the int fields of CmdOperInfo, so reordering the
	 * constants changes the numbers that sendCmd matches and the callbacks report.
	 */
	public enum CMD_CHANNEL_TYPE
	{
		C2S_REQUEST,
		C2S_RESPONSE,
		S2C_REQUEST,
		S2C_RESPONSE
	}
	
	public enum SERVER_TYPE
	{
		NULL,
		APP,
		INFO
	}
	
	public enum ROOM_TYPE
	{
		NULL,
		PAIR,
		MULTI
	}
	
	/**
	 * Holds one signalling command in either direction. On receipt, len equals cmdBuf.length. On
	 * error, cmdBuf is null and len is 0. seq echoes the requester's sequence, and it is 0 for
	 * server pushes.
	 */
	public static class CmdOperInfo
	{
		public short seq = 0;
		public int curRetryCount = 0;
		public long relationId = 0;
		public byte[] cmdBuf;
		public int len = 0;
		public int cmdChannelType = 0;
		public int serverType = 0;
		public int roomType = 0;

		CmdOperInfo() {}
	}
	
	/**
	 * identifierList and tinyIdList are parallel arrays of equal length. The callbacks here make
	 * them empty on any failure.
	 */
	public static class IdOperInfo
	{
		public short seq = 0;
		int curRetryCount = 0;
		public String[] identifierList;
		public long[] tinyIdList;

		IdOperInfo() {}
	}
	
	/**
	 * Java calls these only from the Runnables posted by the *Java wrappers below.
	 */
	public native void    onInit(int retCode, long selfTinyId);
	public native void    onUninit(int retCode);
	public native void    onRecvCmd(int retCode,CmdOperInfo cmdOperInfo);			
	public native void    onOpenId2TinyId(int retCode,IdOperInfo idOperInfo);
	public native void    onTinyId2OpenId(int retCode,IdOperInfo idOperInfo);

	public AVMSFNetwork() {
		nativeObj = 0;
	}

	/**
	 * The native call is posted through AVUILoopProxy instead of running inside the listener that
	 * produced the result. The values are copied into final locals so the Runnable can capture
	 * them.
	 */
	private void onInitJava(final int retCodeTmp, final long selfTinyIdTmp) {
		AVUILoopProxy.postTaskToMainLooper(new Runnable() {
			@Override
			public void run() {
				onInit(retCodeTmp, selfTinyIdTmp);
			}
		});
	}
	
	private void onUninitJava(final int retCodeTmp) {
		AVUILoopProxy.postTaskToMainLooper(new Runnable() {
			@Override
			public void run() {
				onUninit(retCodeTmp);
			}
		});
	}
	
	private void onRecvCmdJava(final int retCodeTmp, final CmdOperInfo infoTmp) {
		AVUILoopProxy.postTaskToMainLooper(new Runnable() {
			@Override
			public void run() {				
				onRecvCmd(retCodeTmp, infoTmp);
			}
		});
	}
	
	/**
	 * Logging reads identifierList without a null check and indexes tinyIdList by the same i, so
	 * both arrays must be non-null and of the same length. The callbacks in this class always pass
	 * them that way, possibly empty.
	 */
	public void onOpenId2TinyIdJava(final int retCodeTmp, final IdOperInfo infoTmp) {
		AVUILoopProxy.postTaskToMainLooper(new Runnable() {
			@Override
			public void run() {				
				Log.i(LOGTAG,"onOpenId2TinyIdJava. retCode = " + retCodeTmp + ", count = " + infoTmp.identifierList.length);
				
				for (int i = 0; i < infoTmp.identifierList.length; i++) {
					Log.i(LOGTAG,"onOpenId2TinyIdJava. retCode = " + retCodeTmp 
			    			+ ", openId = " + infoTmp.identifierList[i] 
			    			+ ", tinyId = " + infoTmp.tinyIdList[i]);
				}
				
				onOpenId2TinyId(retCodeTmp,infoTmp);
			}
		});
	}
	
	public void onTinyId2OpenIdJava(final int retCodeTmp, final IdOperInfo infoTmp) {
		AVUILoopProxy.postTaskToMainLooper(new Runnable() {
			@Override
			public void run() {				
				
				// The null check guards only the logging. onTinyId2OpenId still receives infoTmp
				// as it is.
				if (null != infoTmp && null != infoTmp.identifierList)
				{
					Log.i(LOGTAG,"onTinyId2OpenIdJava. retCode = " + retCodeTmp + ", count = " + infoTmp.identifierList.length);
					for (int i = 0; i < infoTmp.identifierList.length; i++) {
						Log.i(LOGTAG,"onTinyId2OpenIdJava. retCode = " + retCodeTmp 
				    			+ ", openId = " + infoTmp.identifierList[i] 
				    			+ ", tinyId = " + infoTmp.tinyIdList[i]);
					}
				}				
				
				onTinyId2OpenId(retCodeTmp,infoTmp);
			}
		});
	}
		
	/**
	 * A returned 0 is not cached, so the next call queries IMSdkInt again.
	 */
	public long getTinyId() {
		if (m_tinyId == 0) {
			m_tinyId = IMSdkInt.get().getTinyId();
		}
		
		Log.i(LOGTAG,"getTinyId. , m_tinyId = " + m_tinyId);
		
		return m_tinyId;
	}
	
	/**
	 * config must not be null, because it is dereferenced in the log line. The listeners are
	 * created and the push listener is registered before success is reported, so a server push
	 * arriving after onInit finds a listener in place.
	 */
	public void init(Context context, AVContext.Config config) {
		Log.i(LOGTAG,"init. , context = " + context 
				+ ", accountType = " + config.accountType
				+ ", AppIdAt3rd = " + config.appIdAt3rd
				+ ", identifier = " + config.identifier
				+ ", sdkAppId = " + config.sdkAppId);
		
		mConfig = config;
		
		mCallbackC2SRequestPair = new CallbackC2SRequestPair();
		mCallbackS2CRequestPair = new CallbackS2CRequestPair();
		mCallbackS2CResponePair = new CallbackS2CResponePair();
		IMSdkInt.get().setSharpSvrPushListener(mCallbackS2CRequestPair);		
		
		// Code 0 is always reported here, with the current tiny id, which may be 0.
		onInitJava(0, getTinyId());
	}
	
	public void uninit() {
		Log.i(LOGTAG,"uninit.");
		
		// Reports code 0 without making any call into IMSdkInt.
		onUninitJava(0);
	}
	
	/**
	 * Routes by roomType first. In a PAIR room, C2S_REQUEST sends through requestSharpSvr,
	 * S2C_RESPONSE answers a server push, and other channels are only logged. In a MULTI room,
	 * serverType APP or INFO picks the request method, and other values send nothing. Any other
	 * roomType sends nothing.
	 */
	public void sendCmd(CmdOperInfo cmdOperInfo) {
		
		Log.i(LOGTAG,"sendCmd. relationId = " + cmdOperInfo.relationId 
				+ ", len = " + cmdOperInfo.len 
				+ ", cmdChannelType = " + cmdOperInfo.cmdChannelType 
				+ ", serverType = " + cmdOperInfo.serverType 
				+ ", roomType = " + cmdOperInfo.roomType);
		
		if (cmdOperInfo.roomType == ROOM_TYPE.PAIR.ordinal())
		{
			if (cmdOperInfo.cmdChannelType == CMD_CHANNEL_TYPE.C2S_REQUEST.ordinal())
			{
				// The response listener is set on IMSdkInt as a whole, not passed per request. A
				// second pair request replaces the first listener, so a reply that arrives
				// afterwards carries the later seq.
				CallbackC2SResponePair callback = new CallbackC2SResponePair(cmdOperInfo.seq);
				IMSdkInt.get().setSharpSvrRspListener(callback);	
				
				// mCallbackC2SRequestPair only logs whether the send worked. The reply comes
				// through the listener set just above.
				IMSdkInt.get().requestSharpSvr(cmdOperInfo.relationId,cmdOperInfo.cmdBuf,mCallbackC2SRequestPair);
			} 
			else if (cmdOperInfo.cmdChannelType == CMD_CHANNEL_TYPE.S2C_RESPONSE.ordinal()) 
			{
				IMSdkInt.get().responseSharpSvr(cmdOperInfo.relationId,cmdOperInfo.cmdBuf,mCallbackS2CResponePair);
			}
			else 
			{
				Log.e(LOGTAG,"send. cmd type error.");
			}
		}
		else if (cmdOperInfo.roomType == ROOM_TYPE.MULTI.ordinal())
		{
			if (cmdOperInfo.serverType == SERVER_TYPE.APP.ordinal())
			{
				// Each multi request gets its own listener holding its seq, so several outstanding
				// requests keep separate seqs.
				CallbackC2SResponeMulti callback = new CallbackC2SResponeMulti(cmdOperInfo.seq);
				
				IMSdkInt.get().requestMultiVideoApp(cmdOperInfo.cmdBuf,callback);	
			}
			else if (cmdOperInfo.serverType == SERVER_TYPE.INFO.ordinal())
			{
				CallbackC2SResponeMulti callback = new CallbackC2SResponeMulti(cmdOperInfo.seq);
				
				IMSdkInt.get().requestMultiVideoInfo(cmdOperInfo.cmdBuf,callback);	
			}
		}	
	}
	
	/**
	 * Builds one IMUserId per openId, using the account type and app id from mConfig. appIdAt3rd
	 * goes through Integer.parseInt on every pass, so a non-numeric value throws before any
	 * request is sent. For example, ["a","b"] makes two IMUserIds, and the result reaches
	 * CallbackOpenId2TinyId with idOperInfo.seq.
	 */
	public void openId2TinyId(IdOperInfo idOperInfo) {
		
		int count = idOperInfo.identifierList.length;
		
		Log.i(LOGTAG,"OpenId2TinyId count = " + count);
				
		List<IMUserId> userIdList = new ArrayList<IMUserId>();
		for(int i=0;i<count;i++)
		{
			IMUserId userId = new IMUserId();
			userId.setUidType(mConfig.accountType);
			userId.setUserAppId(Integer.parseInt(mConfig.appIdAt3rd));	
			userId.setUserId(idOperInfo.identifierList[i]);
			userIdList.add(userId);
			
			Log.i(LOGTAG,"OpenId2TinyId openId = " + idOperInfo.identifierList[i]);
		}
		
		CallbackOpenId2TinyId callback = new CallbackOpenId2TinyId(idOperInfo.seq);
		IMSdkInt.get().userIdToTinyId(userIdList, callback);	
	}
	
	public void tinyId2OpenId(IdOperInfo idOperInfo) {
		
		int count = idOperInfo.tinyIdList.length;
		
		Log.i(LOGTAG,"TinyId2OpenId count = " + count);
				
		// Boxes each long into the List<Long> that tinyIdToUserId takes.
		List<Long> userIdList = new ArrayList<Long>();
		for(int i=0;i<count;i++)
		{
			userIdList.add(idOperInfo.tinyIdList[i]);
			
			Log.i(LOGTAG,"TinyId2OpenId tinyId = " + idOperInfo.tinyIdList[i]);
		}
		
		CallbackTinyId2OpenId callback = new CallbackTinyId2OpenId(idOperInfo.seq);
		IMSdkInt.get().tinyIdToUserId(userIdList, callback);	
	}
	
	
	/**
	 * Only logs. The pair reply arrives through CallbackC2SResponePair.
	 */
	public class CallbackC2SRequestPair implements IMReqListener {
		  public void onSucc() {
			  Log.i(LOGTAG,"send c2s req successfully.");
		  }
		  public void onError(IMError errid, String errmsg) {
			  Log.e(LOGTAG,"send c2s req failed.");
		  }
	}	
	
	/**
	 * Registered in init to receive server-initiated pair requests. seq is 0 because no local
	 * request exists, and the answer goes out through sendCmd with S2C_RESPONSE.
	 */
	public class CallbackS2CRequestPair implements IMPushListener {
		public void onRecv(byte[] cmd) {
			Log.i(LOGTAG,"recv s2c req successfully.");
			
			CmdOperInfo cmdOperInfo = new CmdOperInfo();
			cmdOperInfo.seq = 0;
			cmdOperInfo.cmdBuf = cmd;
			cmdOperInfo.len = cmd.length;
			cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.S2C_REQUEST.ordinal();
			cmdOperInfo.roomType = ROOM_TYPE.PAIR.ordinal();
			
			onRecvCmdJava(0,cmdOperInfo);
		}
		/**
		 * Keeps the same shape as a successful push but with a null buffer, so native code tells
		 * failure apart only by retCode.
		 */
		public void onError(IMError errid, String errmsg) {
			Log.e(LOGTAG,"recv s2c req failed.");
			
			int errCode = 0;
			if (errid == IMError.TIMEOUT)
			{
				errCode = AV_ERR_IMSDK_TIMEOUT;
			}
			else
			{
				errCode = AV_ERR_IMSDK_FAILED;
			}				
			CmdOperInfo cmdOperInfo = new CmdOperInfo();
			cmdOperInfo.seq = 0;
			cmdOperInfo.cmdBuf = null;
			cmdOperInfo.len = 0;
			cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.S2C_REQUEST.ordinal();
			cmdOperInfo.roomType = ROOM_TYPE.PAIR.ordinal();
			
			onRecvCmdJava(errCode,cmdOperInfo);
		}
	}
	
	/**
	 * Although it implements IMPushListener, it delivers the reply to a pair request sent by
	 * sendCmd, tagged C2S_RESPONSE.
	 */
	public class CallbackC2SResponePair implements IMPushListener {
		short mSeq;
		public CallbackC2SResponePair(short seq) {
			mSeq = seq;
		}
			
		public void onRecv(byte[] cmd) {
			Log.i(LOGTAG,"recv c2s rsp successfully.");
			
			CmdOperInfo cmdOperInfo = new CmdOperInfo();
			cmdOperInfo.seq = mSeq;
			cmdOperInfo.cmdBuf = cmd;
			cmdOperInfo.len = cmd.length;
			cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.C2S_RESPONSE.ordinal();
			cmdOperInfo.roomType = ROOM_TYPE.PAIR.ordinal();
			
			onRecvCmdJava(0,cmdOperInfo);
		}
		public void onError(IMError errid, String errmsg) {
			Log.e(LOGTAG,"recv c2s rsp failed.");
			
			int errCode = 0;
			if (errid == IMError.TIMEOUT)
			{
				errCode = AV_ERR_IMSDK_TIMEOUT;
			}
			else
			{
				errCode = AV_ERR_IMSDK_FAILED;
			}	
			CmdOperInfo cmdOperInfo = new CmdOperInfo();
			cmdOperInfo.seq = mSeq;
			cmdOperInfo.cmdBuf = null;
			cmdOperInfo.len = 0;
			cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.C2S_RESPONSE.ordinal();
			cmdOperInfo.roomType = ROOM_TYPE.PAIR.ordinal();
			
			onRecvCmdJava(errCode,cmdOperInfo);
		}
	}
	
	/**
	 * Only logs the outcome of answering a server push. Nothing is reported to native.
	 */
	public class CallbackS2CResponePair implements IMReqListener {
		public void onSucc() {
			  Log.i(LOGTAG,"send s2c rsp successfully.");
		}
		public void onError(IMError errid, String errmsg) {
			Log.e(LOGTAG,"send s2c rsp failed.");
		}
	}
	
	/**
	 * One instance is created per multi request and reports room type MULTI, with either the reply
	 * bytes or an error code.
	 */
	public class CallbackC2SResponeMulti implements IMCmdListener {
		short mSeq;
		public CallbackC2SResponeMulti(short seq) {
			mSeq = seq;
		}
		  public void onSucc(byte[] cmd) {
			  Log.i(LOGTAG,"recv c2s rsp successfully.");
			  
			  CmdOperInfo cmdOperInfo = new CmdOperInfo();
			  cmdOperInfo.seq = mSeq;
			  cmdOperInfo.cmdBuf = cmd;
			  cmdOperInfo.len = cmd.length;
			  cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.C2S_RESPONSE.ordinal();
			  cmdOperInfo.roomType = ROOM_TYPE.MULTI.ordinal();
			  
			  onRecvCmdJava(0,cmdOperInfo);
		  }
		  public void onError(IMError errid, String errmsg) {
			  Log.e(LOGTAG,"send c2s req failed. errInfo = " + errmsg);
			  
			  int errCode = 0;
			  if (errid == IMError.TIMEOUT)
			  {
				  errCode = AV_ERR_IMSDK_TIMEOUT;
			  }
			  else
			  {
				  errCode = AV_ERR_IMSDK_FAILED;				  
			  }	
			  
			  CmdOperInfo cmdOperInfo = new CmdOperInfo();
			  cmdOperInfo.seq = mSeq;
			  cmdOperInfo.cmdBuf = null;
			  cmdOperInfo.len = 0;
			  cmdOperInfo.cmdChannelType = CMD_CHANNEL_TYPE.C2S_RESPONSE.ordinal();
			  cmdOperInfo.roomType = ROOM_TYPE.MULTI.ordinal();
			  
			  onRecvCmdJava(errCode,cmdOperInfo);			 
		  }
	}


	/**
	 * Rebuilds the parallel arrays from the result list. For example, 3 users give arrays of
	 * length 3 and code 0. An empty list counts as failure, giving AV_ERR_IMSDK_FAILED with empty
	 * arrays.
	 */
	public class CallbackTinyId2OpenId implements IMUserIdListener {
		short mSeq;
		public CallbackTinyId2OpenId(short seq) {
			mSeq = seq;
		}
		  public void onSucc(List userIdList) {
			  Log.i(LOGTAG,"on tinyId2OpenId successfully.");
			  
			  if (userIdList.size() > 0)
			  {
				  int count = userIdList.size();					  
				  
				  IdOperInfo idOperInfo = new IdOperInfo();
				  idOperInfo.seq = mSeq;
				  idOperInfo.identifierList = new String[count];
				  idOperInfo.tinyIdList = new long[count];			
		
				  for(int i=0;i<count;i++)
				  {
					   // The list is raw, so each element is cast and must be an IMUserId.
					   IMUserId userId = (IMUserId) userIdList.get(i);
					   idOperInfo.identifierList[i] = userId.getOpenId();
					   idOperInfo.tinyIdList[i] = userId.getTinyId();
				  }
				  
				  onTinyId2OpenIdJava(0,idOperInfo);
			  }
			  else
			  {
				  Log.e(LOGTAG,"on tinyId2OpenId failed. userIdList.size() = " + userIdList.size());	
				  IdOperInfo idOperInfo = new IdOperInfo();
				  idOperInfo.seq = mSeq;
				  idOperInfo.identifierList = new String[0];
				  idOperInfo.tinyIdList = new long[0];	
				  
				  onTinyId2OpenIdJava(AV_ERR_IMSDK_FAILED,idOperInfo);
			  }
		  }
		  /**
		   * Any error reports empty arrays together with the timeout or failed code.
		   */
		  public void onError(IMError errid, String errmsg) {
			  Log.e(LOGTAG,"on tinyId2OpenId failed. errInfo = " + errmsg);	

			  int errCode = 0;
			  if (errid == IMError.TIMEOUT)
			  {
				  errCode = AV_ERR_IMSDK_TIMEOUT;
			  }
			  else
			  {
				  errCode = AV_ERR_IMSDK_FAILED;				  
			  }	
				  
			  IdOperInfo idOperInfo = new IdOperInfo();
			  idOperInfo.seq = mSeq;
			  idOperInfo.identifierList = new String[0];
			  idOperInfo.tinyIdList = new long[0];	
			  
			  onTinyId2OpenIdJava(errCode,idOperInfo);
		  }
	}

	/**
	 * Mirrors CallbackTinyId2OpenId, except that the success log is written only when the list is
	 * non-empty.
	 */
	public class CallbackOpenId2TinyId implements IMUserIdListener {
		short mSeq;
		public CallbackOpenId2TinyId(short seq) {
			mSeq = seq;
		}
		  public void onSucc(List userIdList) {
			    			    
			    if (userIdList.size() > 0)
			    {
			    	Log.i(LOGTAG,"on openId2TinyId successfully.");
			    	
			    	int count = userIdList.size();					  
					  
					IdOperInfo idOperInfo = new IdOperInfo();
					idOperInfo.seq = mSeq;
					idOperInfo.identifierList = new String[count];
					idOperInfo.tinyIdList = new long[count];					
					
					for(int i=0;i<count;i++)
					{
						IMUserId userId = (IMUserId) userIdList.get(i);
						idOperInfo.identifierList[i] = userId.getOpenId();
						idOperInfo.tinyIdList[i] = userId.getTinyId();
					}
								
					onOpenId2TinyIdJava(0,idOperInfo);
			    }
			    else
			    {
			    	 Log.e(LOGTAG,"on openId2TinyId failed. userIdList.size() = " + userIdList.size());	
			    	 IdOperInfo idOperInfo = new IdOperInfo();
					 idOperInfo.seq = mSeq;
					 idOperInfo.identifierList = new String[0];
					 idOperInfo.tinyIdList = new long[0];	
					 
					 onOpenId2TinyIdJava(AV_ERR_IMSDK_FAILED,idOperInfo);
			    }
		 }
		 public void onError(IMError errid, String errmsg) {
			 Log.e(LOGTAG,"on openId2TinyId failed. errInfo = " + errmsg);	
			 	 
			 int errCode = 0;
			 if (errid == IMError.TIMEOUT)
		     {
				errCode = AV_ERR_IMSDK_TIMEOUT;
			 }
			 else
			 {
       		    errCode = AV_ERR_IMSDK_FAILED;				  
			 }	
			
			IdOperInfo idOperInfo = new IdOperInfo();
			idOperInfo.seq = mSeq;
			idOperInfo.identifierList = new String[0];
			idOperInfo.tinyIdList = new long[0];	
			
			onOpenId2TinyIdJava(errCode,idOperInfo);
		}			 
	}

}
