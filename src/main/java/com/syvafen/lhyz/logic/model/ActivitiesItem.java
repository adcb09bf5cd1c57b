/*
 * Gson model for one activity poster: id, title, images, points, type, start and end times, HTML
 * content and comment count. Every field is a String or String array, so callers parse numbers
 * themselves.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 活动海报项
 */
public class ActivitiesItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1794072673771746641L;

	/** 活动ID */
	@SerializedName("id")
	private String id;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 图片地址 */
	@SerializedName("imgs")
	private String[] images;

	/** 积分 */
	@SerializedName("score")
	private String score;

	/** 类型：1 进行中，2 资讯 */
	@SerializedName("type")
	private String type;

	/** 开始时间 */
	@SerializedName("start_time")
	private String startTime;

	/** 结束时间 */
	@SerializedName("end_time")
	private String endTime;

	/** 内容（html） */
	@SerializedName("content")
	private String content;

	/** 评论数 */
	@SerializedName("comment_count")
	private String commentCount;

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
	 * Returns the stored array itself, so a caller's changes show in this item.
	 */
	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Compared as text, so "1" marks an ongoing activity and "2" marks news, not the ints 1 and 2.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Kept as a String, so it has to be parsed before arithmetic.
	 */
	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * other 对象中参与、关注计数所在的键名，即 "event" + id
	 */
	public String getFatherJsonName() {
		// Concatenates the prefix and id. An id of "12" gives "event12", and a null id gives
		// "eventnull".
		return "event" + id;
	}
}
