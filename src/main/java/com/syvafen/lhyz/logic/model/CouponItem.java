/*
 * Gson model of a user's coupon: shop name, coupon name, type, value, minimum spend, number,
 * expiry and status. All fields are Strings, so type and status codes are compared as text, such
 * as "1" rather than 1.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 优惠券项
 */
public class CouponItem implements Serializable {

	private static final long serialVersionUID = 4132090496754331361L;

	/** 商家名称 */
	@SerializedName("fullname")
	private String fullname;

	/** 优惠券名称 */
	@SerializedName("name")
	private String name;

	/** 类型：1 折扣，2 代金券，其它 体验券 */
	@SerializedName("typeid")
	private String typeid;

	/** 折扣或面值 */
	@SerializedName("discount")
	private String discount;

	/** 最低消费金额 */
	@SerializedName("limitmoney")
	private String limitmoney;

	/** 券号 */
	@SerializedName("number")
	private String number;

	/** 有效期至（PHP时间戳） */
	@SerializedName("end_time")
	private String endTime;

	/** 状态：1 已使用，2 已过期 */
	@SerializedName("cpns_status")
	private String cpnsStatus;

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * "1" means a discount, "2" a cash voucher, and any other value an experience coupon. How
	 * getDiscount is read depends on this type.
	 */
	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * Minimum spend as text; it has to be parsed before comparing it with an amount.
	 */
	public String getLimitmoney() {
		return limitmoney;
	}

	public void setLimitmoney(String limitmoney) {
		this.limitmoney = limitmoney;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Raw PHP timestamp string of the expiry.
	 */
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * "1" means used and "2" means expired. No other values are described here.
	 */
	public String getCpnsStatus() {
		return cpnsStatus;
	}

	public void setCpnsStatus(String cpnsStatus) {
		this.cpnsStatus = cpnsStatus;
	}
}
