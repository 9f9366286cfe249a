/*
 * Declares requests for a call id by user number and for call info by call id, each reporting to
 * an ILoadingFinish, plus callbacks for a CallInfo result or an error.
 */
package com.elberel.teacher.funchat.dao;

import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallInfo;

public interface IGetPointerListener {
	
	public void requestCallId(String userNo, ILoadingFinish listener);
	
	public void requestChatInfo(int callId, ILoadingFinish listener);
	
	public void onGetSuccess(CallInfo info);
	
	public void onGetFail(int cmdId,String errMsg);	
}
