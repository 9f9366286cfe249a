/*
 * Generic push envelope: an integer type plus a data payload whose class is set by the
 * SelfMsgHlper parse method used.
 */
package com.elberel.teacher.funchat.push.data;

/**
 * 通用消息推送结构
 */
public class TxSelfMessage<T> {
	//消息类型	8=系统消息 9 = 更新消息
	public static final int TYPE_SYS_MSG = 8;
	public static final int TYPE_UPDATE_MSG = 9;

	public int type;
	public T data;
	public String toString() {
		return "TxSelfMessage [type=" + type + ", data=" + data + "]";
	}
}
