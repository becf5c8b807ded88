/*
 * Turns a timestamp into a short Chinese label relative to the current time.
 */
package com.garrilor.goform.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels for comments, relative to now.
 */
public class DateFormat {

	/**
	 * Labels an epoch time in milliseconds: "刚刚" within a minute, "N分钟前" within an hour,
	 * "N小时前" within a day, then "MM-dd HH:mm" in the current year and "yyyy-MM-dd HH:mm"
	 * before it. A time in the future counts as now.
	 */
	public static String getNowStr(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			// Integer division rounds down, so a difference of 119 seconds gives 1分钟前 and 59
			// minutes 59 seconds gives 59分钟前.
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Only the year is compared, so a time from late last year shows the full date even when
		// it is a few days old.
		String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
