/*
 * Describes one shop as Gson maps it from list and detail JSON, with getters and setters over
 * private fields plus a few public fields that are read directly. Visit and call counters come in
 * as ints, while distance and coordinates stay strings that the reader must parse. Two public
 * fields hold comment counts, one from the list key and one from the detail key. The only derived
 * value is the key built by getOtherJsonFatherName from the shop id.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家项
 */
public class ShopItem implements Serializable {

	private static final long serialVersionUID = 2193521229160345107L;

	/** 商家ID */
	@SerializedName("id")
	private int shopId;

	/** 商家名称 */
	@SerializedName("name")
	private String name;

	/** 关键词 */
	@SerializedName("keyword")
	public String keyword;

	/** 商家图片 */
	@SerializedName("img")
	private String headImageUrl;

	/** 商家图片集 */
	@SerializedName("imgs")
	private String[] imageUrlArrays;

	/** 地址 */
	@SerializedName("address")
	private String address;

	/** 电话 */
	@SerializedName("phone")
	private String phone;

	/** 更多联系电话 */
	@SerializedName("moreway")
	public ArrayList<ShopPhoneItem> morewayList;

	/** 商家介绍（html） */
	@SerializedName("content")
	private String content;

	/** 距离（米） */
	@SerializedName("distance")
	private String distance;

	/** 纬度 */
	@SerializedName("latitude")
	private String latitude;

	/** 经度 */
	@SerializedName("longitude")
	private String longitude;

	/** 星级 */
	@SerializedName("level")
	private float level;

	/** 认证：0 未认证 */
	@SerializedName("auth")
	private int auth;

	/** 是否有优惠券：1 有 */
	@SerializedName("has_coupons")
	private int isHasCoupons;

	/** 浏览数 */
	@SerializedName("viewnum")
	private int vistorCounts;

	/** 拨打电话次数 */
	@SerializedName("phonenum")
	private int phoneCounts;

	/** 评论数（列表） */
	@SerializedName("comnum")
	public int comnum;

	/** 评论数（详情） */
	@SerializedName("commentcount")
	public int commentcount;

	/**
	 * The id arrives as a JSON number. A missing "id" leaves it 0, and that 0 also feeds the key
	 * built by getOtherJsonFatherName.
	 */
	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	/**
	 * Returns the array Gson built for "imgs" itself, not a copy, so changes a caller makes show
	 * up in this item. It is null when the key is absent.
	 */
	public String[] getImageUrlArrays() {
		return imageUrlArrays;
	}

	public void setImageUrlArrays(String[] imageUrlArrays) {
		this.imageUrlArrays = imageUrlArrays;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Distance is kept as the server's string, so any arithmetic or sorting on it needs a parse
	 * that can fail on an empty or non-numeric value.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public float getLevel() {
		return level;
	}

	public void setLevel(float level) {
		this.level = level;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	/**
	 * Only the value 1 is documented as meaning coupons exist, so test for equality with 1 rather
	 * than for non-zero.
	 */
	public int getIsHasCoupons() {
		return isHasCoupons;
	}

	public void setIsHasCoupons(int isHasCoupons) {
		this.isHasCoupons = isHasCoupons;
	}

	public int getVistorCounts() {
		return vistorCounts;
	}

	public void setVistorCounts(int vistorCounts) {
		this.vistorCounts = vistorCounts;
	}

	public int getPhoneCounts() {
		return phoneCounts;
	}

	public void setPhoneCounts(int phoneCounts) {
		this.phoneCounts = phoneCounts;
	}

	/**
	 * other 对象中浏览、评论、电话计数所在的键名，即 "business" + id
	 */
	public String getOtherJsonFatherName() {
		// For shopId 42 this returns "business42"; when no id was mapped it returns "business0".
		return "business" + shopId;
	}
}
