/*
 * Works out an age in whole years from a birth date, using the device clock and time zone.
 */
package com.elberel.teacher.funchat.utils;

import java.util.Calendar;
import java.util.Date;

public class AgeUtil {

    /**
     * Full years from the birthday to today. A birthday in the future throws
     * IllegalArgumentException.
     */
    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        if (now.getTime().before(birthday)) {
            throw new IllegalArgumentException("The birthday is in the future");
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH), birthMonth = birth.get(Calendar.MONTH);
        // The age drops by one until the birthday comes round this year. Born 10 May 2000: on 9
        // May 2024 this gives 24 - 1 = 23, and on 10 May it gives 24. Someone born on 29 February
        // gets the extra year on 1 March in non-leap years.
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
