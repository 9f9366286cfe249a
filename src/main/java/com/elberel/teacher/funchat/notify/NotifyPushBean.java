/*
 * Data holder for a pushed notification message: a URL, the content text and a content type code.
 */
package com.elberel.teacher.funchat.notify;

/**
 * 推送的通知消息
 */
public class NotifyPushBean {
	public String url;
	public String content;
	public int content_type;

}
