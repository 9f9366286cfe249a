/*
 * Turns timestamps and durations into display strings. timeAgo parses or wraps a time and hands it
 * to getTime, which labels the gap to the current clock in Chinese relative terms. fomatTimeEN
 * picks a 12-hour pattern by how far the date is from today, and the duration helpers split
 * seconds or minutes with integer division. The English formatters tell seconds from milliseconds
 * through correntTime, while getDayOrMonth always takes seconds. Every SimpleDateFormat is created
 * per call, so no formatter instance is shared between threads.
 */
package com.welvonor.publicutils.uitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式化工具类
 */
public class TimeUtil {

    /**
     * 格式化 yyyy/MM/dd HH:mm:ss 格式的时间字符串
     */
    public static String timeAgo(String time) {

        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable string yields an empty label instead of an exception.
            return "";
        }

        return getTime(date);
    }

    /**
     * The value is taken as milliseconds; unlike the English formatters, it is not passed through
     * correntTime.
     */
    public static String timeAgo(long time) {
        Date date = new Date(time);

        return getTime(date);
    }

    private static String getTime(Date date) {
        long time = date.getTime();
        long now = new Date().getTime();
        // Whole seconds elapsed, truncated; a future time gives a negative count, which is at most
        // 15 and so returns the just-now label.
        long seconds = (now - time) / 1000;

        if (seconds <= 15) {
            return "刚刚";
        }

        if (seconds < 60) {
            return seconds + "秒前";
        }


        long minutes = seconds / 60;

        // Minutes are truncated, so 60 to 119 seconds all give the one-minute label.
        if (minutes < 2) {
            return "1分钟前";
        }

        if (minutes < 60) {
            return minutes + "分钟前";
        }

        // Each tier divides the previous one, e.g. 7,500 s gives 125 minutes and then 2 hours, so
        // the 2-hour label.
        long hours = minutes / 60;
        if (hours < 2) {
            return "1小时前";
        }
        if (hours < 24) {
            return hours + "小时前";
        }

        long days = hours / 24;
        if (days < 2) {
            return "1天前";
        }
        if (days < 30) {
            return days + "天前";
        }

        // From 30 days on, an absolute year-month-day date in the default zone replaces the
        // relative label.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        return df.format(date);
    }

    /**
     * 英文格式化时间显示（12小时制）
     */
    public static String fomatTimeEN(long time) {

        // Seconds input is scaled to milliseconds first, so either unit can be passed.
        time = correntTime(time);

        String format = null;
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar currentDate = Calendar.getInstance();
        int oldYear = calendar.get(Calendar.YEAR);
        int currentYear = currentDate.get(Calendar.YEAR);
        int oldDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        SimpleDateFormat df;
        // Both calendars use the default zone; a matching year and day-of-year shows only the
        // time, the same year adds month and day, and other years also add a two-digit year.
        if (oldYear == currentYear && oldDay == currentDay) {
            df = new SimpleDateFormat("hh:mm a");
        } else if (oldYear == currentYear && oldDay != currentDay) {
            df = new SimpleDateFormat("MM/dd hh:mm a");
        } else {
            df = new SimpleDateFormat("MM/dd/yy hh:mm a");
        }
        format = df.format(date);

        return format;
    }

    /**
     * 英文格式化时间显示（12小时制）
     *
     * @param showDate 是否显示日期
     * @param showAm   是否显示上午上下午
     */
    public static String fomatTimeEN(long time, boolean showDate, boolean showAm) {
        // hh runs 01 to 12, so showAm is what tells morning from evening in the output.
        time = correntTime(time);
        SimpleDateFormat dateFormat;

        Date date = new Date(time);

        if (showDate) {
            if (showAm)
                dateFormat = new SimpleDateFormat("MM/dd hh:mm a");
            else
                dateFormat = new SimpleDateFormat("MM/dd hh:mm");
        } else {
            if (showAm)
                dateFormat = new SimpleDateFormat("hh:mm a");
            else
                dateFormat = new SimpleDateFormat("hh:mm");
        }

        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    /**
     * 获得本月第几天 或者本周第几天，第几月
     *
     * @param type 0本月第几天，1本周第几天，2第几月（从0开始）
     */
    public static int getDayOrMonth(long timeStamp, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // 传入的时间戳以秒为单位，转换为毫秒
        timeStamp = timeStamp * 1000L;
        // The input is always treated as seconds, even when it is already in milliseconds.
        calendar.setTimeInMillis(timeStamp);
        // Changing the zone after setting the instant keeps the moment and recomputes the fields
        // in GMT+8, e.g. 0 gives day 1, weekday 5 (Sunday is 1) and month 0.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        switch (type) {
            case 0:
                return calendar.get(Calendar.DAY_OF_MONTH);
            case 1:
                return calendar.get(Calendar.DAY_OF_WEEK);
            case 2:
                return calendar.get(Calendar.MONTH);

            default:
                break;
        }
        // Any other type returns 0.
        return 0;
    }

    /**
     * 以秒为单位的时间戳转换为毫秒
     */
    private static long correntTime(long timestamp) {
        // Values strictly between 100,000,000 and 9,999,999,999 are taken as seconds and
        // multiplied by 1000; the product is at least 10^11, so the recursive call returns it
        // unchanged. Smaller and larger values pass through as given.
        if (timestamp > 100000000L && timestamp < 9999999999L) {
            return correntTime(timestamp * 1000);
        }
        return timestamp;
    }

    /**
     * 秒数转换为几小时几分
     */
    public static String getShowHourMinuteEnglish(long data) {
        // Under a minute returns the raw count with no space, e.g. 45 gives 45second(s).
        if (data < 60) {
            return data + "second(s)";
        }
        // 3,725 s gives 1 hour and 2 minutes, so 1hour(s)2minute(s); leftover seconds are dropped
        // and a zero minute part is omitted.
        long hour = data / 3600;
        long minute = data / 60 % 60;
        String str = "";
        if (hour > 0) {
            str += hour + "hour(s)";
        }
        if (minute > 0)
            str += minute + "minute(s)";
        return str;
    }

    /**
     * nextLine switches to short units: 3,725 gives "1h 2m", or "1hour(s) 2minute(s)" without it.
     */
    public static String getShowHourMinuteEnglish(long data, boolean nextLine) {
        if (data < 60) {
            return nextLine ? data + "s" : data + "second(s)";
        }
        long hour = data / 3600;
        long minute = data / 60 % 60;
        String str = "";
        if (hour > 0) {
            str += (nextLine ? hour + "h" : hour + "hour(s)");
        }
        if (minute > 0)
            str += (nextLine ? " " + minute + "m" : " " + minute + "minute(s)");
        return str;
    }

    /**
     * Zero parts are skipped, so 3,725 gives "1h 2m 5s" but 3,605 gives "1h 5s".
     */
    public static String getShowHourMinuteSecondEnglish(long data) {
        if (data < 60) {
            return data + "s";
        }
        long hour = data / 3600;
        long minute = data / 60 % 60;
        long second = data % 60;
        String str = "";
        if (hour > 0) {
            str += hour + "h";
        }
        if (minute > 0)
            str += (" " + minute + "m");
        if (second > 0) {
            str += (" " + second + "s");
        }
        return str;
    }

    /**
     * @param data 单位是分钟
     */
    public static String getShowHourMinuteEnglishByMinute(long data) {
        // Input is minutes; 125 gives 2hour(s)5minute(s), and the minute part is kept even when it
        // is zero.
        if (data < 60) {
            return data + "minute(s)";
        }
        long hour = data / 60;
        long minute = data % 60;
        String str = "";
        if (hour > 0) {
            str += hour + "hour(s)";
            str += minute + "minute(s)";
        }
        return str;
    }

    /**
     * 秒转换为时分秒
     *
     * @return 1小时10分
     */

    public static String getShowHourMinuteSecond(long data) {

        // Zero parts are omitted with no separators, so 3,725 gives 1小时2分5秒 and 0 gives an empty
        // string.
        long hour = data / 3600;
        long minute = data / 60 % 60;
        long second = data % 60;
        String str = "";

        if (hour > 0) {
            str += hour + "小时";
        }
        if (minute > 0)
            str += minute + "分";
        if (second > 0) {
            str += second + "秒";
        }
        return str;
    }

    /**
     * 格式化出时间
     */
    public static String formatChatTime(int tempTime, boolean isHourPush) {
        if (tempTime < 1) {
            return "00:00";
        }
        int second, minute, hour;
        second = tempTime % 60;
        // Minutes wrap at 60 only when isHourPush is set; otherwise hours fold in, so 3,725 gives
        // 62:05.
        minute = tempTime / 60;
        if (isHourPush)
            minute = minute % 60;
        hour = tempTime / 3600;
        String time;
        String strSecond = "", strMinute = "", strHour = "";
        if (second >= 10) {
            strSecond = strSecond + second;
            time = "";
        } else {
            strSecond = strSecond + "0" + second;
            time = "";
        }
        if (minute >= 10) {
            strMinute = strMinute + minute;
            time = "";
        } else {
            strMinute = strMinute + "0" + minute;
            time = "";
        }
        if (hour >= 10) {
            strHour = strHour + hour;
            time = "";
        } else {
            strHour = strHour + "0" + hour;
            time = "";
        }
        // Hours appear only with isHourPush and a non-zero hour; 3,725 then gives 01:02:05, while
        // 125 stays 02:05.
        if (isHourPush && hour != 0) {
            time += strHour + (strHour.trim().equals("") ? "" : ":") + strMinute + ":" + strSecond;
        } else
            time += strMinute + ":" + strSecond;

        return time;
    }

    /**
     * 将秒数转换为时分秒
     */
    public static String getChatTime(int second) {
        // Each part is padded to two digits, and under an hour only minutes and seconds appear,
        // e.g. 65 gives 01:05 and 3,725 gives 01:02:05.
        String timeStr = "00:00";

        if (second < 1) {
            timeStr = "00:00";
        } else if (second < 10) {
            timeStr = "00:0" + second;
        } else if (second < 60) {
            timeStr = "00:" + second;
        } else if (second < 3600) {
            int minute = second / 60;
            int sec = second % 60;
            timeStr = (minute < 10 ? "0" + minute : "" + minute) + ":"
                    + (sec < 10 ? "0" + sec : "" + sec);
        } else {
            long hour = second / 3600;
            long minute = second / 60 % 60;
            long sec = second % 60;

            timeStr = (hour < 10 ? "0" + hour : "" + hour) + ":"
                    + (minute < 10 ? "0" + minute : "" + minute) + ":"
                    + (sec < 10 ? "0" + sec : "" + sec);
        }

        return timeStr;
    }

    /**
     * 秒转时分秒
     */
    public static String secToTime(int time) {
        String timeStr = "00:00";
        if (time <= 0) {
            return timeStr;
        } else {
            int minute = time / 60;
            if (minute < 60) {
                int second = time % 60;
                timeStr = (unitFormat(minute) + ":"
                        + unitFormat(second));
            } else {
                int hour = minute / 60;
                // More than 99 hours, e.g. 360,000 s giving 100, returns the fixed 99:59:59 cap.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                // Equals time % 60: 3,725 − 3,600 − 120 = 5.
                int second = time - hour * 3600 - minute * 60;
                timeStr = (unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second));
            }
            return timeStr;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero; other values, including negatives, are returned as is, so 7
     * gives 07 and -3 gives -3.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
