/*
 * Receives push messages from the push service. Each one is logged with its title and body, then
 * handed, along with the receiving context, to the singleton BaiduPushMessageProcessManager.
 */
package com.syvafen.lhyz.service.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.syvafen.lhyz.util.LogX;

/**
 * 百度推送消息接收器：收到的每条消息交给 BaiduPushMessageProcessManager，按消息内容打开对应界面
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = "===BaiduPushMessageReceiver===";

	@Override
	public void onMessage(Context context, String title, String message) {
		LogX.getInstance().d(TAG, "push message " + title + " " + message);
		BaiduPushMessageProcessManager.getIntance().setPushJsonObject(context, title, message);
	}
}
