/*
 * Gson model of a shop review: reviewer avatar and nickname, a numeric score, text and time.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商家评论项
 */
public class MerchantCommentItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3801788769244897074L;

	/** 评论人头像 */
	@SerializedName("headimg")
	private String headimg;

	/** 评论人昵称 */
	@SerializedName("username")
	private String nickname;

	/** 评分 */
	@SerializedName("score")
	private int score;

	/** 评论内容 */
	@SerializedName("content")
	private String content;

	/** 评论时间（PHP时间戳） */
	@SerializedName("dateline")
	private String dateline;

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * Read from the JSON key "username".
	 */
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * An int, so it stays 0 when "score" is missing.
	 */
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
}
