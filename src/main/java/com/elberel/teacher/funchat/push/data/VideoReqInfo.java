/*
 * Serializable payload read by parseVideoReqMsg for an incoming video call; toString lists every
 * field, including timeout, for logs.
 */
package com.elberel.teacher.funchat.push.data;

import java.io.Serializable;

public class VideoReqInfo implements Serializable {
	/**
	 * "is_room":1//视频通话(is_room=2 多媒体房间聊天)
	 * 
	 */
	private static final long serialVersionUID = 1L;
	
	public String  uid;
	public String  nickname;
	public String  avatar;
	public String room_id;
	public int cid;
	public int is_room;
	public int timeout;
	
	public String toString() {
		return "VideoReqInfo [uid=" + uid +", nickname="+nickname+", avatar="+avatar 
				+ ", room_id="+room_id+", cid="+cid+", is_room="+is_room+" timeout == " + timeout + "]";
	}
	
	
}
