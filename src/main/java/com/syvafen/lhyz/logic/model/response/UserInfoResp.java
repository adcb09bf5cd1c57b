/*
 * Wraps the UserItem read from the response's "data" object, leaving it null when the response
 * carries no user.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.UserItem;

/**
 * 获取用户信息
 *
 */
public class UserInfoResp extends CommonResp {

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
