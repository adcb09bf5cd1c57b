/*
 * Wraps the UserItem returned for a login in the response's "data" object, and it stays null when
 * no user is sent.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.UserItem;

/**
 * 用户登录
 *
 */
public class LoginResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private UserItem userItem = null;

	public UserItem getUserItem() {
		return userItem;
	}

	public void setUserItem(UserItem userItem) {
		this.userItem = userItem;
	}
}
