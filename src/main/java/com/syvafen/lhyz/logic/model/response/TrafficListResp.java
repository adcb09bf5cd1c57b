/*
 * Exposes the response's "data" array as the public list mList of TrafficSubItem, which starts
 * empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.TrafficSubItem;

import java.util.ArrayList;

/**
 * 交通界面
 */
public class TrafficListResp extends CommonResp {
    private static final long serialVersionUID = 2561470381966412649L;

    @SerializedName("data")
    public ArrayList<TrafficSubItem> mList = new ArrayList<TrafficSubItem>();
}
