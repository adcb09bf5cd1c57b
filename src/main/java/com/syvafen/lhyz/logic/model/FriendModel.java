/*
 * Gson model of a friend list: a friend count, a new-friend value and a list of UserItem entries,
 * each with a getter and setter.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友
 */
public class FriendModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 好友数量
	 */
	@SerializedName("num")
	private int num = 1;

	/**
	 * 新好友
	 */
	@SerializedName("newfriend")
	private int newFriend = 1;

	/**
	 * 好友列表
	 */
	@SerializedName("friends")
	private ArrayList<UserItem> friendItems = new ArrayList<UserItem>();

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(int newFriend) {
		this.newFriend = newFriend;
	}

	public ArrayList<UserItem> getFriendItems() {
		return friendItems;
	}

	public void setFriendItems(ArrayList<UserItem> friendItems) {
		this.friendItems = friendItems;
	}
}
