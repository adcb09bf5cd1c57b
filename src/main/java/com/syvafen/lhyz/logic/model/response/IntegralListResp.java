/*
 * Holds the list of IntegralItem that Gson reads from the response's "data" array.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.IntegralItem;

import java.util.ArrayList;

/**
 * 积分列表
 *
 */
public class IntegralListResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ArrayList<IntegralItem> integralItems = null;

	/**
	 * Null, not empty, when no list was received, so callers must check first.
	 */
	public ArrayList<IntegralItem> getIntegralItems() {
		return integralItems;
	}

	public void setIntegralItems(ArrayList<IntegralItem> integralItems) {
		this.integralItems = integralItems;
	}
}
