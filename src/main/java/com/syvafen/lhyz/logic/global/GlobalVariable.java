/*
 * Mutable static state shared by the whole process: client version, screen metrics, grid cell
 * size, GPS result, ad carousel flags, the WebView user agent and a key listener for download
 * dialogs. Fields are written and read directly, with no locking.
 */
package com.syvafen.lhyz.logic.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 全局变量
 */
public class GlobalVariable {

	/**
	 * 当前显示的Activity（启动页设置，InitManager 用它测量屏幕）
	 */
	public static Activity currentActivity;

	/**
	 * 客户端版本号、版本名称（InitManager.initClient 填入）
	 */
	public static int versionCode;

	/**
	 * Filled together with versionCode.
	 */
	public static String versionName;

	/**
	 * 屏幕宽度：481 表示尚未测量，InitManager.getDisplay 只在该值下测量一次
	 */
	public static int screenWidth = 481;

	/**
	 * 屏幕高度
	 */
	public static int screenHeight;

	/**
	 * 屏幕密度
	 */
	public static int densityDPI;

	/**
	 * 屏幕尺寸，如 "720*1280"
	 */
	public static String screenSize;

	/**
	 * 两列GridView的单项宽度、高度
	 */
	public static int GRID_VIEW_ITEM_WIDTH;

	/**
	 * Paired with GRID_VIEW_ITEM_WIDTH and stays 0 until it is set.
	 */
	public static int GRID_VIEW_ITEM_HEIGHT;

	/**
	 * 定位得到的地址、经度、纬度（LBSModule 填入）
	 */
	public static String GPS_ADDRESS_DETAILE = "";

	/**
	 * Longitude and latitude default to 0.0 until a location is stored.
	 */
	public static double GPS_LONGITUDE;

	public static double GPS_LATITUDE;

	/**
	 * 广告轮播是否自动滚动
	 */
	public static boolean isViewPagerRun = true;

	/**
	 * 广告轮播是否被按住
	 */
	public static boolean isViewPagerDown = false;

	/**
	 * WebView 的默认 User-Agent
	 */
	public static String uA;

	/**
	 * 下载进度框的按键监听：屏蔽返回键，下载中不能关闭进度框
	 */
	public static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the back key, so the dialog stays open. Other keys return
			// false and are handled normally.
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	};
}
