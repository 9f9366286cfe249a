package com.elberel.teacher.funchat.justtalk.init;

/**
 * 退出类型
 * NORMAL_LOGOUT:正常退出
 * FORCED_LOGOUT:强制退出
 */
public enum LogoutType {

	/**
	 * 正常退出
	 */
	NORMAL_LOGOUT,
	
	/**
	 * 强制退出
	 */
	FORCED_LOGOUT
}
