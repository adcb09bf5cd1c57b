/*
 * True only for a non-empty path that exists as a file or a directory.
 */
package com.syvafen.lhyz.util;

import java.io.File;

/**
 * 功能：文件工具</br>
 */
public class FileUtil {

	/**
	 * 文件或目录是否存在
	 */
	public static boolean dirIsExist(String path) {
		return !StringUtil.isEmpty(path) && new File(path).exists();
	}
}
