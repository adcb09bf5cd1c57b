/*
 * Static helpers for the push setup: a shared userId field, a reader for application meta-data
 * values declared in the manifest, and a reader for the stored user_id preference. Apart from
 * userId, nothing is kept between calls.
 */
package com.syvafen.lhyz.service.baidupush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvafen.lhyz.util.LogX;

/**
 * 百度推送工具
 */
public class BaiduPushUtil {

	private static final String TAG = "===BaiduPushUtil===";

	/**
	 * 推送绑定得到的设备 userId（启动页读取后上传服务器）
	 */
	public static String userId = "";

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，如 "api_key"；不存在时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				// String.valueOf turns non-string meta-data, such as an integer value, into its
				// text form. A missing key gives null rather than the text "null".
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Only logs here; control falls through to the final return of null.
			LogX.getInstance().e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * 读取推送绑定记录中的 userId（推送服务 startWork 绑定后写入偏好文件 "baidu_push_bind" 的 "user_id"）；
	 * 尚未绑定时返回空串
	 */
	public static String getLogText(Context context) {
		SharedPreferences sp = context.getSharedPreferences("baidu_push_bind", Context.MODE_PRIVATE);
		// Reads a private preference file, so only this app's own stored value is seen.
		return sp.getString("user_id", "");
	}
}
