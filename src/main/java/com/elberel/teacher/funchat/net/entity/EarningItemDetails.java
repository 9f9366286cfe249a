package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * money and price are floats and can carry rounding error. time_str and state_str are ready-made
 * display text.
 */
public class EarningItemDetails implements Serializable{
    private static final long serialVersionUID = 1L;

    public int id;

    public int tch_id;

    public int uid;

    public String user_avatar;

    public String user_nickname;

    public String invite_str;

    public String time_str;

    public int time;

    //任务进行得状态	state	int
    public int state;

    //	state_str	string	(文案+时间)
    public String state_str;

    //        money	float	佣金
    public float money;
    //价格	price	float	价格
    public float price;
    public long create_time;
}
