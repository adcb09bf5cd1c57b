/*
 * Gson model of an uploaded image or avatar: image id, video id, and URLs for original, large,
 * middle and small sizes. Each size comes from its own JSON key, so a caller picks the URL that
 * fits its view.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图片（上传的附件、头像）
 */
public class ImageItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1796975484746164235L;

	/** 图片ID */
	@SerializedName("imageid")
	private String imageid;

	/** 视频ID */
	@SerializedName("videoid")
	private String videoid;

	/** 原图地址 */
	@SerializedName("img")
	private String imageUrl;

	/** 大图地址 */
	@SerializedName("img_large")
	private String lagreUrl;

	/** 中图地址 */
	@SerializedName("img_middle")
	private String middleUrl;

	/** 小图地址 */
	@SerializedName("img_small")
	private String smallUrl;

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	/**
	 * Read from "videoid" and unrelated to the four URLs.
	 */
	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Field and accessor keep the spelling "lagre". The JSON key is "img_large".
	 */
	public String getLagreUrl() {
		return lagreUrl;
	}

	public void setLagreUrl(String lagreUrl) {
		this.lagreUrl = lagreUrl;
	}

	public String getMiddleUrl() {
		return middleUrl;
	}

	public void setMiddleUrl(String middleUrl) {
		this.middleUrl = middleUrl;
	}

	/**
	 * Smallest size, read from "img_small".
	 */
	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
}
