/*
 * Formats and parses dates for display, mostly in Chinese, from Date objects, pattern strings or
 * numeric timestamps. Parsing and formatting share static SimpleDateFormat instances. The
 * string-based relative formatters try the patterns in the formats list in order and pass the
 * first parsed Date to their Date overloads. The timestamp methods first run the value through
 * toMillSec, then read calendar fields and compare them with the current day to choose among
 * today, yesterday, earlier-this-month and full-date forms.
 */
package com.welvonor.publicutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

public class DateFormatUtil {
	private static final String TODAY = "今天";
	private static final String YESTODAY = "昨天";
	private static final String DAY = "日";
	private static final String MONTH = "月";
	private static final String YEAR = "年";
	/**
	 * Shared pattern instances, reused by every call instead of building a new format each time;
	 * each one backs one parseN/formatN pair or a relative formatter.
	 */
	static private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINESE);
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	private static SimpleDateFormat amPmTimeFormat = new SimpleDateFormat(
			"aa HH:mm", Locale.CHINESE);
	private static SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINESE);
	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(
			"MM月dd日HH:mm", Locale.CHINESE);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.CHINESE);
	/**
	 * Cache of formats built by parseDate, keyed by pattern string; access is guarded by
	 * synchronizing on the map itself.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	/**
	 * Patterns tried in list order by both getRelativeDate(String) and
	 * getRelativeDateFuture(String); filled once in the static block below.
	 */
	private static ArrayList<SimpleDateFormat> formats;
	
	/** 
	 * 解析日期时间
	 * 
	 * @param time
	 *            日期字符串,格式为:yyyy-MM-dd
	 * @return Date对象
	 */
	public static Date parse1(String time) {
		// A string that does not match yyyy-MM-dd leaves date null, so callers receive null rather
		// than an exception.
		Date date = null;
		try {
			date = dateFormat.parse(time);
		} catch (ParseException e) {

		}
		return date;
	}

	/** 
	 * 按照格式"yyyy-MM-dd"转换日期 <br/>
	 */
	public static String format1(Date date) {
		return dateFormat.format(date);
	}

	/** 
	 * 按照格式"aa HH:mm"转换 <br/>
	 */
	public static String format3(Date date) {
		return amPmTimeFormat.format(date);
	}

	/** 
	 * 解析日期时间
	 * 
	 * @param time
	 *            日期字符串,格式为:yyyy-MM-dd HH:mm:ss
	 * @return Date对象
	 */
	public static Date parse2(String time) {
		Date date = null;
		try {
			date = dateTimeFormat.parse(time);
		} catch (ParseException e) {

		}
		return date;
	}

	/** 
	 * 按照格式"yyyy-MM-dd HH:mm:ss"转换日期
	 */
	public static String format2(Date date) {
		return dateTimeFormat.format(date);
	}

	/** 
	 * 解析日期时间
	 * 
	 * @param time
	 *            日期字符串,格式为:yyyy-MM-dd HH:mm
	 * @return Date对象
	 */
	public static Date parse4(String time) {
		Date date = null;
		try {
			date = minuteFormat.parse(time);
		} catch (ParseException e) {

		}
		return date;
	}

	/** 
	 * 按照格式"MM月dd日HH:mm"转换日期
	 */
	public static String format5(Date date) {
		return monthDayTimeFormat.format(date);
	}

	/** 
	 * 按照格式"yyyy-MM-dd HH:mm"转换日期
	 */
	public static String format4(Date date) {
		return minuteFormat.format(date);
	}

	/**
	 * 获取num天前的日期
	 */
	public static Date getDateBefore(Date rq, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(rq);
		// Calendar is lenient by default, so a day below 1 rolls back into the previous month:
		// March 3, 2023 minus 5 sets day -2, which becomes February 26.
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day - num);
		return c.getTime();
	}

	/**
	 * 获取num天后的日期
	 */
	public static Date getDateAfter(Date rq, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(rq);
		int day = c.get(Calendar.DATE);
		// Day overflow rolls forward the same way, e.g. January 30 plus 5 becomes February 4.
		c.set(Calendar.DATE, day + num);
		return c.getTime();
	}
	
	/**
	 * 计算当前时间与给定时间相差的月数
	 * 格式: yyyy-MM-dd HH:mm
	 */
	static public int getMonthDifference(String start) {
		// Measures from now to the parsed time. If parse4 fails it returns null, setTime then
		// throws, and the catch in the overload makes the result 0.
		return getMonthDifference(new Date(), DateFormatUtil.parse4(start));
	}
	
	/**
	 * 计算两个时间相差的月数
	 */
	static public int getMonthDifference(Date start, Date end) {
		int result = 0;
		try {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(start);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(end);
			// Identical calendars return 0 before the later and earlier calendars are chosen.
			if (c2.equals(c1))
				return 0;
			
			Calendar laterCalendar = null;
			Calendar earlierCalendar = null;
			
			// Ordering the two calendars makes the result a non-negative count whichever argument
			// is later.
			if (c1.after(c2)) {
				laterCalendar = c1;
				earlierCalendar = c2;
			}
			else {
				laterCalendar = c2;
				earlierCalendar = c1;
			}
	
			int monthDay1 = laterCalendar.get(Calendar.DAY_OF_MONTH);
			int monthDay2 = earlierCalendar.get(Calendar.DAY_OF_MONTH);
	
			int betweenMonth = 0;
			// The final month is not counted when the later day-of-month is smaller than the
			// earlier one.
			if (monthDay1 < monthDay2)
				betweenMonth = 1;
	
			if (laterCalendar.get(Calendar.YEAR) > earlierCalendar
					.get(Calendar.YEAR)) {
				// Example: earlier 2023-11-20, later 2024-02-10. MONTH is zero-based (Nov = 10,
				// Feb = 1), and betweenMonth is 1 because 10 < 20, so (1 * 12 + 1) - 1 - 10 = 2.
				result = ((laterCalendar.get(Calendar.YEAR) - earlierCalendar
						.get(Calendar.YEAR)) * 12 + laterCalendar
						.get(Calendar.MONTH))
						- betweenMonth
						- earlierCalendar.get(Calendar.MONTH);
			} else {
				result = (laterCalendar.get(Calendar.MONTH) - earlierCalendar
						.get(Calendar.MONTH)) - betweenMonth;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
    /**
     * 根据日期的月份差值数计算日期<br/>
     * 如:getMonth(0)返回当前日期的字符串
     * 请使用 {@link #getMonth2(int)} 
     * 
     * @param monthDiff 往前推的月数
     * @return 日期的字符串,格式为yyyymm
     */
    static public String getMonth(int monthDiff) {
        try {
            int intervalYear = 0;
            int intervalMonth = 0;

            // Splits the offset into whole years and leftover months; 14 gives 1 year and 2
            // months.
            intervalYear = monthDiff / 12;
            intervalMonth = monthDiff % 12;

            String resultYearAndMonth = "";
            int resultYear = 0;
            int resultMonth = 0;

            Date date = new Date();
            // The deprecated Date getters give years since 1900 and zero-based months, hence the
            // corrections.
            int currentYear = date.getYear() + 1900;
            int currentMonth = date.getMonth() + 1;

            // A leftover that equals the current month would give month 0, so it becomes December
            // of the year before. Example: in March 2024, an offset of 3 gives "202312".
            if (currentMonth == intervalMonth) {
                resultYear = currentYear - 1 - intervalYear;
                resultMonth = 12;
            } else {
                resultYear = currentYear - intervalYear;
                resultMonth = currentMonth - intervalMonth;
            }

            // Borrows a year when the subtraction goes negative: in March 2024, an offset of 5
            // gives -2, which becomes month 10 of 2023, "202310".
            if (resultMonth < 0) {
                resultYear = resultYear - 1;
                resultMonth = 12 + resultMonth;
            }

            // Pads single-digit months so the result is always six characters, e.g. "202301".
            if (resultMonth < 10) {
                resultYearAndMonth = Integer.toString(resultYear) + "0"
                        + Integer.toString(resultMonth);
            } else {
                resultYearAndMonth = Integer.toString(resultYear)
                        + Integer.toString(resultMonth);
            }

            return resultYearAndMonth;
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * 根据日期的月份差值数计算日期<br/>
     * 如:getMonth(0)返回当前日期的字符串
     * 
     * @param monthDiff 往前推的月数
     * @return 日期的字符串,格式为yyyy-MM-01 01:01
     */
    static public String getMonth2(int monthDiff) {
    	String time = getMonth(monthDiff);
    	// Splits the yyyymm result into year and month, then pins the day to the first at 01:01.
    	// Example: "202310" becomes "2023-10-01 01:01".
    	return time.substring(0, 4) + "-" + time.substring(4) + "-01 01:01";
    }   

	static {
		// The order matters. DateFormat.parse accepts a leading match, so a value with seconds is
		// read by the minute pattern first and its seconds are dropped. A date-only value fails
		// that pattern and falls through to dateFormat.
		formats = new ArrayList<SimpleDateFormat>();
		formats.add(minuteFormat);
		formats.add(dateFormat);
		formats.add(dateTimeFormat);
		formats.add(amPmTimeFormat);
	}

	public static Date parseDate(String time, String pattern) {
		// Empty or null input returns null before any format is looked up or cached.
		if (TextUtils.isEmpty(time))
			return null;

		SimpleDateFormat dft;
		// Look-up and insert happen under one lock, so two callers with a new pattern get a single
		// cached instance.
		synchronized (formatMap) {
			dft = formatMap.get(pattern);
			if (dft == null) {
				dft = new SimpleDateFormat(pattern, Locale.US);
				formatMap.put(pattern, dft);
			}
		}
		try {
			// Parsing locks the cached instance, so callers sharing a pattern parse one at a time.
			synchronized (dft) {
				return dft.parse(time);
			}
		} catch (ParseException e) {

		}
		return null;
	}

	/** 
	 * 将时间格式化成几分钟前、几小时前等等
	 *  <br/>
	 * <br/>
	 * detail:<br/>
	 * <br/>
	 * 1分钟内显示:X秒前<br/>
	 * <br/>
	 * 1小时内显示:X分钟前<br/>
	 * <br/>
	 * 1天内显示:X小时前<br/>
	 * <br/>
	 * 15天内显示:X天前<br/>
	 * <br/>
	 * else显示:MM-dd HH:mm
	 * 
	 * @param strTime
	 *            注意：时间格式必须为 - yyyy-MM-dd HH:mm 或 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd; <br/>
	 */
	public static String getRelativeDate(String strTime) {
		if (strTime == null)
			return null;

		// Returns on the first pattern that parses. If none parses, the original string is
		// returned unchanged.
		for (SimpleDateFormat format : formats) {
			try {
				return getRelativeDate(format.parse(strTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return strTime;
	}
	
	/** 
	 * 将时间格式化:<br/>
	 * 当天：显示"今天 HH:mm"<br/>
	 * 其他：显示"MM月dd日HH:mm"<br/>
	 */
    public static String getRelativeDateFuture(String strTime) {
        // Same pattern search as getRelativeDate(String), but with no null check on the input.
        for (SimpleDateFormat format : formats) {
            try {
                return getRelativeDateFuture(format.parse(strTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return strTime;
    }

	public static String getRelativeDate(Date date) {
		// Elapsed seconds. Future times are clamped to 0, so they read as "0秒前".
		long delta = (new Date().getTime() - date.getTime()) / 1000;
		if (delta < 0)
			delta = 0;
		if (delta < 60) {
			return delta + "秒前";
		}
		// Each stage divides the remainder down to the next unit. Example: 7,200 s becomes 120
		// min, then 2 h, which returns "2小时前".
		delta = delta / 60;

		if (delta < 60) {
			return delta + "分钟前";
		}
		delta = delta / 60;

		if (delta < 24) {
			return delta + "小时前";
		}
		delta = delta / 24;

		if (delta < 15) {
			return delta + "天前";
		}

		// Fifteen days or more: cutting "yyyy-" off the minute pattern leaves "MM-dd HH:mm".
		return minuteFormat.format(date).substring(5);
	}
	
	public static String getRelativeDateFuture(Date date) {
        Date now = new Date();
        int nowTime[] = new int[]{now.getYear(), now.getMonth(), now.getDate()};
        int paramTime[] = new int[]{date.getYear(), date.getMonth(), date.getDate()};
		// Same calendar day is checked by comparing year, month and day-of-month from the
		// deprecated Date getters.
		if (nowTime[0] == paramTime[0] && nowTime[1] == paramTime[1] && nowTime[2] == paramTime[2]) {
		    return TODAY + " " + timeFormat.format(date);
		}
	    return monthDayTimeFormat.format(date);
    }

	/** 毫秒数转换成时间：日期 **/
	public static String getTime(Context context, long t) {
		// Zero or negative timestamps give an empty string. Any other value is normalised to
		// milliseconds by toMillSec before it is read.
		if (t <= 0) {
			return "";
		}

		Calendar calendarTime = Calendar.getInstance();
		int nowYear = calendarTime.get(Calendar.YEAR);
		int nowMonth = calendarTime.get(Calendar.MONTH) + 1;
		int nowDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int nowHour = calendarTime.get(Calendar.HOUR_OF_DAY);

		t = toMillSec(t);
		calendarTime.setTimeInMillis(t);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newMonth = calendarTime.get(Calendar.MONTH) + 1;
		int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int newHour = calendarTime.get(Calendar.HOUR_OF_DAY);
		int newMinute = calendarTime.get(Calendar.MINUTE);

		String newTime = "";
		try {
			// Both hour branches produce the same "HH:mm". Only the current month counts for
			// yesterday and earlier days, so a day in the previous month, such as February 29 seen
			// on March 1, takes the full year-month-day form.
			if ((nowYear == newYear) && (nowMonth == newMonth) && (nowDay == newDay)) {
				if (nowHour < 12) {
					/* 今天，当前时间在12点前 */
					newTime = String.format("%02d:%02d", newHour, newMinute);
				} else {
					/* 今天，当前时间在12点后 */
					newTime = String.format("%02d:%02d", newHour, newMinute);
				}
			} else if (nowYear == newYear && nowMonth == newMonth && (nowDay == newDay + 1)) {
				/* 昨天16:05 格式 */
				newTime = YESTODAY + " " + String.format("%02d:%02d", newHour, newMinute);
			}  else if (nowYear == newYear && nowMonth == newMonth && nowDay > newDay + 1) {
				/* 本月更早：X月X日 16:05 格式 */
				newTime = newMonth + MONTH + 
						  newDay + DAY + 
							 " " + 
						  String.format("%02d:%02d", newHour, newMinute);
			} else {
				/* X年X月X日 格式 */
				newTime = newYear + YEAR + 
						  newMonth + MONTH + 
						  newDay + DAY; 
			}
		} catch (NullPointerException e) {
		} catch (IllegalFormatException e) {
		}
		return newTime;
	}

	/** 毫秒数转换成时间：日期，不做12时前的修改 */
	public static String getTimeContent(Context context, long t) {
		// Same branch structure as getTime, but yesterday shows only the label and earlier days in
		// the month carry no time.
		if (t <= 0) {
			return "";
		}

		Calendar calendarTime = Calendar.getInstance();
		int nowYear = calendarTime.get(Calendar.YEAR);
		int nowMonth = calendarTime.get(Calendar.MONTH) + 1;
		int nowDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int nowHour = calendarTime.get(Calendar.HOUR_OF_DAY);

		t = toMillSec(t);
		calendarTime.setTimeInMillis(t);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newMonth = calendarTime.get(Calendar.MONTH) + 1;
		int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int newHour = calendarTime.get(Calendar.HOUR_OF_DAY);
		int newMinute = calendarTime.get(Calendar.MINUTE);

		String newTime = "";
		try {
			if ((nowYear == newYear) && (nowMonth == newMonth)
					&& (nowDay == newDay)) {
				if (nowHour < 12) {
					/* 今天，当前时间在12点前 */
					newTime = String.format("%02d:%02d", newHour, newMinute);
				} else {
					/* 今天，当前时间在12点后 */
					newTime = String.format("%02d:%02d", newHour, newMinute);
				}

			} else if (nowYear == newYear && nowMonth == newMonth && (nowDay == newDay + 1)) {
				/* 昨天 */
				newTime = YESTODAY;

			}  else if (nowYear == newYear && nowMonth == newMonth && nowDay > newDay + 1) {
				/* 本月更早：X月X日 格式 */
				newTime = newMonth + MONTH + 
						  newDay + DAY;

			} else {
				/* X年X月X日 格式 */
				newTime = newYear + YEAR + 
						  newMonth + MONTH +
						  newDay + DAY;
			}
		} catch (NullPointerException e) {
		} catch (IllegalFormatException e) {
		}
		return newTime;
	}

	/** 毫秒数转换成时间：日期，不做12时前的修改:0.显示值 1.跟日期顺序倒的日期 2.时间 **/
	public static String[] getGroupWorkDateTime(Context context, long t) {
		// Slots: 0 is the display value, 1 is a Chinese month label or "", and 2 is "HH:mm". For t
		// <= 0 all three stay null.
		String[] newTimes = new String[3];
		if (t <= 0) {
			return newTimes;
		}

		Calendar calendarTime = Calendar.getInstance();
		int nowYear = calendarTime.get(Calendar.YEAR);
		int nowMonth = calendarTime.get(Calendar.MONTH) + 1;
		int nowDay = calendarTime.get(Calendar.DAY_OF_MONTH);

		t = toMillSec(t);
		calendarTime.setTimeInMillis(t);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newMonth = calendarTime.get(Calendar.MONTH) + 1;
		int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int newHour = calendarTime.get(Calendar.HOUR_OF_DAY);
		int newMinute = calendarTime.get(Calendar.MINUTE);

		String newTime = "";
		try
		{
			if ((nowYear == newYear) && (nowMonth == newMonth)
					&& (nowDay == newDay)) {
				newTime = "今天";
				newTimes[1]="";

			} else if (nowYear == newYear && nowMonth == newMonth && (nowDay == newDay + 1)) {
				/* 昨天 */
				newTime = "昨天";
				newTimes[1]="";

			} else {
				/* 其他日期：日 + 中文月份 */
				newTimes[1]=getMonthString(newMonth)+MONTH;
				// Example: May 7 at 14:30, neither today nor yesterday, gives ["7", "五月",
				// "14:30"].
				newTime = newDay+"";
			}
			newTimes[2]= String.format("%02d:%02d", newHour, newMinute);
		}
		catch (NullPointerException e)
		{
		}
		catch (IllegalFormatException e)
		{
		}
		newTimes[0]=newTime;

		return newTimes;
	}

	/** 毫秒数转换成时间：年-月-日*/
	@SuppressLint("DefaultLocale")
	public static String getTime_nnnnyydd(long t) {
		// Only exactly 0 is rejected; a negative value still goes through toMillSec and
		// formatting. Output looks like "2024-03-05".
		if (t == 0) {
			return "";
		}

		long t2 = toMillSec(t);

		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(t2);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newMonth = calendarTime.get(Calendar.MONTH) + 1;
		int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);

		String newTime = new String();
		newTime = String.format("%d-%02d-%02d", newYear, newMonth, newDay);
		return newTime;
	}

	/** 毫秒数转换成时间：英文月的日，年 */
	@SuppressLint("DefaultLocale")
	public static String getDate_month_day_year(long t) {
		if (t == 0) {
			return "";
		}

		long t2 = toMillSec(t);

		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(t2);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newMonth = calendarTime.get(Calendar.MONTH) + 1;
		int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		String sMonth = getMonthStringEnglish(newMonth);

		String newTime = new String();
		// Output looks like "March 5,2024", with no space after the comma.
		newTime = String.format("%s %d,%d", sMonth,newDay, newYear);
		return newTime;
	}

	/**
	 * Same-day test by YEAR plus DAY_OF_YEAR, which handles month ends without comparing months
	 * separately.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isToday(long t) {
		if (t == 0) {
			return false;
		}

		long t2 = toMillSec(t);

		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(t2);

		int newYear = calendarTime.get(Calendar.YEAR);
		int newDay = calendarTime.get(Calendar.DAY_OF_YEAR);

		Calendar calendarTimeNow = Calendar.getInstance();
		int currentYear = calendarTimeNow.get(Calendar.YEAR);
		int currentDay = calendarTimeNow.get(Calendar.DAY_OF_YEAR);


		return (newYear==currentYear && newDay==currentDay);
	}

	/** 毫秒数转换成时间：小时:分钟 AM/PM */
	@SuppressLint("DefaultLocale")
	public static String getTime_hh_mm_ampm(long t) {
		if (t == 0) {
			return "";
		}

		long t2 = toMillSec(t);

		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(t2);

		// Calendar.HOUR runs from 0 to 11, so 12:05 noon prints as "00:05 PM".
		int newHour = calendarTime.get(Calendar.HOUR);
		int newMinute = calendarTime.get(Calendar.MINUTE);
		int newAMPM= calendarTime.get(Calendar.AM_PM);

		String newTime = new String();
		newTime = String.format("%02d:%02d %s", newHour, newMinute, (newAMPM==0?"AM":"PM"));

		return newTime;
	}

	/** 毫秒数转换成时间：当天显示小时 分钟，否则显示日期*/
	@SuppressLint("DefaultLocale")
	public static String getTimeOrDate(long t) {
		if (t <= 0) {
			return "";
		}

        Calendar calendarTime = Calendar.getInstance();
        int nowYear = calendarTime.get(Calendar.YEAR);
        int nowMonth = calendarTime.get(Calendar.MONTH) + 1;
        int nowDay = calendarTime.get(Calendar.DAY_OF_MONTH);

        long t2 = toMillSec(t);
        calendarTime.setTimeInMillis(t2);

        int newYear = calendarTime.get(Calendar.YEAR);
        int newMonth = calendarTime.get(Calendar.MONTH) + 1;
        int newDay = calendarTime.get(Calendar.DAY_OF_MONTH);

        String timeDate="";
        if ((nowYear == newYear) && (nowMonth == newMonth)
				&& (nowDay == newDay)) {
        	// t2 is already thirteen digits, so the toMillSec call inside these helpers leaves it
        	// unchanged.
        	timeDate=getTime_hh_mm_ampm(t2);
        }
        else {
        	timeDate=getDate_month_day_year(t2);
        }

        return timeDate;
	}

	/** 将任意位数的时间戳按位数缩放为13位的毫秒数 */
	public static long toMillSec(long time) {
		// Scales by digit count toward thirteen digits. Example: the 10-digit seconds value
		// 1500000000 gives n = 3 and is multiplied by 1000; a 16-digit value gives n = -3 and is
		// divided by 1000.
		int n = 13 - String.valueOf(time).length();
		if (n > 0) {
			time = (long) ((time) * Math.pow(10, n));
		} else {
			time = (long) ((time) / Math.pow(10, -n));
		}
		return time;
	}

	/**
	 * Maps 1–12 to Chinese numerals; any other value returns "".
	 */
	private static String getMonthString(int month) {
		String ret="";
		switch (month) {
		case 1:
			ret =  "一";
			break;
		case 2:
			ret =  "二";
			break;
		case 3:
			ret =  "三";
			break;
		case 4:
			ret =  "四";
			break;
		case 5:
			ret =  "五";
			break;
		case 6:
			ret =  "六";
			break;
		case 7:
			ret =  "七";
			break;
		case 8:
			ret =  "八";
			break;
		case 9:
			ret =  "九";
			break;
		case 10:
			ret =  "十";
			break;
		case 11:
			ret =  "十一";
			break;
		case 12:
			ret =  "十二";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Full English month name for 1–12; any other value returns "".
	 */
	static public String getMonthStringEnglish(int month) {
		String ret="";
		switch (month) {
			case 1:
				ret =  "January";
				break;
			case 2:
				ret =  "February";
				break;
			case 3:
				ret =  "March";
				break;
			case 4:
				ret =  "April";
				break;
			case 5:
				ret =  "May";
				break;
			case 6:
				ret =  "June";
				break;
			case 7:
				ret =  "July";
				break;
			case 8:
				ret =  "August";
				break;
			case 9:
				ret =  "September";
				break;
			case 10:
				ret =  "October";
				break;
			case 11:
				ret =  "November";
				break;
			case 12:
				ret =  "December";
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Three-letter English month abbreviation for 1–12; any other value returns "".
	 */
	static public String getMonthStringEnglishShort(int month) {
		String ret="";
		switch (month) {
			case 1:
				ret =  "Jan";
				break;
			case 2:
				ret =  "Feb";
				break;
			case 3:
				ret =  "Mar";
				break;
			case 4:
				ret =  "Apr";
				break;
			case 5:
				ret =  "May";
				break;
			case 6:
				ret =  "Jun";
				break;
			case 7:
				ret =  "Jul";
				break;
			case 8:
				ret =  "Aug";
				break;
			case 9:
				ret =  "Sep";
				break;
			case 10:
				ret =  "Oct";
				break;
			case 11:
				ret =  "Nov";
				break;
			case 12:
				ret =  "Dec";
				break;
			default:
				break;
		}
		return ret;
	}
}
