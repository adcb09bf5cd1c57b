/*
 * Extends CommonResp with the "data" array as a list of NoticeItem. A reply lacking "data" leaves
 * the list null.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.NoticeItem;

import java.util.ArrayList;

/**
 * 公告列表
 */
public class NoticeListResp extends CommonResp {

	private static final long serialVersionUID = 4300134267052717485L;

	/** 公告列表 */
	@SerializedName("data")
	private ArrayList<NoticeItem> items;

	public ArrayList<NoticeItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<NoticeItem> items) {
		this.items = items;
	}
}
