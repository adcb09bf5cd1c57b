/*
 * Gson response wrapper that binds its "data" object to one ShopItem and inherits the shared
 * response fields from CommonResp.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.response.CommonResp;

public class MyShopResp extends CommonResp {
	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	private ShopItem shopItem = null;
	
	public ShopItem getShopItem() {
		return shopItem;
	}
	
	public void setShopItem(ShopItem shopItem) {
		this.shopItem = shopItem;
	}
}
