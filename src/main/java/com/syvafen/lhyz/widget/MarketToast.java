/*
 * Static helpers for showing a toast from a string or from a string resource id. The overloads
 * without a duration pass LENGTH_THREE, and every call ends in a Toast created with
 * Toast.LENGTH_SHORT.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class MarketToast {
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	public static final int LENGTH_THREE = 3000;

	public static void showToast(Context context, int strID) {
		// getString throws if strID is not a valid string resource.
		showToast(context, context.getString(strID), LENGTH_THREE);
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, LENGTH_THREE);
	}

	public static void showToast(Context context, int strID, final int howlong) {
		showToast(context, context.getString(strID), howlong);
	}

	public static void showToast(Context context, String message,
			final int howlong) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

}
