package com.elberel.teacher.funchat.push.data;

/**
 * Tencent messaging login state; NONE means no login or logout is under way.
 */
public enum TX_ACTION {
	NONE,

	LOGINING_TX, // 登录腾讯服务器
	LOGINED_TX, // 登录腾讯服务器成功
	LOGOUTING_TX; // 退出腾讯及时通信服务器
}
