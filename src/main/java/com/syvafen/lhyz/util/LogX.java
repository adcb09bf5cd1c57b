/*
 * Wraps android.util.Log in a lazily created singleton that always writes error lines and writes
 * debug lines only while the static infoFlag is true.
 */
package com.syvafen.lhyz.util;

import android.util.Log;

/**
 * 功能：日志工具</br>
 * 错误日志总是输出；调试日志只在 infoFlag 为 true 时输出（system 配置 yshpb_info_log_record==1）
 */
public class LogX {

	/**
	 * 是否输出调试日志
	 */
	public static boolean infoFlag = false;

	private static LogX instance = null;

	private LogX() {
	}

	public static synchronized LogX getInstance() {
		if (instance == null) {
			instance = new LogX();
		}
		return instance;
	}

	/**
	 * 错误日志
	 */
	public void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 调试日志
	 */
	public void d(String tag, String msg) {
		// The flag is read on every call, so changing it takes effect at once.
		if (infoFlag) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
