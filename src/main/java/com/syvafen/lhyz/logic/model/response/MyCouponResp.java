/*
 * Extends CommonResp with the "data" array as a list of CouponItem. The list stays null when the
 * reply carries no "data", so check it before iterating.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.CouponItem;

import java.util.ArrayList;

/**
 * 优惠券列表
 */
public class MyCouponResp extends CommonResp {

	private static final long serialVersionUID = 460344752065054311L;

	/** 优惠券列表 */
	@SerializedName("data")
	private ArrayList<CouponItem> couponItems;

	public ArrayList<CouponItem> getCouponItems() {
		return couponItems;
	}

	public void setCouponItems(ArrayList<CouponItem> couponItems) {
		this.couponItems = couponItems;
	}
}
