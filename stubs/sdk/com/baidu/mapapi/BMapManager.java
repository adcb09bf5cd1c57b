package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager: the map engine that MapView and MKSearch need.
 * The stand-in map draws and searches locally, so there is no engine to start or stop.
 */
public class BMapManager {
	private final Context mContext;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** 供 MKSearch 取得 Geocoder 所需的 Context */
	public Context getContext() {
		return mContext;
	}

	/** 初始化地图引擎：不需要校验 key，总是成功 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
