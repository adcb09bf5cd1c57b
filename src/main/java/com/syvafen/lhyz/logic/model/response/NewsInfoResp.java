/*
 * Carries one NewsItem read from the response's "data" object, null when absent, and the getter
 * and setter share that reference.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.NewsItem;

/**
 * 新闻信息
 */
public class NewsInfoResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    @SerializedName("data")
    private NewsItem newsItem;

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }
}
