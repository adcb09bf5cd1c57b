package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's SsoHandler: authorize signs in at once, without the Weibo client,
 * and calls onComplete on the main thread with a token made here (random), the user id of this
 * app's user (made from the app's package name, so it stays the same) and a lifetime of 30 days.
 */
public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		long uid = UUID.nameUUIDFromBytes(("weibo:" + activity.getPackageName()).getBytes())
				.getMostSignificantBits() & 0xFFFFFFFFFFL;
		values.putString("uid", String.valueOf(uid));
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** 没有打开微博客户端，授权已在 authorize 中完成，这里无事可做 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
