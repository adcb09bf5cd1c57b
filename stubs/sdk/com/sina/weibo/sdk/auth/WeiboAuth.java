package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's WeiboAuth: the app's sign-in settings (app key, redirect URL,
 * scope). The stand-in SsoHandler signs in without a Weibo server, so none of them is used.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
