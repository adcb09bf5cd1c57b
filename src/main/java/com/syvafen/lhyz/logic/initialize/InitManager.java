/*
 * Fills client-wide values at startup: initClient reads the app's version code and name from the
 * package manager, then measures the screen through getDisplay, and both store their results in
 * GlobalVariable's static fields. getDisplay reads display metrics and resources from
 * GlobalVariable.currentActivity, so that activity must be set before initClient runs.
 */
package com.syvafen.lhyz.logic.initialize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.util.LogX;

public final class InitManager implements IInitManager{
	/**
	 * debug
	 */
	private static final String TAG = "===InitManager===";
	/**
	 * 实例
	 */
	private static InitManager instance = null;

	/**
	 * 构造函数
	 */
	private InitManager() {
	}

	/**
	 * get instance
	 * 
	 * @return instance
	 */
	public static InitManager getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new InitManager();
		}
		return instance;
	}

	/**
	 * 初始化客户端
	 * 
	 */
	@Override
	public void initClient(Context context) {
		try{
			// Flags of 0 ask for no extra package data; only the version fields are read.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GlobalVariable.versionCode = pi.versionCode;
			GlobalVariable.versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged, leaving the version fields as they were, and the
			// screen is still measured afterwards.
			LogX.getInstance().e(TAG, e.getMessage());
		}
		// The returned string is discarded; only the GlobalVariable fields it fills matter here.
		getDisplay();
	}

	public String getDisplay() {
		String result = null;
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics are fetched before the check, so currentActivity must be non-null even when the
		// cached size is returned.
		GlobalVariable.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measures only while screenWidth equals 481; any other width is treated as already
		// measured, and the cached screenSize string is returned.
		if (GlobalVariable.screenWidth != 481) {
			result = GlobalVariable.screenSize;
		} else {
			GlobalVariable.screenWidth = dm.widthPixels;
			GlobalVariable.screenHeight = dm.heightPixels;
			GlobalVariable.densityDPI = dm.densityDpi;
			// 判断获取的屏幕是否刚好受反，如果是则将宽度和高度互换。
			if (GlobalVariable.screenWidth > GlobalVariable.screenHeight) {
				// Makes the width the shorter side, e.g. a 1920x1080 landscape reading is stored
				// as width 1080 and height 1920.
				GlobalVariable.screenWidth = dm.heightPixels;
				GlobalVariable.screenHeight = dm.widthPixels;
			}
			// Half of the width left after subtracting the layout-space dimension in pixels, e.g.
			// width 1080 with 40 px gives (1080 - 40) / 2 = 520.
			GlobalVariable.GRID_VIEW_ITEM_WIDTH = (int) ((GlobalVariable.screenWidth - GlobalVariable.currentActivity.getResources()
					.getDimension(R.dimen.category_two_textview_layout_space)) / 2f); // 该值为ListView的GridView分成两块显示时的宽度。
			// Height is 0.836 of the item width, truncated: 520 gives 434.
			GlobalVariable.GRID_VIEW_ITEM_HEIGHT = (int) (GlobalVariable.GRID_VIEW_ITEM_WIDTH * 0.836);
			// Built from the raw metrics rather than the swapped fields, so a landscape reading
			// stays "1920*1080".
			GlobalVariable.screenSize = dm.widthPixels + "*"
					+ dm.heightPixels;// 屏幕尺寸
			result = GlobalVariable.screenSize;
		}
		return result;
	}
}
