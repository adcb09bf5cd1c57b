/*
 * Wraps the UserItem sent back in the response's "data" object, the same item type that LoginResp
 * and UserInfoResp hold, and it is null when absent.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.UserItem;

/**
 * 用户注册
 *
 */
public class RegisterResp extends CommonResp {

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
