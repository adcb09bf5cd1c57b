/*
 * Reads the response's "data" as a single CommentCountItem object rather than an array, and the
 * field is null when it is absent.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.CommentCountItem;

/**
 * 商家评论列表
 */
public class MerchantCommentListResp extends CommonResp {
	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private CommentCountItem item = null;

	public CommentCountItem getItem() {
		return item;
	}

	public void setItem(CommentCountItem item) {
		this.item = item;
	}
}
