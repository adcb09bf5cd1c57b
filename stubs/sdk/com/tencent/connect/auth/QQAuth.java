package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's QQAuth: the app's QQ session. The stand-in keeps no session (the
 * sign-in through Tencent.login hands its token to the app), so it is never valid.
 */
public class QQAuth {

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}
}
