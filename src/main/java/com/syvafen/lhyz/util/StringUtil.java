/*
 * Trims before measuring, so "  " counts as empty just like null and "".
 */
package com.syvafen.lhyz.util;

/**
 * 功能：字符串工具</br>
 */
public class StringUtil {

	/**
	 * 是否为空：null、空串或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
