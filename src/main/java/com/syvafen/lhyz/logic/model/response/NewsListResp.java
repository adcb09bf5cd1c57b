/*
 * Extends CommonResp with the "data" array, which Gson maps to a list of NewsItem. If "data" is
 * absent, the list is null rather than empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.NewsItem;

import java.util.ArrayList;

/**
 * 新闻列表
 */
public class NewsListResp extends CommonResp {

	private static final long serialVersionUID = 4129605947706840710L;

	/** 新闻列表 */
	@SerializedName("data")
	private ArrayList<NewsItem> newsItemList;

	public ArrayList<NewsItem> getNewsItemList() {
		return newsItemList;
	}

	public void setNewsItemList(ArrayList<NewsItem> newsItemList) {
		this.newsItemList = newsItemList;
	}
}
