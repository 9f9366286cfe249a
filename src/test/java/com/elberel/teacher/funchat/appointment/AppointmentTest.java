/*
 * Drives the appointment list, the weekly plan and the day editor through their screens, then
 * checks each change against the server's JSON read through api(...). The helpers days and slot
 * read the seven-day open-lesson list. rowView, shown and indexOf find an adapter item and inflate
 * its row. cells walks a view tree for time labels, and plan reads the saved weekly schedule for
 * one weekday. A test that changes data taps a row button, answers the confirm dialog and waits
 * for the toast. It then asks the server again, so it asserts what was stored and not only what
 * was drawn.
 */
package com.elberel.teacher.funchat.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.course.ScreenTest;
import com.elberel.teacher.funchat.net.entity.Appointment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Appointments of the next 7 days, the weekly plan and its editing. */
public class AppointmentTest extends ScreenTest {

    /**
     * Returns total_lists, which holds one entry per day, each with a lists array of slot objects.
     * aFreeSlotOfAnotherDayCanBeDeleted uses an entry's index as the calendar position to click.
     */
    private static JsonArray days() throws Exception {
        return api("/teacher/lesson_opened?days=7").getAsJsonObject().getAsJsonArray("total_lists");
    }

    /**
     * Fetches the days afresh and scans every day's slots for this id. It returns null when no day
     * holds it, which is how the delete tests prove that the server dropped the slot.
     */
    private static JsonObject slot(int openId) throws Exception {
        for (JsonElement d : days())
            for (JsonElement a : d.getAsJsonObject().getAsJsonArray("lists"))
                if (a.getAsJsonObject().get("id").getAsInt() == openId) return a.getAsJsonObject();
        return null;
    }

    /**
     * Matches by reference (==), not by id, so a must be the very object this adapter holds.
     * getView is called with no view to recycle, so it returns a fresh row whose buttons can be
     * clicked. It throws when no item is that object.
     */
    private static View rowView(ListView l, Appointment a) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (l.getAdapter().getItem(i) == a) return l.getAdapter().getView(i, null, l);
        throw new AssertionError("no row");
    }

    /**
     * Returns the first adapter item with this lsn_status, or null when no item has it, including
     * when the list is empty.
     */
    private static Appointment shown(ListView l, int status) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Appointment a = (Appointment) l.getAdapter().getItem(i);
            if (a.lsn_status == status) return a;
        }
        return null;
    }

    @Test
    public void todaysBookingOpensChatAndCanBeCancelled() throws Exception {
        // The flag is true here; the two unapproved-tutor tests pass false and expect only the
        // notice.
        AppointmentActivity a = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        ListView list = (ListView) a.findViewById(R.id.order_list_view);
        // The list fills only after the load's reply is handled, so rows are read after waiting.
        await(() -> list.getAdapter().getCount() > 0);
        Appointment booked = shown(list, 1);                          // Lily's lesson at 20:00
        assertEquals("Lily", booked.nickname);
        assertEquals("Lily", text(rowView(list, booked), R.id.tv_order_name));

        // Tapping the booked row must start ChatActivity. peekNextStartedActivity waits without
        // consuming the intent, and getNextStartedActivity then takes it for the check.
        tapRow(list, Appointment.class, x -> x == booked);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The cancel button is clicked on a freshly inflated row for the same item, and the cancel
        // asks for confirmation first.
        rowView(list, booked).findViewById(R.id.btn_order_cancel).performClick();
        confirm();
        awaitToast(a.getString(R.string.cancel_appointment_success));
        // The row may be gone, or the list may have reloaded with new objects. Either way the
        // reference check fails, so this holds unless the very same object is still shown as the
        // first status-1 row.
        assertFalse(list.getAdapter().getCount() > 0 && shown(list, 1) == booked);

        // On the next visit the slot is free again, and can be deleted.
        AppointmentActivity again = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        // A new screen instance loads new objects, so the freed slot is found by id with indexOf
        // instead of by reference.
        ListView list2 = (ListView) again.findViewById(R.id.order_list_view);
        await(() -> list2.getAdapter().getCount() > 0);
        Appointment freed = (Appointment) list2.getAdapter().getItem(indexOf(list2, booked.id));
        // After the cancel, the slot keeps its id but has lsn_status 0 and an empty nickname.
        assertEquals(0, freed.lsn_status);
        assertEquals("", freed.nickname);
        rowView(list2, freed).findViewById(R.id.btn_order_delete).performClick();
        confirm();
        awaitToast(again.getString(R.string.delete_appointment_success));
        // The deletion is checked on the server's list, not on the screen.
        assertEquals(null, slot(booked.id));
    }

    @Test
    public void aFreeSlotOfAnotherDayCanBeDeleted() throws Exception {
        // Looks for the first day after today (k > 0) that has a slot with lsn_status 0. The break
        // leaves the inner loop, and day >= 0 stops the outer one. If no such slot exists, day
        // stays -1 and open stays 0.
        JsonArray days = days();
        int day = -1, open = 0;
        for (int k = 0; k < days.size() && day < 0; k++)
            for (JsonElement e : days.get(k).getAsJsonObject().getAsJsonArray("lists"))
                if (e.getAsJsonObject().get("lsn_status").getAsInt() == 0 && k > 0) { day = k; open = e.getAsJsonObject().get("id").getAsInt(); break; }
        AppointmentActivity a = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        AdapterView<?> calendar = (AdapterView<?>) a.findViewById(R.id.day_list_view);
        ListView list = (ListView) a.findViewById(R.id.order_list_view);
        // The calendar is expected to hold seven days, matching the seven total_lists entries, so
        // position day is that day.
        await(() -> calendar.getAdapter().getCount() == 7);
        calendar.performItemClick(null, day, day);
        int id = open;
        // No wait follows the calendar click, so the adapter is expected to hold that day's slots
        // as soon as the click returns.
        Appointment free = (Appointment) list.getAdapter().getItem(indexOf(list, id));
        rowView(list, free).findViewById(R.id.btn_order_delete).performClick();
        confirm();
        awaitToast(a.getString(R.string.delete_appointment_success));
        assertEquals(null, slot(id));
    }

    /**
     * Position of the item with this id, or -1 when no row has it.
     */
    private static int indexOf(ListView l, int id) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (((Appointment) l.getAdapter().getItem(i)).id == id) return i;
        return -1;
    }

    @Test
    public void anUnapprovedTutorSeesOnlyTheNotice() {
        AppointmentActivity a = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        // With the flag false, the empty view shows the unisExamine notice and the list is GONE.
        assertEquals(a.getString(R.string.unisExamine), text(a.findViewById(R.id.order_empty_view), R.id.no_data_tv));
        assertEquals(View.GONE, a.findViewById(R.id.order_list_view).getVisibility());
    }

    @Test
    public void anUnapprovedTutorKeepsTheNoticeWhenABookingArrives() {
        AppointmentActivity a = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        // The broadcast should make the screen reload, and the notice must survive that reload.
        a.sendBroadcast(new Intent("com.elberel.teacher.funchat.APPOINTMENT_RECEIVED"));   // as the push receiver sends it
        // await serves as a plain two-second wait here, because its condition turns true only once
        // the clock passes end.
        long end = System.currentTimeMillis() + 2000;                  // time for a reload's reply to come back
        await(() -> System.currentTimeMillis() > end);
        assertEquals(a.getString(R.string.unisExamine), text(a.findViewById(R.id.order_empty_view), R.id.no_data_tv));
        assertEquals(View.GONE, a.findViewById(R.id.order_list_view).getVisibility());
    }

    /**
     * Depth-first walk that collects every TextView whose text starts with the prefix. A label
     * with more text after the time still counts.
     */
    private static List<TextView> cells(View root, String startsWith) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(startsWith)) out.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(cells(((ViewGroup) root).getChildAt(i), startsWith));
        return out;
    }

    /**
     * Reads /teacher/schedulelist, an array of day objects keyed by weekday, and collects the
     * lsn_id of each slot saved for that weekday. A weekday with no entry yields an empty set.
     */
    private static Set<Integer> plan(int weekday) throws Exception {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement d : api("/teacher/schedulelist").getAsJsonArray())
            if (d.getAsJsonObject().get("weekday").getAsInt() == weekday)
                for (JsonElement s : d.getAsJsonObject().getAsJsonArray("lists")) ids.add(s.getAsJsonObject().get("lsn_id").getAsInt());
        return ids;
    }

    @Test
    public void theWeeklyPlanShowsEachDayAndOpensItsEditor() {
        ScheduleActivity s = open(ScheduleActivity.class, ScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        ViewGroup days = (ViewGroup) s.findViewById(R.id.container);
        // The container fills asynchronously and must reach seven day views, Monday at index 0.
        await(() -> days.getChildCount() == 7);
        View monday = days.getChildAt(0);
        assertEquals("Monday", text(monday, R.id.weekday_tv));
        assertEquals(View.VISIBLE, monday.findViewById(R.id.schedule_tablayout).getVisibility());
        // Monday's block shows exactly one cell starting with 09:00.
        assertEquals(1, cells(monday, "09:00").size());
        // The edit button must start ScheduleEditActivity with weekday 1 and title Monday. The 0
        // passed to getIntExtra is only the value used when the extra is absent.
        monday.findViewById(R.id.eidt).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(ScheduleEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra(ScheduleEditActivity.KEY_WEEKDAY, 0));
        assertEquals("Monday", edit.getStringExtra(ScheduleEditActivity.KEY_TITLE));
        // Leaving the plan screen by back sets RESULT_OK.
        s.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void editingADaySavesTheSelectedSlots() throws Exception {
        // The editor is opened directly for Monday (weekday 1) without going through the plan
        // screen.
        ScheduleEditActivity e = open(ScheduleEditActivity.class, ScheduleEditActivity.createIntent(RuntimeEnvironment.getApplication(), "Monday", 1));
        ViewGroup periods = (ViewGroup) e.findViewById(R.id.container);
        await(() -> periods.getChildCount() == 3);                     // morning, afternoon, evening
        // 09:00 starts selected because Monday's plan holds it, while 08:00 does not. Each click
        // then flips its cell.
        TextView nine = cells(periods, "09:00").get(0), eight = cells(periods, "08:00").get(0);
        assertTrue(nine.isSelected());
        assertFalse(eight.isSelected());
        nine.performClick();
        eight.performClick();
        e.findViewById(R.id.actionbar_right_lay).performClick();       // save
        // The test waits for the editor to finish before reading the server's plan.
        await(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // The saved Monday must contain lsn_id 1 and 6 and must not contain 2. Which id belongs to
        // which cell comes from the server's slot data.
        Set<Integer> monday = plan(1);
        assertTrue(monday.contains(1));
        assertFalse(monday.contains(2));
        assertTrue(monday.contains(6));
    }
}
