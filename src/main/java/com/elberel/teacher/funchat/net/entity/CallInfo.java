package com.elberel.teacher.funchat.net.entity;

/**
 * ChatInfo's fields plus the student's name, avatar and call cid. amount is a string.
 */
public class CallInfo {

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
//    stu_nickname        String	学生名称
    public String stu_nickname;
//    stu_avatar          String	学生头像
    public String stu_avatar;
//    cid          int	本次通话聊天id
    public int cid;
}
