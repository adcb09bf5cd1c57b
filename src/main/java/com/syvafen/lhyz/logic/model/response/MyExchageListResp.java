/*
 * Holds the list of MyExchangeItem that Gson reads from the response's "data" array.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.MyExchangeItem;

import java.util.ArrayList;

/**
 * 我的兑换列表
 *
 */
public class MyExchageListResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ArrayList<MyExchangeItem> exchageItems = null;

	/**
	 * Null, not empty, until a list arrives or is set.
	 */
	public ArrayList<MyExchangeItem> getExchageItems() {
		return exchageItems;
	}

	public void setExchageItems(ArrayList<MyExchangeItem> exchageItems) {
		this.exchageItems = exchageItems;
	}
}
