/*
 * Maps the response's "data" array to a list of PopuItem entries held in areaItems.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.PopuItem;

import java.util.ArrayList;

/**
 * 城市区域列表
 */
public class AreaListResp extends CommonResp {
    private static final long serialVersionUID = -1506959078185934776L;

    /**
     * Begins empty, but setAreaItems(null) would replace it and let the getter return null.
     */
    @SerializedName("data")
    private ArrayList<PopuItem> areaItems = new ArrayList<PopuItem>();

    public ArrayList<PopuItem> getAreaItems() {
        return areaItems;
    }

    public void setAreaItems(ArrayList<PopuItem> areaItems) {
        this.areaItems = areaItems;
    }
}
