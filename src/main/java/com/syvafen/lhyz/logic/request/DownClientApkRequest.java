/*
 * Fetches a new client package. The constructor stores the context, handler, address and version
 * name; connetionProcess then blocks on the network, so it must run off the UI thread. It first
 * checks connectivity through isConnected, then streams the response into a versioned file under
 * the application's download directory, sending progress only when the whole percentage changes.
 * It finishes by posting an Intent that views the saved file as an Android package.
 */
package com.syvafen.lhyz.logic.request;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 下载新版本客户端安装包。在调用线程中同步执行（调用方自己开线程），进度和结果发给 handler：
 * 1001 下载进度（arg1 为百分比），1000 下载完成（obj 为安装该 APK 的 Intent），
 * 500 没有网络，2000 超时，-1 其它错误。
 */
public class DownClientApkRequest {

	private static final String TAG = "===DownClientApkRequest===";

	private static final int UPDATE_PROGRESSBAR = 1001;
	private static final int SUCCESS = 1000;
	private static final int NO_NETWORK = 500;
	private static final int TIMEOUT = 2000;
	private static final int ERROR = -1;

	private Context mContext;
	private Handler handler;
	private String downloadUrl;
	private String versionName;

	public DownClientApkRequest(Context context, Handler handler, String downloadUrl, String versionName) {
		this.mContext = context;
		this.handler = handler;
		this.downloadUrl = downloadUrl;
		this.versionName = versionName;
	}

	/**
	 * 下载安装包到 LHYZApplication.getDownloadSavePath()，文件名含版本号
	 */
	public void connetionProcess() {
		if (!isConnected()) {
			handler.sendEmptyMessage(NO_NETWORK);
			return;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Connecting may wait 10 s and each read 30 s; exceeding either throws
			// SocketTimeoutException, which is reported with the timeout code.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// Content length is -1 when the server sends none. In that case no progress messages
			// are posted, only the final result.
			int total = conn.getContentLength();
			// Version name "2.1" gives lhyz_2.1.apk, so downloading the same version again
			// overwrites the earlier file.
			File apkFile = new File(Util.makeDirs(LHYZApplication.getInstance().getDownloadSavePath()),
					"lhyz_" + versionName + ".apk");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8 * 1024];
				int len;
				long count = 0;
				int lastPercent = -1;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					if (total > 0) {
						// Count is a long, so count * 100 cannot overflow on large files. For
						// 409600 of 1024000 bytes this gives 40.
						int percent = (int) (count * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESSBAR, percent, 0));
						}
					}
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			handler.sendMessage(handler.obtainMessage(SUCCESS, intent));
		} catch (SocketTimeoutException e) {
			LogX.getInstance().e(TAG, e.toString());
			handler.sendEmptyMessage(TIMEOUT);
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
			handler.sendEmptyMessage(ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 是否有网络连接（在下载线程中调用，不弹提示）
	 */
	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
