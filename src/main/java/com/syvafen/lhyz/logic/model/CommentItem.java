/*
 * Gson model of one comment: author id, nickname and avatar, text and time. Replies are held as a
 * list of the same type, so a whole comment tree is parsed in one pass.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论项
 */
public class CommentItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2304374233184049966L;

	/** 评论ID */
	@SerializedName("id")
	private String id;

	/** 评论人ID */
	@SerializedName("uid")
	private String uid;

	/** 评论人昵称 */
	@SerializedName("username")
	private String username;

	/** 评论人头像 */
	@SerializedName("headimg")
	private String imageUrl;

	/** 评论内容 */
	@SerializedName("content")
	private String content;

	/** 评论时间（PHP时间戳） */
	@SerializedName("dateline")
	private String date;

	/** 回复列表 */
	@SerializedName("replies")
	private ArrayList<CommentItem> replyItems;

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the raw PHP timestamp string, which must be converted before display.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Null when the JSON had no "replies" key. Each reply may carry its own replies, so walking
	 * the tree needs recursion and a null check at every level.
	 */
	public ArrayList<CommentItem> getReplyItems() {
		return replyItems;
	}

	public void setReplyItems(ArrayList<CommentItem> replyItems) {
		this.replyItems = replyItems;
	}
}
