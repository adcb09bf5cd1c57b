/*
 * Gson model of one ad banner: click-through URL, image, title and shop id.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 广告项
 */
public class AdItem implements Serializable {

	private static final long serialVersionUID = 1404930519661565548L;

	/** 广告链接 */
	@SerializedName("url")
	public String adUrl;

	/** 广告图片 */
	@SerializedName("img")
	private String image;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 商家ID */
	@SerializedName("shop_id")
	private int shopId;

	/**
	 * adUrl is also public, so it can be read or written without this accessor.
	 */
	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * shopId is an int, so it stays 0 when "shop_id" is missing from the JSON.
	 */
	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
}
