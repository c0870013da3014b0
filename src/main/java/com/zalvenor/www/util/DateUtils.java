/*
 * Converts between Date values and the string and number forms the app uses. Formatting goes
 * through format and now, which build a Locale.CHINA formatter on each call. Every reading of
 * stored or backend times goes through parse, which accepts epoch numbers as well as dated text.
 * Most public one-liners are other names that forward to one of these, so a change in a base
 * method reaches all its aliases. Relative checks measure against the device clock at call time,
 * either as fixed 24-hour spans or as calendar days.
 */
package com.zalvenor.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the app shows and sends them: "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "HH:mm",
 * Unix seconds and milliseconds; times of list rows shortened, and times relative to today.
 */
public class DateUtils {

	/**
	 * One day as a fixed 86,400,000 ms. The 24-hour checks and millisDaysAhead use it, so they
	 * ignore daylight-saving shifts, unlike daysFromNow, which adds calendar days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static String format(String pattern, Date date) {
		// A fresh SimpleDateFormat on each call means no formatter is shared between threads.
		// Locale.CHINA fixes digits and names whatever the device locale is.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static String now(String pattern) {
		return format(pattern, new Date());
	}

	private static String daysFromNow(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(pattern, c.getTime());
	}

	/** A time from the backend or the local database: Unix seconds, milliseconds, or "yyyy-MM-dd[ HH:mm[:ss]]". */
	private static Date parse(String s) throws ParseException {
		// null becomes a ParseException, so every caller's catch handles it like unreadable text.
		if (s == null) {
			throw new ParseException("null", 0);
		}
		String t = s.trim();
		// Nine to thirteen digits count as an epoch number; any other digit string falls through
		// to the date patterns.
		if (t.matches("\\d{9,13}")) {
			long v = Long.parseLong(t);
			// Values under 100,000,000,000 are taken as seconds: "1700000000" becomes
			// 1,700,000,000,000 ms, while a 13-digit millisecond value passes through unchanged.
			return new Date(v < 100000000000L ? v * 1000 : v);
		}
		// The pattern is chosen by length: "2024-03-05 10:20:30" (19) gets seconds, "2024-03-05
		// 10:20" (16) gets minutes, and "2024-03-05" (10) gets the date only. A mismatch throws
		// ParseException to the caller.
		String pattern = t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : t.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(t);
	}

	/**
	 * All four names return the same "yyyy-MM-dd" date from the device clock.
	 */
	public static String today() { return now("yyyy-MM-dd"); }
	public static String todayDate() { return today(); }
	public static String currentDate() { return today(); }
	public static String getCurrentDate() { return today(); }
	/** Today as the date pickers write it, e.g. "2024-3-5". */
	public static String todayShortMonth() { return now("yyyy-M-d"); }
	public static String todayCompact() { return now("yyyyMMdd"); }
	public static String getDateString() { return todayCompact(); }

	public static String nowDateTime() { return now("yyyy-MM-dd HH:mm:ss"); }
	public static String currentTime() { return now("HH:mm"); }
	public static String nowTime() { return currentTime(); }
	public static String getCurrentTime() { return currentTime(); }
	public static String formatNow(String pattern) { return now(pattern); }

	public static Long nowMillis() { return System.currentTimeMillis(); }
	public static Long getTimestamp() { return nowMillis(); }
	public static long getCurrentMillis() { return nowMillis(); }
	public static Long nowSeconds() { return System.currentTimeMillis() / 1000; }
	public static long currentTimeSeconds() { return nowSeconds(); }

	public static String formatDaysAgo(int days, String pattern) { return daysFromNow(-days, pattern); }
	public static String getDateBefore(int days, String pattern) { return formatDaysAgo(days, pattern); }
	public static String dateDaysAgo(int days) { return formatDaysAgo(days, "yyyy-MM-dd"); }
	public static String formatDaysAhead(int days, String pattern) { return daysFromNow(days, pattern); }

	/**
	 * days is widened to long before multiplying, so the product can't overflow int; 2 gives now +
	 * 172,800,000 ms.
	 */
	public static long millisDaysAhead(int days) { return System.currentTimeMillis() + days * DAY; }
	public static long daysLaterMillis(int days) { return millisDaysAhead(days); }
	public static long getDaysLaterMillis(int days) { return millisDaysAhead(days); }

	/** Now plus the given seconds, "yyyy-MM-dd HH:mm:ss" (rows inserted together keep their order). */
	public static String dateTimeAfterSeconds(int seconds) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/** The month n months back, "yyyy-MM". */
	public static String formatMonthsAgo(int months) {
		Calendar c = Calendar.getInstance();
		// Calendar month arithmetic crosses years: going 2 months back from January gives November
		// of the year before.
		c.add(Calendar.MONTH, -months);
		return format("yyyy-MM", c.getTime());
	}

	/** Whether the current month already has more days than the seven-day range. */
	public static boolean includeCurrentMonth() throws ParseException {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 7;
	}

	/** A date given as "yyyy-MM-dd", "yyyy-M-d", "yyyy/MM/dd" or "yyyyMMdd", written "yyyy-MM-dd". */
	public static String fmtDate(String d) {
		if (d == null) {
			return "";
		}
		// "yyyy-M-d" also reads two-digit months and days, so "2024-03-05" and "2024-3-5" both
		// match the first pattern. Non-lenient parsing rejects values such as month 13, so the
		// next pattern is tried.
		String[] patterns = { "yyyy-M-d", "yyyy/M/d", "yyyyMMdd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				f.setLenient(false);
				return format("yyyy-MM-dd", f.parse(d.trim()));
			} catch (ParseException e) {
				// next pattern
			}
		}
		// When no pattern fits, the text comes back unchanged rather than empty.
		return d;
	}

	/** "yyyy-MM-dd HH:mm" as Unix seconds, "" when it can't be read. */
	public static String toTimestamp(String dateTime) {
		try {
			// Any text that parse reads works here, epoch numbers included; "1700000000" comes
			// back as "1700000000".
			return String.valueOf(parse(dateTime).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}

	/** A time from the backend as Unix seconds, 0 when it can't be read. */
	public static long parseDateTimeSeconds(String time) {
		try {
			return parse(time).getTime() / 1000;
		} catch (ParseException e) {
			// 0 is returned for null and for unreadable text alike.
			return 0;
		}
	}

	/** Whether the time lies within the last 24 hours. */
	public static boolean isRecent(String time) throws ParseException {
		// A future time gives a negative difference and so also counts as recent. Parse failures
		// propagate to the caller.
		return System.currentTimeMillis() - parse(time).getTime() < DAY;
	}

	/** Whether the time is more than 24 hours ago. */
	public static boolean isExpired(String time) throws ParseException {
		// A time exactly 24 hours ago, or earlier, counts as expired.
		return !isRecent(time);
	}

	/** Whether time lies less than 24 hours before now (both times as the backend writes them). */
	public static boolean isWithin24Hours(String time, String now) throws ParseException {
		long diff = parse(now).getTime() - parse(time).getTime();
		// Unlike isRecent, a time after now gives a negative diff and returns false.
		return diff >= 0 && diff < DAY;
	}

	/** Whether the clock is between start and end (hour 24 is midnight; the range may pass midnight). */
	public static boolean isInTimeRange(int startHour, int startMinute, int endHour, int endMinute) {
		Calendar c = Calendar.getInstance();
		// Minutes since midnight, 0 to 1439.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int start = (startHour * 60 + startMinute) % (24 * 60);
		int end = (endHour * 60 + endMinute) % (24 * 60);
		// An end written as 24:00 folds to 0 above and is set back to 1440 here. So 8:00 to 24:00
		// gives start 480 and end 1440, not an empty range. An end of 0:00 stays 0.
		if (end == 0 && endHour * 60 + endMinute > 0) end = 24 * 60;
		if (start <= end) {
			// The end is exclusive: at exactly the end minute the check is false.
			return now >= start && now < end;
		}
		// Start after end means the range wraps midnight: 22:00 to 6:00 gives 1320 and 360, so
		// 23:00 (1380) and 5:00 (300) match while 12:00 does not.
		return now >= start || now < end;
	}

	public static boolean isBetween(int startHour, int startMinute, int endHour, int endMinute) {
		return isInTimeRange(startHour, startMinute, endHour, endMinute);
	}

	/** A call duration in seconds, as the number of seconds. */
	public static String formatDuration(int seconds) {
		return String.valueOf(seconds);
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
		return !isRecent(time);
	}

	/** "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
	public static String toFriendlyTime(String time) {
		try {
			Date date = parse(time);
			Calendar c = Calendar.getInstance();
			Calendar d = Calendar.getInstance();
			d.setTime(date);
			// The day difference compares days of the year, so it only means something when the
			// years match, which is checked next. A time on 31 December seen on 1 January falls to
			// the full date, not 昨天.
			int days = c.get(Calendar.DAY_OF_YEAR) - d.get(Calendar.DAY_OF_YEAR);
			if (c.get(Calendar.YEAR) == d.get(Calendar.YEAR)) {
				if (days == 0) {
					return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
				}
				if (days == 1) {
					return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
				}
				// Two or more days back, or a future day this year (a negative difference), shows
				// month and day.
				return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			// Unreadable text is shown as it came, and null shows as empty.
			return time == null ? "" : time;
		}
	}

	/** Like toFriendlyTime, without the clock time for days before today. */
	public static String toFriendlyShortTime(String time) {
		try {
			Date date = parse(time);
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
			// A time on the device's current date shows the clock time. Any other day, even in
			// another year, shows only "MM-dd".
			if (day.equals(today())) {
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time == null ? "" : time;
		}
	}
}
