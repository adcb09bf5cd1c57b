/*
 * Exposes the response's "data" array as a public list of BicycleItem that callers read directly;
 * it starts empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.BicycleItem;

import java.util.ArrayList;

/**
 * 自行车列表页
 */
public class BicycleListResp extends CommonResp {
    private static final long serialVersionUID = 2561470381966412649L;

    @SerializedName("data")
    public ArrayList<BicycleItem> bikeList = new ArrayList<BicycleItem>();
}
