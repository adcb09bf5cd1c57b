/*
 * Gson model of one user post: author id, nickname and avatar, text, address, image URLs, time and
 * a list of CommentItem. Since comments nest their replies, one post parses into a comment tree of
 * any depth.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态项
 */
public class DynamicItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 481462381205265911L;

	/** 动态ID */
	@SerializedName("id")
	private String id;

	/** 发布人ID */
	@SerializedName("uid")
	private String uid;

	/** 发布人昵称 */
	@SerializedName("username")
	private String username;

	/** 发布人头像 */
	@SerializedName("headimg")
	private String headerUrl;

	/** 内容 */
	@SerializedName("content")
	private String content;

	/** 地址 */
	@SerializedName("address")
	private String address;

	/** 图片地址 */
	@SerializedName("imgs")
	private String[] imageUrl;

	/** 发布时间（PHP时间戳） */
	@SerializedName("dateline")
	private String dateline;

	/** 评论列表 */
	@SerializedName("comments")
	private ArrayList<CommentItem> commentItems;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Avatar URL from the JSON key "headimg".
	 */
	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Null when "imgs" is absent. The order is the order given in the JSON.
	 */
	public String[] getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String[] imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Raw PHP timestamp string.
	 */
	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/**
	 * Null when the JSON had no "comments" key, so check before iterating.
	 */
	public ArrayList<CommentItem> getCommentItems() {
		return commentItems;
	}

	public void setCommentItems(ArrayList<CommentItem> commentItems) {
		this.commentItems = commentItems;
	}
}
