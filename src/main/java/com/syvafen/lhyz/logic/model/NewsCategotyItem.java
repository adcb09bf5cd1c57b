/*
 * Gson model of a news category: id and display name from "cat_id" and "cat_name".
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 新闻（淘）分类项
 */
public class NewsCategotyItem implements Serializable {

	private static final long serialVersionUID = 793542055238500058L;

	/** 分类ID */
	@SerializedName("cat_id")
	private String cateId;

	/** 分类名称 */
	@SerializedName("cat_name")
	private String cateName;

	/**
	 * The id is kept as a String, even if it is numeric.
	 */
	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
}
