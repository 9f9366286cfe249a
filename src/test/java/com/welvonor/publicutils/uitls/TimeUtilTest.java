/*
 * Robolectric tests of TimeUtil's English time labels, duration texts, clock durations and day or
 * month lookups. setUp pins the default zone to UTC and the locale to US, since texts like 02:07
 * PM depend on both. tearDown restores the saved defaults so other tests are unaffected.
 */
package com.welvonor.publicutils.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time labels of the lists, calls and calendar, through TimeUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilTest {

    /** 2020-03-05 14:07:00 UTC. */
    private static final long MARCH_5_2020_MS = 1583417220000L;

    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    @Test
    public void listTimeShowsLessTheNearerItIs() {
        // Another year: month, day, year and the time.
        assertEquals("03/05/20 02:07 PM", TimeUtil.fomatTimeEN(MARCH_5_2020_MS));
        // Server times in seconds are read as milliseconds.
        assertEquals("03/05/20 02:07 PM", TimeUtil.fomatTimeEN(MARCH_5_2020_MS / 1000));

        // This year, another day: month and day with the time.
        Calendar c = Calendar.getInstance();
        // A date this year that is not today: January 1, or December 31 when today is January 1,
        // so the year stays the current one.
        int month = c.get(Calendar.MONTH) == Calendar.JANUARY && c.get(Calendar.DAY_OF_MONTH) == 1
                ? Calendar.DECEMBER : Calendar.JANUARY;
        int day = month == Calendar.JANUARY ? 1 : 31;
        c.set(c.get(Calendar.YEAR), month, day, 9, 30, 0);
        assertEquals(month == Calendar.JANUARY ? "01/01 09:30 AM" : "12/31 09:30 AM",
                TimeUtil.fomatTimeEN(c.getTimeInMillis()));

        // Today: the time alone.
        assertTrue(TimeUtil.fomatTimeEN(System.currentTimeMillis()).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void appointmentTimesTakeDateAndAmPmOnRequest() {
        // The first flag adds the month and day, the second AM or PM; with both false, only hh:mm
        // is left.
        assertEquals("03/05 02:07 PM", TimeUtil.fomatTimeEN(MARCH_5_2020_MS, true, true));
        // A lesson's span: "02:07-02:07 PM".
        assertEquals("02:07", TimeUtil.fomatTimeEN(MARCH_5_2020_MS, false, false));
        assertEquals("02:07 PM", TimeUtil.fomatTimeEN(MARCH_5_2020_MS / 1000, false, true));
    }

    @Test
    public void durationsSkipZeroParts() {
        // 45 s has no hours or minutes, so only seconds show; 3660 s is 1 h 1 m 0 s, and the zero
        // seconds are dropped.
        assertEquals("45second(s)", TimeUtil.getShowHourMinuteEnglish(45));
        assertEquals("1hour(s)1minute(s)", TimeUtil.getShowHourMinuteEnglish(3660));
        assertEquals("1h 1m", TimeUtil.getShowHourMinuteEnglish(3660, true));
        // 120 s is 0 h 2 m: the hour part is skipped, yet the space before the minutes stays.
        assertEquals(" 2m", TimeUtil.getShowHourMinuteEnglish(120, true));
        // 3601 s is 1 h 0 m 1 s, so the minutes are left out.
        assertEquals("1h 1s", TimeUtil.getShowHourMinuteSecondEnglish(3601));
        assertEquals("59s", TimeUtil.getShowHourMinuteSecondEnglish(59));
    }

    @Test
    public void clockDurationsPadAndCapAt99Hours() {
        assertEquals("00:00", TimeUtil.secToTime(0));
        // Under an hour the text is mm:ss; 3725 s is 1 h 2 m 5 s, and 360000 s, which is 100
        // hours, is capped at 99:59:59.
        assertEquals("01:05", TimeUtil.secToTime(65));
        assertEquals("01:02:05", TimeUtil.secToTime(3725));
        assertEquals("99:59:59", TimeUtil.secToTime(360000));
    }

    @Test
    public void calendarDaysAreCountedInChinaTime() {
        // 2020-02-29 20:00 UTC is already 1 March in GMT+8: month index 2, day 1.
        long seconds = 1583006400L;
        // The second argument 2 asks for the zero-based month and 0 for the day; both come out in
        // GMT+8 even though the default zone here is UTC.
        assertEquals(2, TimeUtil.getDayOrMonth(seconds, 2));
        assertEquals(1, TimeUtil.getDayOrMonth(seconds, 0));
    }
}
