/*
 * Static helpers for string checks, number and size formatting, and dates. Every date method uses
 * the device's default time zone through Calendar or SimpleDateFormat. The relative-day texts all
 * rest on daysBetween, which compares local midnights, so the time of day never changes the count.
 */
package com.tool;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 文字、日期、数字的小工具。月份参数(month)与 Calendar.MONTH 一样从 0 开始，getMonth 返回 1-12。
 */
public class TextUnit {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static Calendar cal(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * Clears the time fields in the default zone, giving local midnight of the same day.
	 */
	private static long dayStart(long time) {
		Calendar c = cal(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static int daysBetween(long from, long to) {
		// Rounding absorbs days of 23 or 25 hours at daylight-saving changes: a 23-hour gap gives
		// 0.96, which rounds to 1.
		return Math.round((dayStart(to) - dayStart(from)) / (float) DAY);
	}

	private static boolean isCurYear(long time) {
		return getYear(time) == getYear(System.currentTimeMillis());
	}

	public static boolean checkStringGood(String s) {
		// Rejects null, blank strings and the literal text "null".
		return s != null && s.trim().length() > 0 && !s.equals("null");
	}

	public static boolean isInteger(String s) {
		return s != null && s.matches("-?\\d+");
	}

	public static int occurTimes(String s, String sub) {
		int n = 0;
		// Each search resumes after the previous match, so matches never overlap: "aaaa" with "aa"
		// gives 2.
		for (int i = s.indexOf(sub); i >= 0; i = s.indexOf(sub, i + sub.length()))
			n++;
		return n;
	}

	/** 两位小数，小数点为"."，可再用 Float.valueOf 读回。 */
	public static String makeMoney(double num) {
		return String.format(Locale.US, "%.2f", num);
	}

	/**
	 * Example: 1536 gives 1.50KB. Values under 1024 print as whole bytes.
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "MB";
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static int getYear(long time) {
		return cal(time).get(Calendar.YEAR);
	}

	public static int getMonth(long time) {
		return cal(time).get(Calendar.MONTH) + 1;
	}

	public static int getDay(long time) {
		return cal(time).get(Calendar.DAY_OF_MONTH);
	}

	public static String getWeek(long time) {
		return WEEKS[cal(time).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 当天 9:00 的时间，供纪念日提醒使用。 */
	public static long getLongFromDate(long year, long month, long day) {
		return getLongFromDate((int) year, (int) month, (int) day, 9, 0);
	}

	/**
	 * clear() runs first so seconds and milliseconds are zero. month is 0-based.
	 */
	public static long getLongFromDate(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	public static int getTotalDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// Example: year 2024, month 1 gives 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** {该月第一毫秒, 该月最后一毫秒} */
	public static long[] getMonthStartEnd(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		long start = c.getTimeInMillis();
		// Adding a month also rolls December into the next January. Subtracting one then gives the
		// last millisecond of the month.
		c.add(Calendar.MONTH, 1);
		return new long[] { start, c.getTimeInMillis() - 1 };
	}

	public static long[] getYearStartEnd(int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, 0, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.YEAR, 1);
		return new long[] { start, c.getTimeInMillis() - 1 };
	}

	/** 例如 2024年3月 为 202403，用作按月分组的键。 */
	public static Integer getTimeIntegerYYMM(long time) {
		return getYear(time) * 100 + getMonth(time);
	}

	public static String getTimeStrYYMM(long time) {
		return format("yyyy年M月", time);
	}

	public static String getTimeStrYYMMDD(long time) {
		return format("yyyy年MM月dd日", time);
	}

	public static String getTimeStrYYMMDDTwo(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String getTimeStrYYMMDDNoCurYear(long time) {
		return format(isCurYear(time) ? "MM月dd日" : "yyyy年MM月dd日", time);
	}

	public static String getTimeStrYYMMDDWEEKNoCurYear(long time) {
		return getTimeStrYYMMDDNoCurYear(time) + " " + getWeek(time);
	}

	public static String getTimeStrYYMMDDWeek(long time) {
		return getTimeStrYYMMDD(time) + " " + getWeek(time);
	}

	public static String getTimeStrYYMMDDWeekhhmm(long time) {
		return getTimeStrYYMMDDWeek(time) + " " + getTimeStrhhmm(time);
	}

	public static String getTimeStrYYMMDDhhmm(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getTimeStrhhmm(long time) {
		return format("HH:mm", time);
	}

	/** 昨天、今天、明天用文字，其余为日期，当年不写年份。 */
	public static String getTimeStrYYMMDDhhmmToday(long time) {
		// Any other gap falls through the switch to a full date.
		switch (daysBetween(System.currentTimeMillis(), time)) {
		case -1:
			return "昨天 " + getTimeStrhhmm(time);
		case 0:
			return "今天 " + getTimeStrhhmm(time);
		case 1:
			return "明天 " + getTimeStrhhmm(time);
		}
		return format(isCurYear(time) ? "MM月dd日 HH:mm" : "yyyy年MM月dd日 HH:mm", time);
	}

	/** 距今天的天数：已经 N 天 / 还有 N 天 / 就是今天。 */
	public static String getTimeDayGap(long time) {
		int gap = daysBetween(System.currentTimeMillis(), time);
		if (gap == 0)
			return "就是今天";
		// Example: a date three days back gives 已经3天.
		return gap < 0 ? "已经" + (-gap) + "天" : "还有" + gap + "天";
	}

	/** 今年的周年日是否已过。 */
	public static String isPassCurYear(long time) {
		long now = System.currentTimeMillis();
		Calendar c = cal(time);
		// Moves the date into this year. On the default lenient Calendar, 29 February in a common
		// year rolls to 1 March.
		c.set(Calendar.YEAR, getYear(now));
		int gap = daysBetween(now, c.getTimeInMillis());
		if (gap == 0)
			return "今天是周年纪念日";
		return gap < 0 ? "今年的纪念日已过" : "距今年的纪念日还有" + gap + "天";
	}
}
