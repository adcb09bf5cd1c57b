/*
 * Maps image URLs to file paths in a fixed cache directory, and deletes the plain files in a
 * directory. getImagePath names each file with the MD5 hex of the full URL plus the lowercased
 * extension of the URL path. cleanDir removes only files, leaving subdirectories in place.
 */
package com.syvafen.lhyz.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能：本地图片缓存</br>
 * 启动页广告图片存放在缓存目录中，文件名由图片链接的 MD5 加原扩展名组成
 */
public class FileCacheManager {

	/**
	 * 图片缓存目录
	 */
	private static final String IMAGE_CACHE_DIR = "/mnt/sdcard/com.syvafen.lhyz/Cache/";

	/**
	 * 图片链接对应的本地路径（目录不存在时创建）
	 */
	public static String getImagePath(String url) {
		Util.makeDirs(IMAGE_CACHE_DIR);
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot > name.lastIndexOf('/')) {
			ext = name.substring(dot).toLowerCase();
		}
		return IMAGE_CACHE_DIR + md5(url) + ext;
	}

	/**
	 * 删除目录下的所有文件
	 */
	public static void cleanDir(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is missing or is not a directory.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	private static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			// %032x pads to 32 hex digits, so digests with leading zero bytes keep a fixed length.
			return String.format("%032x", new BigInteger(1, bytes));
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the string's hashCode when MD5 or UTF-8 is unavailable.
			return String.valueOf(str.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(str.hashCode());
		}
	}
}
