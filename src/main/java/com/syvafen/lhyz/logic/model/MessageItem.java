/*
 * Gson model shared by push and site messages. Push messages use content and dateline, site
 * messages use msg_content and msg_time, and the public link fields linktype, url, itemtype,
 * itemid and detailtype say where a tap leads.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息项（推送消息、站内消息）
 */
public class MessageItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4182649303758187154L;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 推送消息内容 */
	@SerializedName("content")
	private String content;

	/** 推送时间（PHP时间戳） */
	@SerializedName("dateline")
	private String date;

	/** 站内消息内容 */
	@SerializedName("msg_content")
	private String msgContent;

	/** 站内消息时间（PHP时间戳） */
	@SerializedName("msg_time")
	private String msgTime;

	/** 链接类型：0 无链接，1 外链，2 内链 */
	@SerializedName("linktype")
	public int linktype;

	/** 外链地址 */
	@SerializedName("url")
	public String url;

	/** 内链类型：news、business、event、credit_mall */
	@SerializedName("itemtype")
	public String itemtype;

	/** 内链项ID */
	@SerializedName("itemid")
	public String itemid;

	/** 详情类型：2 新闻详情，3 图库 */
	@SerializedName("detailtype")
	public String detailtype;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Push message text. It is null for a site message whose JSON has no "content" key.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Site message text from "msg_content". Its time comes from getMsgTime, not getDate.
	 */
	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * Raw PHP timestamp string.
	 */
	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
