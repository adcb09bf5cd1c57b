/*
 * Gson model of one life-show post, which holds a video, images or only text. It carries author,
 * content, media URLs, video and review status codes, time, view and comment counts, and an inline
 * comment list. Codes stay Strings from the JSON, so checks compare text such as "20".
 * getFatherJsonName builds the key that links the post to its counts.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 生活秀项
 */
public class LifeItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 898379117552870476L;

	/** 生活秀ID */
	@SerializedName("id")
	private String lifeId;

	/** 发布人ID */
	@SerializedName("uid")
	private String uid;

	/** 发布人昵称 */
	@SerializedName("username")
	private String userName;

	/** 发布人头像 */
	@SerializedName("headimg")
	private String userImageUrl;

	/** 内容 */
	@SerializedName("content")
	private String content;

	/** 类型：0 视频，1 图片，其它 文字 */
	@SerializedName("type")
	private String type;

	/** 图片地址 */
	@SerializedName("imgs")
	private String[] imageArray;

	/** 视频缩略图 */
	@SerializedName("thumb")
	private String thumbUrl;

	/** 视频地址 */
	@SerializedName("video_url")
	private String videoUrl;

	/** 视频状态：20 可播放 */
	@SerializedName("video_status")
	private String videoStatus;

	/** 审核状态：10 待审核，20 已通过，30 未通过 */
	@SerializedName("check_status")
	private String checkStatus;

	/** 发布时间（PHP时间戳） */
	@SerializedName("dateline")
	private String time;

	/** 浏览数 */
	@SerializedName("view_count")
	private String viewCount;

	/** 评论数 */
	@SerializedName("comment_count")
	private String commentCount;

	/** 评论列表 */
	@SerializedName("comments")
	private ArrayList<CommentItem> commentList;

	/**
	 * Read from the JSON key "id". getFatherJsonName also uses this value.
	 */
	public String getLifeId() {
		return lifeId;
	}

	public void setLifeId(String lifeId) {
		this.lifeId = lifeId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * "0" marks a video post, "1" an image post, and any other value text only. The type decides
	 * whether imageArray or thumbUrl with videoUrl applies.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Null when "imgs" is absent, as in a video or text post.
	 */
	public String[] getImageArray() {
		return imageArray;
	}

	public void setImageArray(String[] imageArray) {
		this.imageArray = imageArray;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Only "20" marks the video as playable. No other values are described here.
	 */
	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	/**
	 * "10" pending, "20" approved, "30" rejected, compared as text.
	 */
	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	/**
	 * Raw PHP timestamp string from "dateline".
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * A String, so changing the count means parsing, adjusting and formatting it back.
	 */
	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Null when the JSON had no "comments" key.
	 */
	public ArrayList<CommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentItem> commentList) {
		this.commentList = commentList;
	}

	/**
	 * other 对象中浏览、评论计数所在的键名，即 "live_show" + id
	 */
	public String getFatherJsonName() {
		// An id of "7" gives "live_show7", and a null id gives "live_shownull".
		return "live_show" + lifeId;
	}
}
