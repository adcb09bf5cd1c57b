/*
 * Holds the list of CreditItem that Gson reads from the response's "data" array.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.CreditItem;

import java.util.ArrayList;

/**
 * 信用项列表
 *
 */
public class CreditListResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ArrayList<CreditItem> creditItems = null;

	/**
	 * Returns null, not an empty list, whenever "data" was missing or null.
	 */
	public ArrayList<CreditItem> getCreditItems() {
		return creditItems;
	}

	public void setCreditItems(ArrayList<CreditItem> creditItems) {
		this.creditItems = creditItems;
	}

}
