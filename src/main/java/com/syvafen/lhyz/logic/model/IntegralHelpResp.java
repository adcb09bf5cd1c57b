/*
 * Response for the points help page. It extends CommonResp and maps the JSON "data" string, which
 * is HTML, into content.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.response.CommonResp;

/**
 * 积分获取说明
 */
public class IntegralHelpResp extends CommonResp {

	private static final long serialVersionUID = 1466152131581269665L;

	/** 说明内容（html） */
	@SerializedName("data")
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
