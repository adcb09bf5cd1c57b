/*
 * Gson model of a points-mall product: ids, name, image, price in points, redemption limits,
 * status, HTML description and tips. limitnum and exnum are ints, while score and status are
 * Strings that need parsing or text comparison.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 积分商城商品项
 */
public class IntegralItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2389451981124018487L;

	/** 商品ID */
	@SerializedName("id")
	private String id;

	/** 资源ID */
	@SerializedName("sid")
	private String sid;

	/** 名称 */
	@SerializedName("name")
	private String name;

	/** 图片 */
	@SerializedName("img")
	private String imageUrl;

	/** 兑换所需积分 */
	@SerializedName("score")
	private String score;

	/** 限兑数量，0 为不限 */
	@SerializedName("limitnum")
	private int limitnum;

	/** 已兑换数量 */
	@SerializedName("exnum")
	private int exnum;

	/** 状态：1、3 进行中，2 已兑完，4 已结束 */
	@SerializedName("status")
	private String status;

	/** 描述（html） */
	@SerializedName("desc")
	private String description;

	/** 使用小贴士 */
	@SerializedName("tips")
	private String tips;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Resource id from "sid", separate from the product id.
	 */
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Points price as text; parse it before checking it against a balance.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * 0 means no limit. Otherwise the remaining amount is limitnum minus exnum, for example 50 −
	 * 48 = 2.
	 */
	public int getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(int limitnum) {
		this.limitnum = limitnum;
	}

	public int getExnum() {
		return exnum;
	}

	public void setExnum(int exnum) {
		this.exnum = exnum;
	}

	/**
	 * "1" and "3" both mean in progress, "2" sold out and "4" ended, compared as strings.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
