/*
 * Extends CommonResp with the "data" array mapped to a public list of WeiboQuanItem, read directly
 * because it has no accessors.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.WeiboQuanItem;

import java.util.ArrayList;

/**
 * 微博圈列表
 */
public class WeiboQuanListResp extends CommonResp {

	private static final long serialVersionUID = 1482274823837693625L;

	/** 微博列表 */
	@SerializedName("data")
	public ArrayList<WeiboQuanItem> weiboList;
}
