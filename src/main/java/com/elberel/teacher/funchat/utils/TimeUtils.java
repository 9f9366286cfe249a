/*
 * Converts timestamps and durations into display strings: clock times, "how long ago" texts,
 * hour/minute/second labels and calendar fields. Most methods build a fresh SimpleDateFormat or
 * Calendar on each call and keep no state between calls. Inputs differ in unit: some methods take
 * seconds and multiply by 1000, some take milliseconds, and the clock-time formatters guess the
 * unit through correntTime. Relative texts come from the application's string resources, so
 * FunChatTeacherApplication must already be initialised when they are called.
 */
package com.elberel.teacher.funchat.utils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	private static final String TAG = "TimeUtils";
	
	/**
	 * Accepts seconds or milliseconds, normalised by correntTime, and prints a 12-hour clock in
	 * GMT+8; isAm adds the AM/PM marker, which is otherwise left out.
	 */
	public static String fomatTimeEN(long time, boolean isAm){
		long millis = correntTime(time);
		Date date = new Date(millis);
		SimpleDateFormat sdf;
		if(isAm)
			sdf = new SimpleDateFormat("hh:mm a");
		else
			sdf = new SimpleDateFormat("hh:mm");
		
		// Fixing the zone makes the result the same whatever zone the device is set to.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(date);
	}
	
	/**
	 * Same input handling as fomatTimeEN, but "HH" gives a 24-hour clock, so 13:05 stays "13:05".
	 */
	public static String fomatTimeEN_24(long time){
		long millis = correntTime(time);
		Date date = new Date(millis);
		SimpleDateFormat sdf;
	
		sdf = new SimpleDateFormat("HH:mm");
		
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(date);
	}
	
	/**
	 * 由于部分接口返回值为秒,当出现秒时,自动转换为 毫秒来计算时间
	 * @param timeMillis
	 * @return
	 */
	private static long correntTime(long timeMillis){
		// Values strictly between 1e8 and 9999999999 are treated as seconds, e.g. 1500000000
		// becomes 1500000000000; the product is always at least 1e11, so the recursion stops after
		// one step. Values at or below 1e8 pass through unchanged as milliseconds.
		if(timeMillis>100000000 && timeMillis<9999999999L){
			return correntTime(timeMillis*1000);
		}else{
			return timeMillis;
		}
	}
	
	/**
	 * 获取秒转换成小时,和分钟
	 * @param time
	 * @return
	 */
	public static String getShowHourMinute(long time){
		long second=time;
		
		// Input is in seconds. For 3725, hour = 1, and minute = 62 - 60 = 2, giving
		// "1Hours2minutes".
		long hour = second/3600;
		
		long minute = second/60-hour*60;
		
		AppLog.d(TAG, "getShowHourMinute,hour:"+hour+",minute:"+minute);
		StringBuilder sb = new StringBuilder();
		// Zero parts are left out, so 0 seconds or anything under a minute returns an empty
		// string.
		if(hour>0)
			sb.append(hour+"Hours");
		if(minute>0)
			sb.append(minute+"minutes");
		
		return sb.toString();
	}
	
	/**
	 * 获取秒转换成小时,分钟和秒
	 * @param time
	 * @return
	 */
	public static String getShowHourMinuteSecond(long time){
		long second=time;
		
		long hour = second/3600;
		
		long minute = second/60-hour*60;
		
		// Seconds left over after whole minutes: for 3725 this is 3725 - 62*60 = 5, giving
		// "1Hours2Minutes5Seconds".
		long second_ = second-second/60*60;
		
		AppLog.d(TAG, "getShowHourMinuteSecond,hour:"+hour+",minute:"+minute+",second:"+second_);
		StringBuilder sb = new StringBuilder();
		if(hour>0)
			sb.append(hour+"Hours");
		if(minute>0)
			sb.append(minute+"Minutes");
		if(second_>0)
			sb.append(second_+"Seconds");
		
		return sb.toString();
	}
	
	
	/**
	 * 多久以前（时间格式为yyyy/MM/dd HH:mm:ss)
	 * String dateStr = "2012/08/24 12:26:24"; 
	 */
	public static String timeAgo(String dateStr){
		Date strtodate;
		try {
			// Parsed in the device's default zone; text that does not match the pattern returns ""
			// rather than throwing.
			strtodate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}  

		return getTime(strtodate);
	}
	/**
	 * Takes milliseconds directly; unlike the formatters, it does not run correntTime on the
	 * value.
	 */
	public static String timeAgo(long time){
		return getTime(new Date(time));
	}
	
	/**
	 * 获取 时间
	 * @param date
	 * @return
	 */
	private static String getTime(Date date) {
		Date curData = new Date();
		long time = date.getTime();
		long curTime = curData.getTime();
		
		// Positive for past dates. A future date gives a negative difference, which falls into the
		// "just now" branch.
		long timeDiffer = (curTime-time)/1000;
		long minute = Math.abs(timeDiffer/60);
		long hour = Math.abs(minute/60);
		long day = Math.abs(hour/24);
		
		
		String result = "";
		// Bands, checked in order: up to 15 s, under 60 s (count of seconds), under 2 min, under
		// 60 min, under 120 min, under 24 h, under 48 h, under 30 days, then a plain yyyy-MM-dd
		// date. For example, 5400 s gives minute = 90, which lands in the onehourPre band.
		if(timeDiffer<=15)
			result = FunChatTeacherApplication.getInstance().getString(R.string.justnow);
		else if(timeDiffer<60)
			result= timeDiffer+FunChatTeacherApplication.getInstance().getString(R.string.sourceLater);
		else if(timeDiffer<60*2)
			result=FunChatTeacherApplication.getInstance().getString(R.string.oneMinueLater);
		else if(minute<60)
			result=minute+FunChatTeacherApplication.getInstance().getString(R.string.minueFront);
		else if(minute<120)
			result=FunChatTeacherApplication.getInstance().getString(R.string.onehourPre);
		else if(hour<24)
			result=hour+FunChatTeacherApplication.getInstance().getString(R.string.hourFront);
		else if(hour<48)
			result=FunChatTeacherApplication.getInstance().getString(R.string.oneDayFront);
		else if(day<30)
			result=day+FunChatTeacherApplication.getInstance().getString(R.string.dayFront);
		else  
		 result = new SimpleDateFormat("yyyy-MM-dd").format(date); 
		return result;
	}

	/**
	 * 获取 时间
	 * 
	 * format :HH:mm:ss
	 * 
	 * "yyyy-MM-dd HH:mm:ss"; "yyyy-MM-dd HH:mm"; "HH:mm"; "MM-dd"; "yy-MM-dd";
	 * @param time
	 * @param format
	 * @return
	 */
	public static String getTime(String time, String format){
		if(time!=null && time.length()>0){	
			long t = 0;
			try {
				// If parsing fails, t stays 0 and the epoch instant is formatted instead of
				// returning "".
				t = Long.parseLong(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SimpleDateFormat sdf  = new SimpleDateFormat(format);
			
			// The string holds seconds; the value is scaled to milliseconds and formatted in the
			// default zone.
			long date = t*1000;
			
			return sdf.format(date);
		}else
			return "";
	}
	
	public static String getTime(long time, String format){
		SimpleDateFormat sdf  = new SimpleDateFormat(format);
		
		// time is in seconds, as in the string overload.
		long date = time*1000;
		
		return sdf.format(date);
	}
	
	/**
	 * 多久以前按时间显示 (时间格式为时间戳时间格式，单位为秒)
	 * @param dateStr
	 * @param format1
	 * @param format2
	 * @return
	 */
	public static String timeAgo(long dateStr, String format1, String format2){
		long curTime = System.currentTimeMillis();
		long todayTime = dateStr*1000;
		// The difference is made absolute below, so past and future times are treated alike.
		long differ = curTime-todayTime;
		
		differ = Math.abs(differ);
		long minute = differ/1000/60;
		long hour = Math.abs(minute/60);
		
		// Times 24 hours or more away use format2, nearer ones use format1; e.g. 25 hours ago
		// gives hour = 25, so format2.
		if(hour>=24){
			SimpleDateFormat df = new SimpleDateFormat(format2);
			return df.format(todayTime);
		}else{
			SimpleDateFormat df = new SimpleDateFormat(format1);
			return df.format(todayTime);
		}
	}
	
	/**
	 * 当时间为同一年时，显示freeFormat；不同时，显示yearFormat
	 * @param time
	 * @param freeFormat
	 * @param yearFormat
	 * @return
	 */
	public static String getTime(long time,String freeFormat, String yearFormat){
		Calendar cal = Calendar.getInstance();
		
		cal.clear();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Both years are read in the device's default zone, so a time near New Year can fall in
		// different years in other zones.
		long year_ = cal.get(Calendar.YEAR);
		
		cal.clear();
		// time is in seconds.
		long date = time*1000;
		cal.setTimeInMillis(date);
		
		long year__ = cal.get(Calendar.YEAR);
		
		AppLog.d(TAG, "getTime,theYear:"+year__+",curYear:"+year_);
		
		if(year__==year_){
			SimpleDateFormat df = new SimpleDateFormat(freeFormat);
			 
			return df.format(date);
		}else{
			SimpleDateFormat df = new SimpleDateFormat(yearFormat);
			return df.format(date);
		}
	}
	
	/**
	 * Takes milliseconds and compares day-of-year only when both instants fall in the same
	 * calendar year, so 31 Dec against 1 Jan goes to the "yy-MM-dd HH:mm" branch. A future day
	 * gives a negative delta and falls to "MM-dd HH:mm".
	 */
	public static String formartDateTime(long time) {
		
		Calendar currentCalendar = Calendar.getInstance();
		long currentDay = currentCalendar.get(currentCalendar.DAY_OF_YEAR);
		long currentYear = currentCalendar.get(currentCalendar.YEAR);
	    currentCalendar.setTimeInMillis(time);
	    long publishDay = currentCalendar.get(currentCalendar.DAY_OF_YEAR);
	    long publishYear = currentCalendar.get(currentCalendar.YEAR);
	    SimpleDateFormat df = new SimpleDateFormat ();
	    if(currentYear == publishYear){
	    	long delta = currentDay - publishDay;
	    	if(delta == 0){
	    		df.applyPattern ( "HH:mm" );
	    	}else if(delta == 1){
	    		// The resource text itself becomes the SimpleDateFormat pattern, so its letters
	    		// are read as pattern symbols.
	    		df.applyPattern ( FunChatTeacherApplication.getInstance().getString(R.string.Yesterday) );
	    	}else if(delta == 2){
	    		df.applyPattern ( FunChatTeacherApplication.getInstance().getString(R.string.anteayer) );
	    	}else{
	        	df.applyPattern ( "MM-dd HH:mm" );
	    	}
	    }else{
	    	df.applyPattern ( "yy-MM-dd HH:mm" );
	    }
	    Date date = new Date(time);
	    return df.format ( date );
	 }
	

	/**
	 * 获取毫秒数的 小时分钟秒，用 ： 隔开显示
	 * @param millis
	 * @return
	 */
	public static String getHHMMSS(long millis){
		// Anything over 24 hours yields "00:00:00"; exactly 24 hours passes and prints "24:00:00".
		if(millis>24*60*60*1000)
			return "00:00:00";
		
		
		// For 3725000 ms: 1 hour, remainder 125000, giving 2 minutes and remainder 5000, giving 5
		// seconds, so "01:02:05". Milliseconds below a whole second are dropped.
		long houser = millis/(60*60*1000);
		long r1 = millis%(60*60*1000);
		
		if(r1==0){
			return formatTime(houser)+":00:00";
		}
		
		long minute = r1/(60*1000);
		long r2 = r1%(60*1000);
		
		if(r2==0){
			return formatTime(houser)+":"+formatTime(minute)+":00";
		}
		
		long second = r2/1000;
		
		
		String hFormat = formatTime(houser);
		String mFormat = formatTime(minute);
		String sFormat = formatTime(second);
		
		return hFormat+":"+mFormat+":"+sFormat;
	}
	
	/**
	 * Pads 0–9 to two digits; values of 10 and above are printed as they are.
	 */
	private static String formatTime(long time){
		if(time>9){
			return ""+time;
		}else{
			return "0"+time;
		}
	}
	
	/**
	 * 获取毫秒数的  分钟秒，用 ： 隔开显示
	 * @param millis
	 * @return
	 */
	public static String getMMSS(long millis){
		// Like getHHMMSS, but the hour part is shown only when it is non-zero: 125000 gives
		// "02:05" and 3600000 gives "01:00:00".
		if(millis>24*60*60*1000)
			return "00:00";
		
		String result;
		
		long houser = millis/(60*60*1000);
		long r1 = millis%(60*60*1000);
		
		if(r1==0){
			if(houser>0)
				result = formatTime(houser)+":00:00";
			else
				result = "00:00";
			return result;
		}
		
		long minute = r1/(60*1000);
		long r2 = r1%(60*1000);
		
		if(r2==0){
			if(houser>0)
				result = formatTime(houser)+":"+formatTime(minute)+":00";
			else
				result = formatTime(minute)+":00";
			return result;
		}
		
		long second = r2/1000;
		
		String hFormat = formatTime(houser);
		String mFormat = formatTime(minute);
		String sFormat = formatTime(second);
		
		if(houser>0)
			result = hFormat+":"+mFormat+":"+sFormat;
		else
			result = mFormat+":"+sFormat;
		return result;
	}
	

	/**
	 * 根据传入时间进行获取具体时间
	 * @param time
	 *           传入的时间,秒数
	 * @param field
	 *             取值方式：0：直接获取当前日期（天）
	 *                                   1： 获取当前星期（1-7，1代表星期日）
	 *                                   2：获取当前月（0-11）
	 * @return
	 */
	public static int getDayOrMonth(long time, int field){
		Calendar c = Calendar.getInstance();
		c.clear();
		// time is in seconds.
		time = time*1000;
		c.setTimeInMillis(time);
		// Setting the zone after the instant makes get() recompute the fields for GMT+8, so the
		// day, weekday and month are those of GMT+8, not of the device.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		int result = 0;
		switch(field){
		case 0:
			result = c.get(Calendar.DATE);
			break;
		case 1:
			result = c.get(Calendar.DAY_OF_WEEK);
			break;
		case 2:
			result = c.get(Calendar.MONTH);
			break;
		// Any field other than 0, 1 or 2 returns 0. Months are zero-based (0 = January), and for
		// the weekday 1 = Sunday.
		default:
			break;
		}
		return result;
	}
}
