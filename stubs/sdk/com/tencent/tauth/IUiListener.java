package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: the outcome of a QQ sign-in. onComplete receives an
 * org.json.JSONObject with "openid", "access_token" and "expires_in" (seconds).
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
