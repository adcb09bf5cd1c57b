/*
 * Opens the system installer for a finished download and launches installed apps by package name.
 * Each method returns quietly on bad input, adds FLAG_ACTIVITY_NEW_TASK, and logs any exception
 * from startActivity instead of throwing it.
 */
package com.syvafen.lhyz.logic.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.logic.model.DownloadItem;
import com.syvafen.lhyz.util.FileUtil;
import com.syvafen.lhyz.util.LogX;

import java.io.File;

/**
 * 下载应用的安装与打开
 */
public class DownloadUtil {

	private static final String TAG = "===DownloadUtil===";

	/**
	 * 安装已下载完成的 APK（mp3SavePath）
	 */
	public static void installAPK(DownloadItem item) {
		// Returns without action when the item is null or FileUtil.dirIsExist returns false for
		// mp3SavePath, so no intent is built for a path it rejects.
		if (item == null || !FileUtil.dirIsExist(item.mp3SavePath)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The start goes through the application object, not an Activity, so this flag is needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(item.mp3SavePath)), "application/vnd.android.package-archive");
		try {
			LHYZApplication.getInstance().startActivity(intent);
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
		}
	}

	/**
	 * 打开已安装的应用
	 */
	public static void openApk(String packageName, Context context) {
		if (packageName == null) {
			return;
		}
		// The result is null when the package has no launchable activity; that case returns
		// without action.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
		}
	}
}
