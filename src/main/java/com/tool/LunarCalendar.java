/*
 * Converts a Gregorian date to a lunar month and day by counting days forward from the first lunar
 * new year in the table. It also looks up fixed solar and lunar festivals and tests whether a
 * solar term begins that day. set does all the work and stores the results in fields, which the
 * getters then format, so an instance holds one date at a time and must be set before its getters
 * mean anything.
 */
package com.tool;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：公历日期对应的农历月日、节日和二十四节气(1900-2100)。
 */
public class LunarCalendar {
	/**
	 * 每个农历年一项(1900起)：第 15 到第 4 位依次为正月到腊月，1 为大月(30天)；
	 * 低 4 位为闰月月份(0 无闰月)；第 16 位为 1 时闰月是大月。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8,0x04ae0,0x0a570,0x054d5,0x0d260,0x0d950,0x16554,0x056a0,0x09ad0,0x055d2,
		0x04ae0,0x0a5b6,0x0a4d0,0x0d250,0x1d255,0x0b540,0x0d6a0,0x18da3,0x095b0,0x14977,
		0x04970,0x0a4b0,0x1b0b6,0x06a50,0x06d40,0x1ab54,0x02b60,0x09570,0x052f2,0x04970,
		0x06566,0x0d4a0,0x0ea50,0x16a95,0x05ad0,0x02b60,0x186e3,0x092e0,0x1c8d7,0x0c950,
		0x0d4a0,0x1d8a6,0x0b550,0x056a0,0x1a5b4,0x025d0,0x092d0,0x0d2b2,0x0a950,0x0b557,
		0x06ca0,0x0b550,0x15355,0x04db0,0x025b0,0x18573,0x052b0,0x0a9a8,0x0e950,0x06aa0,
		0x0aea6,0x0ab50,0x04b60,0x0aae4,0x0a570,0x05260,0x0f263,0x0d950,0x05b57,0x056a0,
		0x096d0,0x04dd5,0x04ad0,0x0a4d0,0x0d4d4,0x0d250,0x0d558,0x0b540,0x0b6a0,0x195a6,
		0x095b0,0x049b0,0x0a974,0x0a4b0,0x0b27a,0x06a50,0x06d40,0x1ad47,0x0ab60,0x09570,
		0x04af5,0x04970,0x064b0,0x074a3,0x0ea50,0x06b58,0x05ac0,0x0ab60,0x096e5,0x092e0,
		0x0c960,0x0d954,0x0d4a0,0x0da50,0x07552,0x056a0,0x0abb7,0x025d0,0x092d0,0x0cab5,
		0x0a950,0x0b4a0,0x0bca4,0x0ad50,0x055d9,0x04ba0,0x0a5b0,0x15176,0x05270,0x0a930,
		0x07954,0x06aa0,0x0ad50,0x05b52,0x04b60,0x0a6e6,0x0a4f0,0x05260,0x0ea65,0x0d520,
		0x0daa0,0x076a3,0x096d0,0x04afb,0x04ad0,0x0a4d0,0x1d0b6,0x0d250,0x0d520,0x0dd45,
		0x0b5a0,0x056d0,0x055b2,0x049b0,0x0a577,0x0a4b0,0x0aa50,0x1b255,0x06d20,0x0ada0,
		0x14b63,0x09370,0x049f8,0x04970,0x064b0,0x168a6,0x0ea50,0x06b20,0x1a6c4,0x0aae0,
		0x092e0,0x0d2e3,0x0c960,0x0d557,0x0d4a0,0x0da50,0x05d55,0x056a0,0x0a6d0,0x055d4,
		0x092d0,0x0a9b8,0x0a950,0x0b4a0,0x0b6a6,0x0ad50,0x055a0,0x0aba4,0x0a5b0,0x052b0,
		0x0b273,0x06930,0x07337,0x06aa0,0x0ad50,0x14b55,0x04b60,0x0a570,0x054e4,0x0d160,
		0x0e968,0x0d520,0x0daa0,0x16aa6,0x056d0,0x04ae0,0x0a9d4,0x0a2d0,0x0d150,0x0f252,
		0x0d520
	};
	/** 1900年正月初一(公历1900-01-31)距1970-01-01的天数 */
	private static final long BASE_DAY = -25537;
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/** 太阳黄经 0°、15°…345° 对应的节气 */
	private static final String[] TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露",
			"秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };
	private static final String[][] SOLAR_FESTIVALS = { { "0101", "元旦" }, { "0214", "情人节" }, { "0308", "妇女节" },
			{ "0312", "植树节" }, { "0401", "愚人节" }, { "0501", "劳动节" }, { "0504", "青年节" }, { "0601", "儿童节" },
			{ "0701", "建党节" }, { "0801", "建军节" }, { "0910", "教师节" }, { "1001", "国庆节" }, { "1224", "平安夜" },
			{ "1225", "圣诞节" } };
	private static final String[][] LUNAR_FESTIVALS = { { "0101", "春节" }, { "0115", "元宵节" }, { "0505", "端午节" },
			{ "0707", "七夕" }, { "0715", "中元节" }, { "0815", "中秋节" }, { "0909", "重阳节" }, { "1208", "腊八节" },
			{ "1223", "小年" } };

	public String solarFestival = "";
	public String lunarFestival = "";
	public String solarTerms = "";
	/**
	 * lmonth and lday stay 0 for dates outside the table, and the string getters turn 0 into empty
	 * text.
	 */
	private int lmonth, lday;
	private boolean leap;

	public static LunarCalendar getInstance() {
		return new LunarCalendar();
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		return leapMonth(y) == 0 ? 0 : (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * Month m (1 to 12) is read from bit 16 - m: m = 1 tests 0x8000 and m = 12 tests 0x10.
	 */
	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++)
			sum += monthDays(y, m);
		return sum;
	}

	public void set(Calendar cal) {
		int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH), d = cal.get(Calendar.DAY_OF_MONTH);
		// Rebuilds the day at UTC midnight so the milliseconds are an exact multiple of a day. The
		// division then gives a whole day count, also before 1970 when the value is negative.
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(y, m, d);
		long epochDay = utc.getTimeInMillis() / 86400000L;
		solarFestival = find(SOLAR_FESTIVALS, m + 1, d);
		solarTerms = solarTerm(epochDay);
		lunarFestival = "";
		lmonth = lday = 0;
		// Example: 1900-01-31 gives offset 0, so both loops stop at once with month 1, lday 1 and
		// lunarFestival 春节.
		int offset = (int) (epochDay - BASE_DAY);
		if (offset < 0)
			return;
		int year = 1900;
		// The year bound is tested first, so LUNAR_INFO is never indexed past 2100.
		while (year <= 2100 && offset >= yearDays(year))
			offset -= yearDays(year++);
		if (year > 2100)
			return;
		int month = 1, lp = leapMonth(year);
		boolean isLeap = false;
		// After the ordinary month equal to lp, the same number is visited again as the leap month
		// before moving on. The loop ends because offset is already below this year's total days.
		while (true) {
			int days = isLeap ? leapDays(year) : monthDays(year, month);
			if (offset < days)
				break;
			offset -= days;
			if (!isLeap && month == lp)
				isLeap = true;
			else {
				isLeap = false;
				month++;
			}
		}
		lmonth = month;
		lday = offset + 1;
		leap = isLeap;
		// Festivals are matched only in ordinary months. 除夕 is the last day of the twelfth month,
		// which is 29 or 30 depending on the year.
		if (!leap) {
			lunarFestival = find(LUNAR_FESTIVALS, month, lday);
			if (month == 12 && lday == monthDays(year, 12))
				lunarFestival = "除夕";
		}
	}

	private static String find(String[][] table, int month, int day) {
		// Month and day take two digits each: month 1, day 5 gives "0105".
		String key = String.format("%02d%02d", month, day);
		for (String[] f : table)
			if (f[0].equals(key))
				return f[1];
		return "";
	}

	/** 北京时间这一天内太阳黄经越过 15° 的整数倍时，返回对应节气。 */
	private static String solarTerm(long epochDay) {
		// The two instants are 8 hours before and 16 hours after UTC midnight, which covers one
		// calendar day in UTC+8.
		double start = sunLongitude(2440587.5 + epochDay - 8 / 24.0);
		double end = sunLongitude(2440587.5 + epochDay + 16 / 24.0);
		// Example: start 14.6 and end 15.6 give a = 0 and b = 1, so TERMS[1]. Across 360, start
		// 359.7 and end 0.3 give b = 0, so TERMS[0].
		int a = (int) (start / 15), b = (int) (end / 15);
		return a == b ? "" : TERMS[b % 24];
	}

	/** 太阳视黄经(度)，低精度公式，误差约 0.01°。 */
	private static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double mr = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(mr) + (0.019993 - 0.000101 * t) * Math.sin(2 * mr)
				+ 0.000289 * Math.sin(3 * mr);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		// Java's % keeps the sign of a negative value, so such a result is moved back into 0 to
		// 360.
		double lon = (l0 + c - 0.00569 - 0.00478 * Math.sin(omega)) % 360;
		return lon < 0 ? lon + 360 : lon;
	}

	public int getLday() {
		return lday;
	}

	public String getLunarMonthString() {
		return lmonth == 0 ? "" : (leap ? "闰" : "") + MONTHS[lmonth - 1] + "月";
	}

	/**
	 * Examples: 5 gives 初五, 15 gives 十五, 21 gives 廿一.
	 */
	public String getLunarDayString() {
		if (lday == 0)
			return "";
		if (lday <= 10)
			return "初" + NUMS[lday - 1];
		if (lday < 20)
			return "十" + NUMS[lday - 11];
		if (lday == 20)
			return "二十";
		if (lday < 30)
			return "廿" + NUMS[lday - 21];
		return "三十";
	}
}
