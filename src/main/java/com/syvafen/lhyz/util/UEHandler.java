/*
 * Logs any uncaught exception with the thread name and full stack trace, then passes it on to the
 * handler that was the process default when this one was built.
 */
package com.syvafen.lhyz.util;

import android.util.Log;

/**
 * 功能：未捕获异常处理</br>
 * 记录崩溃日志，再交给原来的默认处理器
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "===UEHandler===";

	/**
	 * 安装前的默认处理器
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	public UEHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 重复安装时接到最初的默认处理器上，不层层嵌套
		if (defaultHandler instanceof UEHandler) {
			defaultHandler = ((UEHandler) defaultHandler).defaultHandler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogX.getInstance().e(TAG, "thread " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// When no earlier default existed, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
