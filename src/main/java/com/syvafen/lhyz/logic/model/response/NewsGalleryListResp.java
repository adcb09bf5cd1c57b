/*
 * Binds the response's "data" array to a list of NewsItem, the same type that NewsInfoResp holds
 * singly.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.NewsItem;

import java.util.ArrayList;

/**
 * 新闻列表
 */
public class NewsGalleryListResp extends CommonResp {
    private static final long serialVersionUID = -5028809105247585454L;

    @SerializedName("data")
    private ArrayList<NewsItem> newsGalleryList;

    /**
     * Returns the live list, or null when no list was received.
     */
    public ArrayList<NewsItem> getNewsGalleryList() {
        return newsGalleryList;
    }

    public void setNewsGalleryList(ArrayList<NewsItem> newsGalleryList) {
        this.newsGalleryList = newsGalleryList;
    }
}
