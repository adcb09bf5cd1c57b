/*
 * A pair of id and display name for one choice in a pop-up list, mapped by Gson from "id" and
 * "name". The id stays a string, so numeric ids must be compared as text.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 弹出列表项（区域、分类、距离等）
 */
public class PopuItem implements Serializable {

	private static final long serialVersionUID = 1176571625112529810L;

	/** ID */
	@SerializedName("id")
	private String id;

	/** 名称 */
	@SerializedName("name")
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
