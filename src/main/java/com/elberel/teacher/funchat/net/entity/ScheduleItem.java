/*
 * One schedule slot; its begin and end times are strings, so comparing them needs parsing first.
 */
package com.elberel.teacher.funchat.net.entity;

public class ScheduleItem {

	public int has_set;
	public int lsn_id;
	public String lsn_begin_period;
	public String lsn_end_period;
	public String meridiem;
    /*     "lsn_id": 159470,
                    "has_set": 1,
                    "lsn_begin_period": "06:28",
                    "lsn_end_period": "07:28",
                    "meridiem": "02" */

}
