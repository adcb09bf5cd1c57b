package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's PushManager: no push server is reached. startWork binds the
 * app and keeps the bind record in the preference file "baidu_push_bind" (keys "appid",
 * "channel_id", "user_id", all digit strings, plus "push_on" and "lbs_on"); stopWork and unbind
 * clear it. deliverMessage stands for the push server sending a message: while push is on, it goes as
 * a broadcast to the app's own PushMessageReceiver.
 */
public class PushManager {

	private static final String BIND_PREFERENCE = "baidu_push_bind";

	private static SharedPreferences getRecord(Context context) {
		return context.getSharedPreferences(BIND_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * 开启推送：记录推送已开启，并写入绑定结果（同一 api key 再次开启时沿用已有的绑定）
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences record = getRecord(context);
		String appId = String.valueOf(Math.abs((long) String.valueOf(apiKey).hashCode()));
		SharedPreferences.Editor editor = record.edit();
		if (!appId.equals(record.getString("appid", null)) || record.getString("user_id", null) == null) {
			Random random = new Random();
			editor.putString("appid", appId);
			editor.putString("channel_id", String.valueOf(Math.abs(random.nextLong() % 10000000000000000L)));
			editor.putString("user_id", appId + Math.abs(random.nextInt()));
		}
		editor.putBoolean("push_on", true);
		editor.commit();
	}

	/**
	 * 开启基于位置的推送
	 */
	public static void enableLbs(Context context) {
		getRecord(context).edit().putBoolean("lbs_on", true).commit();
	}

	public static void stopWork(Context context) {
		getRecord(context).edit().clear().commit();
	}

	public static void unbind(Context context) {
		getRecord(context).edit().clear().commit();
	}

	/**
	 * 推送一条消息（推送已开启时）：以广播发给本应用在清单中登记的推送接收器
	 */
	public static void deliverMessage(Context context, String title, String message) {
		if (!getRecord(context).getBoolean("push_on", false)) {
			return;
		}
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
