/*
 * Wraps one FriendModel taken from the response's "data" object, left null when the lookup returns
 * no user.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.FriendModel;

/**
 * 查找用户
 *
 */
public class MyFriendResp extends CommonResp {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private FriendModel friendModel = null;

	public FriendModel getFriendModel() {
		return friendModel;
	}

	public void setFriendModel(FriendModel friendModel) {
		this.friendModel = friendModel;
	}
}
