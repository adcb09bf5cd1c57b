/*
 * Gson model of a friend: user id, nickname, phone number and avatar URL.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 好友项
 */
public class FriendItem implements Serializable {

	private static final long serialVersionUID = 752017596457285916L;

	/** 用户ID */
	@SerializedName("uid")
	private String uid;

	/** 昵称 */
	@SerializedName("username")
	private String username;

	/** 手机号 */
	@SerializedName("telphone")
	private String telphone;

	/** 头像 */
	@SerializedName("headimg")
	private String headimg;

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

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	/**
	 * Avatar URL from "headimg".
	 */
	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
