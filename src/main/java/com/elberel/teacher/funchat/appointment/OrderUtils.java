/*
 * Converts server day groups into the calendar's DateItem list, one item per day in the same
 * order, so a calendar position maps directly to an index into the source list.
 */
package com.elberel.teacher.funchat.appointment;

import com.elberel.teacher.funchat.appointment.singleLineCalendar.DateItem;
import com.elberel.teacher.funchat.net.entity.Appointment;
import com.elberel.teacher.funchat.net.entity.DayAppointment;

import java.util.ArrayList;
import java.util.List;

public class OrderUtils {
    
    /**
     * A null or empty day is unavailable and unflagged; otherwise the day is available and is
     * flagged when any slot has lsn_status other than 0. For example, statuses [0,0,1] give an
     * available, flagged day, while [0,0] leave isFlaged unset.
     */
    public static DateItem DayAppointmentToDateItem(DayAppointment dayAppointment) {
        DateItem dateItem = new DateItem();
        dateItem.date = dayAppointment.day;
        List<Appointment> lists = dayAppointment.lists;
        if (lists == null || lists.isEmpty()) {
            dateItem.isAvailable = false;
            dateItem.isFlaged = false;
        } else {
            dateItem.isAvailable = true;
            // flag the day if any slot has been booked
            for (Appointment appointment : lists) {
                if (appointment.lsn_status != 0) {
                    dateItem.isFlaged = true;
                    break;
                }
            }
        }
        return dateItem;
    }
    
    public static List<DateItem> DayAppointmentsToDateItems(List<DayAppointment> dayAppointments) {
        List<DateItem> dateItems = new ArrayList<DateItem>();
        // A null input yields an empty list rather than null.
        if (dayAppointments != null) {
            for (DayAppointment dayAppointment : dayAppointments) {
                dateItems.add(DayAppointmentToDateItem(dayAppointment));
            }
        }
        
        return dateItems;
    }
}
