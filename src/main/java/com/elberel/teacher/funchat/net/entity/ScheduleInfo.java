/*
 * Groups one weekday and period with its list of schedule items.
 */
package com.elberel.teacher.funchat.net.entity;

import java.util.List;

public class ScheduleInfo {

	public int weekday;
	public String period;
	/** 查询结果 */
	public List<ScheduleItem> lists;
}
