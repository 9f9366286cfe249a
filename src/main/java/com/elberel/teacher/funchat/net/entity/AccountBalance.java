package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * amount arrives as a string while account is a float, so amount must be parsed before any
 * arithmetic.
 */
public class AccountBalance implements Serializable {
    private static final long serialVersionUID = 1L;

    //    amount	string	当前佣金数
    public String amount;
    //    account	float	可提现金额
    public float account;
    //    unadd_notice	string	未放出情况提示
    public String unadd_notice;
    //    account_check	int	是否上级款项确认(0未确认 1已确认)
    public int account_check;
    //    with_account String 绑定提现账号
    public String with_account;
    //老师登录类型(1paypal账户老师 2wise账户老师
    public int tch_type;
}
