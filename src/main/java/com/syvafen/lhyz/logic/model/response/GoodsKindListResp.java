/*
 * Binds the response's "data" array to a list of GoodsKindItem exposed through a getter and
 * setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.GoodsKindItem;

import java.util.ArrayList;

/**
 * 商品类型列表
 */
public class GoodsKindListResp extends CommonResp {

	private static final long serialVersionUID = 6892964612782894299L;

	/**
	 * 商品类型项集合
	 */
	@SerializedName("data")
	private ArrayList<GoodsKindItem> kindList = new ArrayList<GoodsKindItem>();

	/**
	 * Returns the stored list itself, empty by default, so edits made through it change this
	 * response.
	 */
	public ArrayList<GoodsKindItem> getKindList() {
		return kindList;
	}

	public void setKindList(ArrayList<GoodsKindItem> kindList) {
		this.kindList = kindList;
	}
}
