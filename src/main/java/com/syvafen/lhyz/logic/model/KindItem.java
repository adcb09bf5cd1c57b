/*
 * Category node for home modules and shop categories. "children" nests more KindItem objects, so
 * the tree can be any depth. resId and nameResId have no @SerializedName, so Gson fills them only
 * from keys with exactly those names and they otherwise stay 0.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类项（首页模块、商家分类）
 */
public class KindItem implements Serializable {

	private static final long serialVersionUID = 33252114464350416L;

	/** 分类ID */
	@SerializedName("id")
	private int id;

	/** 名称 */
	@SerializedName("name")
	private String name;

	/** 子分类 */
	@SerializedName("children")
	private ArrayList<KindItem> kindItemList;

	/** 图标资源ID */
	private int resId;

	/** 名称资源ID */
	public int nameResId;

	/** 应用下载地址 */
	@SerializedName("download_url")
	public String downloadUrl;

	/**
	 * Parsed as an int, so a missing "id" leaves 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null when the JSON had no "children" key, which marks a leaf.
	 */
	public ArrayList<KindItem> getKindItemList() {
		return kindItemList;
	}

	public void setKindItemList(ArrayList<KindItem> kindItemList) {
		this.kindItemList = kindItemList;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
