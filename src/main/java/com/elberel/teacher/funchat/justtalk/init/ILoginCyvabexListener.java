/*
 * Callbacks fired by CyvabexLoginControl when a Cyvabex login succeeds or fails.
 */
package com.elberel.teacher.funchat.justtalk.init;

/**
 * 登录justalk监听
 */
public interface ILoginCyvabexListener {
    public void onLoginCyvabexSuccess();

    public void onLoginCyvabexFail(int reason);
}
