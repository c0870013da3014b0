package com.zalvenor.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times of list rows: the local database's time shortened, and times relative to today. */
public class DateUtils {

	private static Date parse(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null", 0);
		}
		String t = s.trim();
		if (t.matches("\\d{9,13}")) {
			long v = Long.parseLong(t);
			return new Date(v < 100000000000L ? v * 1000 : v);
		}
		String pattern = t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : t.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(t);
	}

	/** A stored time as "MM-dd HH:mm"; text that is no time is kept. */
	public static String formatTimestamp(String time) {
		try {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(parse(time));
		} catch (ParseException e) {
			return time == null ? "" : time;
		}
	}

	/** Whether the time is more than 24 hours ago. */
	public static boolean isOutdated(String time) throws ParseException {
		return !DateUtils2.isRecent(time);
	}

	/** "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
	public static String toFriendlyTime(String time) {
		try {
			Date date = parse(time);
			Calendar c = Calendar.getInstance();
			Calendar d = Calendar.getInstance();
			d.setTime(date);
			int days = c.get(Calendar.DAY_OF_YEAR) - d.get(Calendar.DAY_OF_YEAR);
			if (c.get(Calendar.YEAR) == d.get(Calendar.YEAR)) {
				if (days == 0) {
					return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
				}
				if (days == 1) {
					return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
				}
				return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time == null ? "" : time;
		}
	}

	/** Like toFriendlyTime, without the clock time for days before today. */
	public static String toFriendlyShortTime(String time) {
		try {
			Date date = parse(time);
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
			if (day.equals(DateUtils2.today())) {
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time == null ? "" : time;
		}
	}
}
