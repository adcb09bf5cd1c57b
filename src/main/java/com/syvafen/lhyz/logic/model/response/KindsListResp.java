/*
 * Exposes the response's "data" array as a public list of KindItem, empty until deserialization
 * fills it.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.KindItem;

import java.util.ArrayList;

/**
 * 类型列表
 */
public class KindsListResp extends CommonResp {
	private static final long serialVersionUID = -7348579811220399664L;

	@SerializedName("data")
	public ArrayList<KindItem> kindItemList = new ArrayList<KindItem>();
}
