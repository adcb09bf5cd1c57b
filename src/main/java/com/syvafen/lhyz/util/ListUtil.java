/*
 * Tells whether a list is null or has no elements.
 */
package com.syvafen.lhyz.util;

import java.util.List;

/**
 * 功能：列表工具</br>
 */
public class ListUtil {

	/**
	 * 列表是否为空：null 或没有元素
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
