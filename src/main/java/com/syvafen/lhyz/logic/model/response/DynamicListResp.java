/*
 * Holds the list of DynamicItem that Gson reads from the response's "data" array.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.DynamicItem;

import java.util.ArrayList;

/**
 * 环保动态列表
 */
public class DynamicListResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ArrayList<DynamicItem> dynamicItems = null;

	/**
	 * Null until "data" or the setter supplies a list, so check for null before iterating.
	 */
	public ArrayList<DynamicItem> getDynamicItems() {
		return dynamicItems;
	}

	public void setDynamicItems(ArrayList<DynamicItem> dynamicItems) {
		this.dynamicItems = dynamicItems;
	}
}
