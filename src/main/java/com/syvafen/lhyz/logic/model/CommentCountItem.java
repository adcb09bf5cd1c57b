/*
 * Holds a merchant's comment summary as Gson maps it: a total count, good, middle and bad counts,
 * and the MerchantCommentItem entries under the "list" key. Fields are private behind getters and
 * setters, and Gson fills them through their @SerializedName keys.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentCountItem implements Serializable {

	private static final long serialVersionUID = 1L;
	// 总的评论数量
	@SerializedName("commentcount")
	private int allCounts;
	// 好评或者满意的数量
	@SerializedName("goodcomment")
	private int goodCounts;
	// 中评数量
	@SerializedName("middlecomment")
	private int middleCounts;
	// 差评数量
	@SerializedName("badcomment")
	private int badCounts;
	// 评论集合
	@SerializedName("list")
	private ArrayList<MerchantCommentItem> commentItemList = new ArrayList<MerchantCommentItem>();

	/**
	 * The total is stored separately from the three grade counts; nothing here checks that good +
	 * middle + bad equals it.
	 */
	public int getAllCounts() {
		return allCounts;
	}

	public void setAllCounts(int allCounts) {
		this.allCounts = allCounts;
	}

	public int getGoodCounts() {
		return goodCounts;
	}

	public void setGoodCounts(int goodCounts) {
		this.goodCounts = goodCounts;
	}

	public int getMiddleCounts() {
		return middleCounts;
	}

	public void setMiddleCounts(int middleCounts) {
		this.middleCounts = middleCounts;
	}

	public int getBadCounts() {
		return badCounts;
	}

	public void setBadCounts(int badCounts) {
		this.badCounts = badCounts;
	}

	/**
	 * Returns the field itself, not a copy, so a caller adding to it changes this item.
	 */
	public ArrayList<MerchantCommentItem> getCommentItemList() {
		return commentItemList;
	}

	/**
	 * Stores the caller's reference; passing null makes getCommentItemList return null.
	 */
	public void setCommentItemList(ArrayList<MerchantCommentItem> commentItemList) {
		this.commentItemList = commentItemList;
	}

}
