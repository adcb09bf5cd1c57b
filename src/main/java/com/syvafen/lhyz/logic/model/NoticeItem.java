/*
 * One notice as Gson reads it from the keys "title", "content" and "ctime". Each value is kept as
 * the raw string, so content still carries its markup and ctime is never parsed into a date.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 公告项
 */
public class NoticeItem implements Serializable {

	private static final long serialVersionUID = 2147806172826703850L;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 内容（html） */
	@SerializedName("content")
	private String content;

	/** 发布时间 */
	@SerializedName("ctime")
	private String ctime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
