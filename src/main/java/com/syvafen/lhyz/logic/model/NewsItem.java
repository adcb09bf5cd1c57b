/*
 * Gson model of one news article, which is text, picture-and-text or a gallery. It holds id,
 * title, intro, HTML body, time, cover and feature images, gallery thumbnails, NewsPhotoItem
 * entries and inline comments. getFatherJsonName builds the key that links the article to its
 * counts.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻项
 */
public class NewsItem implements Serializable {

	/**
	 * Must stay unchanged, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3516406380345095247L;

	/** 新闻ID */
	@SerializedName("id")
	private String newsId;

	/** 标题 */
	@SerializedName("title")
	private String title;

	/** 简介 */
	@SerializedName("intro")
	private String intro;

	/** 内容（html） */
	@SerializedName("content")
	private String content;

	/** 类型：2 图文，3 图集，其它 文字 */
	@SerializedName("type")
	private String type;

	/** 发布时间（PHP时间戳） */
	@SerializedName("dateline")
	private String publishTime;

	/** 封面图片 */
	@SerializedName("img")
	private String coverImageUrl;

	/** 推荐大图 */
	@SerializedName("photo")
	private String photoImageUrl;

	/** 图集缩略图 */
	@SerializedName("imgs")
	private String[] imageArray;

	/** 图集图片 */
	@SerializedName("photos")
	private ArrayList<NewsPhotoItem> photoList;

	/** 评论列表 */
	@SerializedName("comments")
	private ArrayList<CommentItem> commentList;

	/**
	 * Read from the JSON key "id".
	 */
	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * "2" is picture-and-text, "3" a gallery, and any other value text only.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Raw PHP timestamp from "dateline".
	 */
	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * Cover from "img". It is separate from getPhotoImageUrl, which reads "photo".
	 */
	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getPhotoImageUrl() {
		return photoImageUrl;
	}

	public void setPhotoImageUrl(String photoImageUrl) {
		this.photoImageUrl = photoImageUrl;
	}

	/**
	 * Thumbnails from "imgs". The gallery's own entries come from "photos" through getPhotoList.
	 */
	public String[] getImageArray() {
		return imageArray;
	}

	public void setImageArray(String[] imageArray) {
		this.imageArray = imageArray;
	}

	public ArrayList<NewsPhotoItem> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<NewsPhotoItem> photoList) {
		this.photoList = photoList;
	}

	public ArrayList<CommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentItem> commentList) {
		this.commentList = commentList;
	}

	/**
	 * other 对象中浏览、评论计数所在的键名，即 "news" + id
	 */
	public String getFatherJsonName() {
		// An id of "35" gives "news35", and a null id gives "newsnull".
		return "news" + newsId;
	}
}
