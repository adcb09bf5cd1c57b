/*
 * Gson model of a call-to-join event: title, organiser, images, participant cap and count, publish
 * and start times, HTML body and the friends who joined as FriendItem objects. Counts stay
 * Strings, so they must be parsed before any comparison.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 召集活动项
 */
public class EventItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4341517775124652939L;

	/** 活动ID */
	@SerializedName("id")
	private String id;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 召集人 */
	@SerializedName("fullname")
	private String fullname;

	/** 图片地址 */
	@SerializedName("imgs")
	private String[] images;

	/** 人数限制，0 为不限 */
	@SerializedName("limitnum")
	private String limitnum;

	/** 已参加人数 */
	@SerializedName("total")
	private String total;

	/** 发布时间 */
	@SerializedName("publish_time")
	private String publishTime;

	/** 开始时间 */
	@SerializedName("start_time")
	private String startTime;

	/** 内容（html） */
	@SerializedName("content")
	private String content;

	/** 参加的好友 */
	@SerializedName("friends")
	private ArrayList<FriendItem> friendUserItems;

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

	/**
	 * Organiser name, read from the JSON key "fullname".
	 */
	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	/**
	 * "0" means no cap. Otherwise parse it and compare it with getTotal numerically; with a cap of
	 * "20" and a total of "20", the count has reached the cap.
	 */
	public String getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(String limitnum) {
		this.limitnum = limitnum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * HTML text, meant for a WebView or HTML rendering rather than a plain TextView.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null when the JSON had no "friends" key.
	 */
	public ArrayList<FriendItem> getFriendUserItems() {
		return friendUserItems;
	}

	public void setFriendUserItems(ArrayList<FriendItem> friendUserItems) {
		this.friendUserItems = friendUserItems;
	}
}
