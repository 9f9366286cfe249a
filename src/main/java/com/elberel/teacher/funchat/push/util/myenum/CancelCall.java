/*
 * Enumerates call-cancellation kinds, each pairing a description with a numeric type code from 1
 * to 3 that getType returns; toString prints both.
 */
package com.elberel.teacher.funchat.push.util.myenum;

/**
 * 
 * Describe : 取消呼叫类型
 */
public enum CancelCall {

	BUSY_NOW("通话中",1),
	OFF_LINE("已离线",2),
	ACCEPT_FAIL("接受失败",3);
	
	private String description;
	private int type;
	
	CancelCall(String description,int type){
		this.description = description;
		this.type = type;
	}
		
	public int getType(){
		return type;
	}

	@Override
	public String toString() {
		return "type == "+type+" | "+description;
	}

	
}
