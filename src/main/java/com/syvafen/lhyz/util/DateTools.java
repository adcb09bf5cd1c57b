/*
 * Formats a Date with the caller's pattern in the Chinese locale, returning "" for null; a new
 * formatter is built on each call.
 */
package com.syvafen.lhyz.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：日期工具</br>
 */
public class DateTools {

	/**
	 * 按格式把日期转为字符串，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String parseDate2Str(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
