package com.syvafen.lhyz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 功能：第三方登录授权信息的本地保存</br>
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_SINA = "sina_access_token";

	private static final String PREFERENCES_QQ = "qq_access_token";

	/**
	 * 保存新浪微博授权信息
	 */
	public static void writeSinaAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SINA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_time", token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 保存QQ授权信息
	 */
	public static void writeQQAccessToken(Context context, String token, String openid, String expires) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_QQ, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", openid);
		editor.putString("access_token", token);
		editor.putString("expires_in", expires);
		editor.commit();
	}
}
