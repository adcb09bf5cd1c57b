/*
 * Pairs filter request values with their labels by index. Each _ID array and its _NAME array must
 * keep the same length and order.
 */
package com.syvafen.lhyz.logic.global;

/**
 * 全局常量
 */
public class GlobalConstant {

	/**
	 * 附近商家、自行车的距离筛选：请求参数值（米，"0" 为不限）与显示名称，两数组一一对应
	 */
	public static final String[] NEAR_SHOP_DISTANCE_ARRAY_ID = { "0", "500", "1000", "2000", "5000" };

	/**
	 * Index 2 pairs the request value "1000" with the label "1千米".
	 */
	public static final String[] NEAR_SHOP_DISTANCE_ARRAY_NAME = { "全部", "500米", "1千米", "2千米", "5千米" };

	/**
	 * 商家认证筛选：请求参数 auth 的值（"-1" 为不限）与显示名称，两数组一一对应
	 */
	public static final String[] NEAR_SHOP_DEFAULT_ARRAY_ID = { "-1", "1", "0" };

	public static final String[] NEAR_SHOP_DEFAULT_ARRAY_NAME = { "全部", "认证商家", "未认证商家" };
}
