/*
 * Maps the response's "data" array to a list of AdItem through Gson.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.AdItem;

import java.util.ArrayList;

/**
 * 获取广告列表
 */
public class AdListResp extends CommonResp {
    private static final long serialVersionUID = 5245244688748429180L;

    /**
     * Initialized empty, so unless deserialization or the setter replaces it, the getter returns
     * an empty list rather than null.
     */
    @SerializedName("data")
    private ArrayList<AdItem> adItems = new ArrayList<AdItem>();

    public ArrayList<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(ArrayList<AdItem> adItems) {
        this.adItems = adItems;
    }
}
