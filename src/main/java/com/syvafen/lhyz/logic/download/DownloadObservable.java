/*
 * A process-wide list of download observers. Adding and removing are synchronized, and notifying
 * takes a snapshot under the lock, then calls the observers outside it.
 */
package com.syvafen.lhyz.logic.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载状态被观察者：DownloadHandler 收到下载项变化后通知所有观察者
 */
public class DownloadObservable {

	private static DownloadObservable instance = null;

	private final List<DownloadObserver> observers = new ArrayList<DownloadObserver>();

	private DownloadObservable() {
	}

	public static synchronized DownloadObservable getInstance() {
		if (instance == null) {
			instance = new DownloadObservable();
		}
		return instance;
	}

	/**
	 * 添加观察者（已添加的不重复添加）
	 */
	public synchronized void addObserver(DownloadObserver observer) {
		// Null observers, and ones already present by equals, are ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * 移除观察者
	 */
	public synchronized void deleteObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 通知所有观察者
	 */
	void notifyObservers(Object arg) {
		List<DownloadObserver> copy;
		synchronized (this) {
			// The copy lets update add or remove observers without breaking the loop.
			copy = new ArrayList<DownloadObserver>(observers);
		}
		for (DownloadObserver observer : copy) {
			observer.update(arg);
		}
	}
}
