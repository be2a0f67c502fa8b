/*
 * Static date helpers that build a new SimpleDateFormat or Calendar on every call, so no formatter
 * or calendar is shared between callers.
 */
package com.p2p.jed.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/** 服务器返回的时间格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getDateStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按服务器格式（yyyy-MM-dd HH:mm:ss）解析时间，无法解析时返回null
	 */
	public static Date getDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DEFAULT_PATTERN).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Calendar carries overflow into the next month, e.g. January 31 plus one day gives February
	 * 1.
	 */
	public static Date addDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * A day past the end of the target month is clamped, e.g. January 31 plus one month gives the
	 * last day of February.
	 */
	public static Date addMonth(Date date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	/**
	 * 距结束时间的剩余时间，如"3天5时20分"
	 */
	public static String getLeftTime(Date endDate) {
		return getLeftTime(endDate.getTime() - System.currentTimeMillis());
	}

	/**
	 * @param leftMillis 剩余的毫秒数，已过期（小于0）按0计
	 * @return 如"3天5时20分"
	 */
	public static String getLeftTime(long leftMillis) {
		// Seconds are dropped; e.g. 3 days 5 h 20 min 30 s is 4640 minutes, which gives 3天5时20分.
		long minutes = Math.max(leftMillis, 0) / (60 * 1000);
		return minutes / (24 * 60) + "天" + minutes / 60 % 24 + "时" + minutes % 60 + "分";
	}
}
