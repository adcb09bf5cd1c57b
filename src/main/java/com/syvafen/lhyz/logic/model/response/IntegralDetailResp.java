/*
 * Wraps one IntegralItem taken from the response's "data" object, left null when the response
 * carries none.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.IntegralItem;

/**
 * 积分明细
 *
 */
public class IntegralDetailResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private IntegralItem item = null;

	public IntegralItem getItem() {
		return item;
	}

	public void setItem(IntegralItem item) {
		this.item = item;
	}
}
