/*
 * Binds the response's "data" array to a list of TaoItem, exposed whole through the getter and
 * setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.TaoItem;

import java.util.ArrayList;

/**
 * 淘列表
 */
public class TaoListResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 淘项集合
     */
    @SerializedName("data")
    private ArrayList<TaoItem> taoItemList;

    /**
     * Returns the stored list itself, or null if no list was received.
     */
    public ArrayList<TaoItem> getTaoItemList() {
        return taoItemList;
    }

    public void setTaoItemList(ArrayList<TaoItem> taoItemList) {
        this.taoItemList = taoItemList;
    }

}
