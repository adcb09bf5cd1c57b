/*
 * One picture of a photo set, filled by Gson from the JSON keys "img" and "intro" through plain
 * getters and setters. Either field stays null when its key is absent.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图集图片项
 */
public class NewsPhotoItem implements Serializable {

	private static final long serialVersionUID = 1941322594529631898L;

	/** 图片地址 */
	@SerializedName("img")
	private String photoUrl;

	/** 图片说明 */
	@SerializedName("intro")
	private String intro;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
