/*
 * Saves third-party login credentials into two private preference files, one per provider. Each
 * writer uses commit, so the values are written synchronously before the method returns. The Sina
 * writer stores the uid, the token and the expiry as a long; the QQ writer stores the openid, the
 * token and the expiry string as given.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 功能：第三方登录授权信息的本地保存</br>
 * 保存在 LoginActivity 读取的 "sp_sina"、"sp_qq" 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_SINA = "sp_sina";

	private static final String PREFERENCES_QQ = "sp_qq";

	/**
	 * 保存新浪微博授权信息
	 */
	public static void writeSinaAccessToken(Context context, Oauth2AccessToken token) {
		// A null token returns without writing, leaving any earlier values untouched.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SINA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid_sina", token.getUid());
		editor.putString("access_token_sina", token.getToken());
		// The expiry is stored as a long time value, unlike the QQ expiry string.
		editor.putLong("expires_time", token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 保存QQ授权信息
	 */
	public static void writeQQAccessToken(Context context, String token, String openid, String expires) {
		// Only the context is checked; null QQ values are written as they are.
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_QQ, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid_qq", openid);
		editor.putString("access_token_qq", token);
		editor.putString("expires_in", expires);
		editor.commit();
	}
}
