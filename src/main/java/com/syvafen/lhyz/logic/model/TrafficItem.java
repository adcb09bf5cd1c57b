/*
 * Describes one transport entry that pairs an icon and name resource with an item code and an app
 * download address. No field carries a Gson name annotation, and only imageRes and name have
 * accessors.
 */
package com.syvafen.lhyz.logic.model;

import java.io.Serializable;

/**
 * 交通项
 */
public class TrafficItem implements Serializable {

	private static final long serialVersionUID = 1606734224018630233L;

	/** 项代码（图标资源ID） */
	public int itemCode;

	/** 图标资源ID */
	private int imageRes;

	/** 名称 */
	private String name;

	/** 名称资源ID */
	public int nameResId;

	/** 应用下载地址 */
	public String downloadUrl;

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
