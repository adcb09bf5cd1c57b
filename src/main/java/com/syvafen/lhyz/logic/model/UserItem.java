/*
 * Maps one user record through Gson with plain getters and setters, covering account data such as
 * token and password as well as friend relation data; AllFriendResp uses it for each list entry.
 * Flags such as gender, remember-password and login type are strings, while isfriend is an int and
 * tokenUpdateDate a long, so every check must match the field's type. The avatar key maps to a
 * nested ImageItem object.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户
 */
public class UserItem implements Serializable {

	private static final long serialVersionUID = 758265947289674712L;

	/** 用户ID */
	@SerializedName("uid")
	private String uid;

	/** 昵称 */
	@SerializedName("username")
	private String username;

	/** 用户名 */
	@SerializedName("fullname")
	private String fullname;

	/** 性别：1 男 */
	@SerializedName("gender")
	private String gender;

	/** 手机号 */
	@SerializedName("telphone")
	private String telphone;

	/** 密码 */
	@SerializedName("password")
	private String password;

	/** 登录令牌 */
	@SerializedName("token")
	private String token;

	/** 令牌更新时间 */
	@SerializedName("token_update_date")
	private long tokenUpdateDate;

	/** 用户组 */
	@SerializedName("groupid")
	private String groupid;

	/** 认证 */
	@SerializedName("verify")
	private String verify;

	/** 是否记住密码：1 是 */
	@SerializedName("remember_pwd")
	private String rememberPwd;

	/** 登录方式：2 第三方 */
	@SerializedName("login_type")
	private String loginType;

	/** 头像 */
	@SerializedName("avatar")
	private ImageItem imageItem;

	/** 店铺ID */
	@SerializedName("shop_id")
	private String shopId;

	/** 店铺名称 */
	@SerializedName("shop_name")
	private String shopName;

	/** 生日 */
	@SerializedName("birthday")
	private String birthday;

	/** 电子邮箱 */
	@SerializedName("email")
	private String email;

	/** 个人说明 */
	@SerializedName("intro")
	private String intro;

	/** 好友关系：0 非好友，1 好友，2、3 申请中 */
	@SerializedName("isfriend")
	private int isfriend;

	/** 好友申请状态：10 等待验证，20 已同意 */
	@SerializedName("friend_status")
	private String friendStatus;

	/** 被申请人ID */
	@SerializedName("friendid")
	private String friendid;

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

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Gender is text, so the documented male value is the string "1"; an integer comparison does
	 * not apply.
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	/**
	 * The password is an ordinary field with a serialized name, so Gson and Java serialization
	 * both include it whenever the object is serialized and the value is set.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Token update time is a long read from "token_update_date"; a missing key leaves it 0.
	 */
	public long getTokenUpdateDate() {
		return tokenUpdateDate;
	}

	public void setTokenUpdateDate(long tokenUpdateDate) {
		this.tokenUpdateDate = tokenUpdateDate;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	/**
	 * The yes value is the string "1", so compare it as text. The field is null when the key is
	 * absent.
	 */
	public String getRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(String rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	/**
	 * Third-party login is marked by the string "2". A missing key leaves null, not a default
	 * type.
	 */
	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public ImageItem getImageItem() {
		return imageItem;
	}

	public void setImageItem(ImageItem imageItem) {
		this.imageItem = imageItem;
	}

	/**
	 * Shop id is a string here, while ShopItem keeps its id as an int, so linking the two requires
	 * a conversion.
	 */
	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Unlike friendStatus, this code is an int, and a missing key reads as 0, the same as the
	 * not-friends value.
	 */
	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	/**
	 * Request status is text, so "10" (waiting) and "20" (accepted) must be compared as strings.
	 */
	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
}
