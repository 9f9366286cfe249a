/*
 * One day's appointments, with the day value and now_time.
 */
package com.elberel.teacher.funchat.net.entity;

import java.util.List;

public class DayAppointment {

    public long day;

    public long now_time;

    public List<Appointment> lists;
}
