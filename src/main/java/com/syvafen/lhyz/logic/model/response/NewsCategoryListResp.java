/*
 * Binds the response's "data" array to a list of NewsCategotyItem, exposed whole through the
 * getter and setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.NewsCategotyItem;

import java.util.ArrayList;

/**
 * 新闻分类
 */
public class NewsCategoryListResp extends CommonResp {
    private static final long serialVersionUID = -9129783895954861990L;

    @SerializedName("data")
    private ArrayList<NewsCategotyItem> newsCategotyItemList;

    /**
     * Returns the stored list itself, not a copy, and null when "data" was missing.
     */
    public ArrayList<NewsCategotyItem> getNewsCategotyItemList() {
        return newsCategotyItemList;
    }

    public void setNewsCategotyItemList(ArrayList<NewsCategotyItem> newsCategotyItemList) {
        this.newsCategotyItemList = newsCategotyItemList;
    }

}
