/*
 * Extends CommonResp with the "data" array, which Gson maps to a list of EventItem. A reply
 * without "data" leaves the list null, so check it before iterating.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.EventItem;

import java.util.ArrayList;

/**
 * 召集活动列表
 */
public class FriendEventResp extends CommonResp {

	private static final long serialVersionUID = 3492994413544785146L;

	/** 召集活动列表 */
	@SerializedName("data")
	private ArrayList<EventItem> eventItems;

	public ArrayList<EventItem> getEventItems() {
		return eventItems;
	}

	public void setEventItems(ArrayList<EventItem> eventItems) {
		this.eventItems = eventItems;
	}
}
