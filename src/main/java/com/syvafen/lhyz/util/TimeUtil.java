/*
 * Turns server time strings into display text. The input can be seconds since the epoch or a short
 * date, and when neither reading works the input comes back unchanged.
 */
package com.syvafen.lhyz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：时间格式化</br>
 * 接口返回的时间是 PHP 时间戳（秒）
 */
public class TimeUtil {

	/**
	 * PHP 时间戳（秒）转为 "yyyy-MM-dd HH:mm"；不是数字时原样返回
	 */
	public static String formatPHPTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return "";
		}
		try {
			long seconds = Long.parseLong(time.trim());
			// Seconds are multiplied by 1000 because Date takes milliseconds, and the result is
			// shown in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 日期转为 "yyyy-MM-dd"：可以是 PHP 时间戳（秒），也可以是 "2014-5-1" 这样的日期；都不是时原样返回
	 */
	public static String formatTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return "";
		}
		String value = time.trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return out.format(new Date(Long.parseLong(value) * 1000));
		} catch (NumberFormatException e) {
			// 不是时间戳
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
			// Strict parsing rejects values such as 2014-13-40 instead of rolling them into a
			// later month.
			in.setLenient(false);
			return out.format(in.parse(value));
		} catch (ParseException e) {
			return time;
		}
	}
}
