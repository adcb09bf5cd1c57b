/*
 * Binds the response's "data" array to a list of PopuItem, the same item type that AreaListResp
 * uses.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.PopuItem;

import java.util.ArrayList;

/**
 *类型列表
 *
 */
public class KindsPopuListResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ArrayList<PopuItem> popuItems = null;

	/**
	 * Null until a list arrives or is set.
	 */
	public ArrayList<PopuItem> getPopuItems() {
		return popuItems;
	}

	public void setPopuItems(ArrayList<PopuItem> popuItems) {
		this.popuItems = popuItems;
	}
}
