/*
 * Plain data for one day cell: Unix-seconds date, flag marker, bookability.
 */
package com.elberel.teacher.funchat.appointment.singleLineCalendar;

public class DateItem {

	public long date;
	public boolean isFlaged;
	/**
	 * 是否可以预约
	 */
	public boolean isAvailable;

}
