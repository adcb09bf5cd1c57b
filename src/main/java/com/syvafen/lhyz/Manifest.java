/*
 * Holds the permission name string for Baidu location.
 */
package com.syvafen.lhyz;

public final class Manifest {

	public static final class permission {

		/**
		 * 百度定位
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}


}
