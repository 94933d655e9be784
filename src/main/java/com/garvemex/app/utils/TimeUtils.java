/*
 * Shared patterns for day-only and day-plus-time text, both in the default locale.
 */
package com.garvemex.app.utils;

import java.text.SimpleDateFormat;

// 日期格式
public class TimeUtils {
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
