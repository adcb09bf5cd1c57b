/*
 * Extends CommonResp with a single ImageItem taken from a "data" object, not an array. It is null
 * when the reply lacks "data".
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ImageItem;

/**
 * 上传图片（视频）
 */
public class ImageResp extends CommonResp {

	private static final long serialVersionUID = 4528057672386737390L;

	/** 上传结果 */
	@SerializedName("data")
	private ImageItem imageItem;

	public ImageItem getImageItem() {
		return imageItem;
	}

	public void setImageItem(ImageItem imageItem) {
		this.imageItem = imageItem;
	}
}
