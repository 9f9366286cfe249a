/*
 * Pairs a Notice and the have_lesson value with per-day appointment groups.
 */
package com.elberel.teacher.funchat.net.entity;

import java.util.List;

public class AppointmentInfo {
    public Notice notice;
    public int have_lesson;
    public List<DayAppointment> total_lists;
}
