/*
 * Holds the list of PublishItem read from the response's "data" array.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.PublishItem;

import java.util.ArrayList;

/**
 * 我的发布列表
 *
 */
public class MyPublishResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private rather than private, so classes in this package can reach it without the
	 * accessors.
	 */
	@SerializedName("data")
	ArrayList<PublishItem> publishItems = null;

	public ArrayList<PublishItem> getPublishItems() {
		return publishItems;
	}

	public void setPublishItems(ArrayList<PublishItem> publishItems) {
		this.publishItems = publishItems;
	}
}
