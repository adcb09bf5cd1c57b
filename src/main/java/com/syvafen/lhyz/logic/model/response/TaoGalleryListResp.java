/*
 * Binds the response's "data" array to a list of TaoItem, the same type that TaoListResp and
 * TaoInfoResp use.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.TaoItem;

import java.util.ArrayList;

/**
 *  旧物置换列表
 */
public class TaoGalleryListResp extends CommonResp {
    private static final long serialVersionUID = -5028809105247585454L;

    @SerializedName("data")
    private ArrayList<TaoItem> taoGalleryList;

    /**
     * Returns the live list, or null when none was received.
     */
    public ArrayList<TaoItem> getTaoGalleryList() {
        return taoGalleryList;
    }

    public void setTaoGalleryList(ArrayList<TaoItem> taoGalleryList) {
        this.taoGalleryList = taoGalleryList;
    }
}
