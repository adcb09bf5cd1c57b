package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's Tencent: login signs in at once, without the QQ client, and calls
 * onComplete on the main thread with a token made here (random), the openid of this app's user
 * (made from the app id and the app's package name, so it stays the same) and a lifetime of 90
 * days. shareToQQ accepts the share and calls onComplete on the main thread.
 */
public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** 登录，返回 0 表示已发起 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			values.put("openid", UUID.nameUUIDFromBytes((appId + ":" + activity.getPackageName()).getBytes())
					.toString().replace("-", "").toUpperCase(Locale.US));
			values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
			values.put("expires_in", String.valueOf(90L * 24 * 3600));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
		return 0;
	}

	/** 分享到 QQ：分享被接受，回调 onComplete（"ret" 为 0） */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
	}

	/** 没有打开 QQ 客户端，登录和分享已在 login、shareToQQ 中完成，这里无事可做 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
