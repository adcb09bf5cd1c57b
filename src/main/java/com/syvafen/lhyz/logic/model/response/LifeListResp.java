/*
 * Binds the response's "data" array to a list of LifeItem, exposed whole through the getter and
 * setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.LifeItem;

import java.util.ArrayList;

/**
 * 生活信息列表
 */
public class LifeListResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 生活信息项集合
     */
    @SerializedName("data")
    private ArrayList<LifeItem> lifeItemList;

    /**
     * Returns the live list, not a copy, or null when no list was received.
     */
    public ArrayList<LifeItem> getLifeItemList() {
        return lifeItemList;
    }

    public void setLifeItemList(ArrayList<LifeItem> lifeItemList) {
        this.lifeItemList = lifeItemList;
    }

}
