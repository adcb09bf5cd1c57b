package com.syvafen.lhyz.logic.download;

/**
 * 下载状态观察者：下载项（DownloadItem）状态或进度变化时在主线程回调
 */
public interface DownloadObserver {

	/**
	 * @param arg 发生变化的 DownloadItem
	 */
	public void update(Object arg);
}
