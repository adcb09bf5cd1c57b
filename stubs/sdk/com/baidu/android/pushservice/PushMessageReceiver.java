package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's receiver base class: the app's receiver extends it and is declared in
 * the manifest for ACTION_MESSAGE; PushManager.deliverMessage sends each message to it as a broadcast
 * with the message's title and its content (the JSON the app reads).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static final String EXTRA_TITLE = "title";

	public static final String EXTRA_MESSAGE = "message";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
		}
	}

	/**
	 * 收到一条推送消息：标题和消息内容（JSON）
	 */
	public abstract void onMessage(Context context, String title, String message);
}
