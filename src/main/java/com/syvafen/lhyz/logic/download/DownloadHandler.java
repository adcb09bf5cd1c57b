/*
 * A shared Handler that passes DownloadItem updates from download threads to DownloadObservable's
 * observers on its looper's thread. Asking for another looper replaces the shared instance, and
 * messages with no object are dropped.
 */
package com.syvafen.lhyz.logic.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 下载消息处理：下载线程把变化的 DownloadItem 发到这里，再在 Handler 所在线程通知 DownloadObservable 的观察者
 */
public class DownloadHandler extends Handler {

	private static DownloadHandler instance = null;

	private DownloadHandler(Looper looper) {
		super(looper);
	}

	/**
	 * 取得运行在 looper 上的实例（looper 变化时重新创建）
	 */
	public static synchronized DownloadHandler getInstance(Looper looper) {
		if (instance == null || instance.getLooper() != looper) {
			instance = new DownloadHandler(looper);
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			DownloadObservable.getInstance().notifyObservers(msg.obj);
		}
	}
}
