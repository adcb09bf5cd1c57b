/*
 * One second-hand listing as Gson maps it, with every scalar kept as a string, including id,
 * price, type, the publisher flag and the publish time. The cover image and the image array come
 * from the separate keys "img" and "imgs". getFatherJsonName derives a lookup key from the id by
 * plain string concatenation.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 淘（旧物置换）项
 */
public class TaoItem implements Serializable {

	private static final long serialVersionUID = 548583290622919670L;

	/** ID */
	@SerializedName("id")
	private String id;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 内容 */
	@SerializedName("content")
	private String content;

	/** 类型：2 图文 */
	@SerializedName("type")
	private String type;

	/** 封面图片 */
	@SerializedName("img")
	private String imageUrl;

	/** 图片地址 */
	@SerializedName("imgs")
	private String[] images;

	/** 价格 */
	@SerializedName("price")
	private String price;

	/** 地址 */
	@SerializedName("address")
	private String address;

	/** 联系人 */
	@SerializedName("contact")
	private String contact;

	/** 联系电话 */
	@SerializedName("phone")
	private String phone;

	/** 发布人：20 中介，其它 个人 */
	@SerializedName("is_private")
	private String isPrivate;

	/** 发布时间（PHP时间戳） */
	@SerializedName("dateline")
	private String publishTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Type is compared as text, so the documented value is the string "2", not the number.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * This field holds the string form of the code, so a check for an agency poster compares with
	 * "20".
	 */
	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * Still a raw string. Turning it into a Java Date needs parsing and, because PHP timestamps
	 * count seconds, multiplying by 1000 to get milliseconds.
	 */
	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * other 对象中浏览、评论计数所在的键名，即 "taobao" + id
	 */
	public String getFatherJsonName() {
		// For id "7" this returns "taobao7"; with a null id, Java string concatenation yields
		// "taobaonull".
		return "taobao" + id;
	}
}
