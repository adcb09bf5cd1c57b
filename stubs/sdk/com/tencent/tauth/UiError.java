package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError: an error of a QQ sign-in, given to IUiListener.onError. The
 * stand-in sign-in never fails, so nothing makes one.
 */
public class UiError {
	public String errorDetail;
}
