package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class TiXianHistoryItem implements Serializable {
	
	/**
	 * Fixed at 1L, so serialized records stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int tch_id;
	/** 转账金额*/
	public float sum;
	/** 转出到后台工作者ID入账的明细日志ID*/
	public int check_uid;
	/** 后台人工审核时间*/
	public long check_time;
	/** 转账状态 0=未审核 1=审核通过 2=驳回*/
	public int state;
	/** 提现金额 比较于美金*/
	public float rate;
	/**  提现币种*/
	public String currency;
	/** 转账时间*/
	public long create_time;
	public String with_account;
}
