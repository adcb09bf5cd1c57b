/*
 * Requests one location fix by pairing an LBSModule with a GpsHandler on the main looper. The same
 * handler also receives a delayed timeout message. Whichever message it handles first is forwarded
 * to the caller's handler as 1 or 0; the module is destroyed then, and later messages are ignored.
 */
package com.syvafen.lhyz.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 功能：获取一次定位</br>
 * 基于 LBSModule：定位成功给 handler 发送 1（位置已写入 GlobalVariable），超时仍未定位发送 0
 */
public class GPSUtil {

	/**
	 * 定位超时时间（毫秒）
	 */
	private static final long GPS_TIMEOUT = 10 * 1000;

	/**
	 * 开始定位，结果只发送一次
	 */
	public static void getGps(Activity activity, Handler handler) {
		GpsHandler gpsHandler = new GpsHandler(handler);
		// The timeout is queued before location starts, so the caller gets an answer even if the
		// module never reports.
		gpsHandler.sendEmptyMessageDelayed(0, GPS_TIMEOUT);
		gpsHandler.module = new LBSModule(activity, gpsHandler);
	}

	/**
	 * 接收 LBSModule 的定位结果（1）或超时（0），转发给调用方后停止定位
	 */
	@SuppressLint("HandlerLeak")
	private static class GpsHandler extends Handler {
		private final Handler target;
		private LBSModule module;
		private boolean done = false;

		GpsHandler(Handler target) {
			// Bound to the main looper, so handleMessage runs on the main thread whatever thread
			// called getGps.
			super(Looper.getMainLooper());
			this.target = target;
		}

		@Override
		public void handleMessage(Message msg) {
			if (done) {
				return;
			}
			done = true;
			// Removes the pending timeout after a fix, or any late message after a timeout.
			removeCallbacksAndMessages(null);
			if (module != null) {
				module.destroy();
			}
			// Any code other than 1 is reported as 0.
			target.sendEmptyMessage(msg.what == 1 ? 1 : 0);
		}
	}
}
