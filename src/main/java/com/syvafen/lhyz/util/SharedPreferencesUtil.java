/*
 * Reads and writes string values in the private preference file lhyz_preference.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：偏好设置存取</br>
 * 所有键都存在同一个偏好文件中
 */
public class SharedPreferencesUtil {

	/**
	 * 偏好文件名
	 */
	private static final String PREFERENCE_NAME = "lhyz_preference";

	/**
	 * 读取字符串，不存在时返回 defValue
	 */
	public static String getSharedPreferences(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 保存字符串
	 */
	public static void saveSharedPreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and returns only when done, so a read right after sees the
		// value; its success flag is ignored.
		sp.edit().putString(key, value).commit();
	}
}
