/*
 * Extends CommonResp with the "data" array, which Gson maps to a list of MessageItem. A missing or
 * null "data" key leaves the list null, not empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.MessageItem;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageResp extends CommonResp {

	private static final long serialVersionUID = 3606468986105897303L;

	/** 消息列表 */
	@SerializedName("data")
	private ArrayList<MessageItem> messageItems;

	public ArrayList<MessageItem> getMessageItems() {
		return messageItems;
	}

	public void setMessageItems(ArrayList<MessageItem> messageItems) {
		this.messageItems = messageItems;
	}
}
