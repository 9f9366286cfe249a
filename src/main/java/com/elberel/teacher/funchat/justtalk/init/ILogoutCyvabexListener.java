package com.elberel.teacher.funchat.justtalk.init;

/**
 * 登出Just Talk监听
 */
public interface ILogoutCyvabexListener {
	// justtalk注销结束时调用
	public void onLogoutCyvabexEnd(com.elberel.teacher.funchat.justtalk.init.LogoutType type);
}
