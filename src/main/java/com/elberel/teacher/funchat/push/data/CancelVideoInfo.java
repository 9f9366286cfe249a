/*
 * Serializable payload read by parseCancelVideoMsg for a cancelled or refused video call; toString
 * prints all three fields.
 */
package com.elberel.teacher.funchat.push.data;

import java.io.Serializable;

public class CancelVideoInfo implements Serializable {
	/**
	 * 取消视频通话
	 */
	private static final long serialVersionUID = 1L;
	
	public int cancel_type; //取消类型
	public int cid; 
	public String uid;
	
	public String toString() {
		return "VideoReqInfo [cancel_type="+cancel_type+  ",cid=" + cid+"uid:"+uid +"]";
	}
	
	
}
