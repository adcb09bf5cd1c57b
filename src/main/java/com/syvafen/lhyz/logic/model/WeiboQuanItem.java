/*
 * One microblog account entry with public fields that Gson fills from "icon", "name", "intro" and
 * "url". There are no accessors, so callers read the fields directly.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微博圈项
 */
public class WeiboQuanItem implements Serializable {

	private static final long serialVersionUID = 1206999984981254142L;

	/** 图标 */
	@SerializedName("icon")
	public String iconUrl;

	/** 微博名称 */
	@SerializedName("name")
	public String weiboName;

	/** 简介 */
	@SerializedName("intro")
	public String weiboIntro;

	/** 微博地址 */
	@SerializedName("url")
	public String detailUrl;
}
