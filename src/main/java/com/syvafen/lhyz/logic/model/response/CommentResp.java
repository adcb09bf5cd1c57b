/*
 * Reads a list of CommentItem from "data" and a total from the separate "comtotal" key of the same
 * response.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.CommentItem;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentResp extends CommonResp {

	private static final long serialVersionUID = 1L;

	/**
	 * 评论项集合
	 */
	@SerializedName("data")
	private ArrayList<CommentItem> commentItems;

	/**
	 * 评论总数
	 */
	@SerializedName("comtotal")
	private String comtotal = "";

	public ArrayList<CommentItem> getCommentItems() {
		return commentItems;
	}

	public void setCommentItems(ArrayList<CommentItem> commentItems) {
		this.commentItems = commentItems;
	}

	/**
	 * The total arrives as text, not a number, and stays "" when the body omits comtotal.
	 */
	public String getComtotal() {
		return comtotal;
	}

	public void setComtotal(String comtotal) {
		this.comtotal = comtotal;
	}
}
