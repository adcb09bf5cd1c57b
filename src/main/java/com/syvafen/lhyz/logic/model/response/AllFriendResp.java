/*
 * Adds to CommonResp the "data" array, which Gson turns into a list of UserItem. When "data" is
 * absent or null the list stays null, so check it before iterating.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.UserItem;

import java.util.ArrayList;

/**
 * 用户列表（好友、申请）
 */
public class AllFriendResp extends CommonResp {

	private static final long serialVersionUID = 4559394048198036209L;

	/** 用户列表 */
	@SerializedName("data")
	private ArrayList<UserItem> userItems;

	public ArrayList<UserItem> getUserItems() {
		return userItems;
	}

	public void setUserItems(ArrayList<UserItem> userItems) {
		this.userItems = userItems;
	}
}
