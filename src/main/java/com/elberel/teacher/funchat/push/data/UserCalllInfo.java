/*
 * Serializable payload holding an online total and a star string.
 */
package com.elberel.teacher.funchat.push.data;

import java.io.Serializable;

public class UserCalllInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int total_online;
	public String star;
	
}
