package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * CallInfo's first five fields, but Serializable. amount stays a string.
 */
public class ChatInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    //        amount	string	金额
    public String amount;
    //        minutes	int	聊天时长
    public int minutes;
    //        total_online	long	累计在线时长
    public long total_online;
    //        star	string	星级评语
    public String star;
    //        prize	string	奖励
    public String prize;
}
