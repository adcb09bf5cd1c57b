/*
 * Exposes the response's "data" array as a public, directly accessed list of GoodAppItem that
 * starts out empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.GoodAppItem;

import java.util.ArrayList;

/**
 * 推荐app列表页
 */
public class GoodAppRecommedListResp extends CommonResp {
	private static final long serialVersionUID = 2561470381966412649L;

	@SerializedName("data")
	public ArrayList<GoodAppItem> goodAppList = new ArrayList<GoodAppItem>();
}
