package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken: a Weibo access token with its user id and the
 * time (ms) it expires at.
 */
public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";
	private long expiresTime = 0;

	/** 从授权结果中解析 Token："access_token"、"uid"、"expires_in"（秒） */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.setToken(values.getString("access_token", ""));
			accessToken.setUid(values.getString("uid", ""));
			try {
				accessToken.setExpiresTime(System.currentTimeMillis()
						+ Long.parseLong(values.getString("expires_in", "0")) * 1000);
			} catch (NumberFormatException e) {
				accessToken.setExpiresTime(0);
			}
		}
		return accessToken;
	}

	/** Token 不为空且未过期 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
