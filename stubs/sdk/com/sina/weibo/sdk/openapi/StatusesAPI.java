package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK's StatusesAPI: update posts a status for the signed-in user. No Weibo
 * server is reached: with a valid token the post is accepted and onComplete receives the new
 * status (id, text, user id) on the main thread; otherwise onWeiboException.
 */
public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** 发一条微博；lat、lon 为位置（可为 null） */
	public void update(String content, String lat, String lon, final RequestListener listener) {
		final WeiboException error;
		final JSONObject status = new JSONObject();
		if (token == null || !token.isSessionValid()) {
			error = new WeiboException("access token is not valid");
		} else {
			error = null;
			try {
				status.put("id", System.currentTimeMillis());
				status.put("text", content);
				status.put("uid", token.getUid());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onWeiboException(error);
				} else {
					listener.onComplete(status.toString());
				}
			}
		});
	}
}
