/*
 * Wraps one extra phone number that Gson reads from "phone". ShopItem keeps a list of these in its
 * morewayList field.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商家电话项
 */
public class ShopPhoneItem implements Serializable {

	private static final long serialVersionUID = 3648468487849401939L;

	/** 电话号码 */
	@SerializedName("phone")
	public String phone;
}
