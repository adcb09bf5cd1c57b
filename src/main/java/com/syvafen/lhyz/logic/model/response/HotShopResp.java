/*
 * Extends CommonResp with the "data" array mapped to ShopItem objects. A missing "data" key leaves
 * the list null rather than empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ShopItem;

import java.util.ArrayList;

/**
 * 热门商家
 */
public class HotShopResp extends CommonResp {

	private static final long serialVersionUID = 1895977572020315151L;

	/** 商家列表 */
	@SerializedName("data")
	private ArrayList<ShopItem> shopItems;

	public ArrayList<ShopItem> getShopItems() {
		return shopItems;
	}

	public void setShopItems(ArrayList<ShopItem> shopItems) {
		this.shopItems = shopItems;
	}
}
