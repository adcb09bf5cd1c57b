/*
 * Exposes the response's "data" array as a public list of ShopItem, the type that ShopInfoResp
 * holds singly; the list starts empty.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ShopItem;

import java.util.ArrayList;

/**
 * 商家列表
 */
public class ShopListResp extends CommonResp {
    private static final long serialVersionUID = -7348579811220399664L;

    @SerializedName("data")
    public ArrayList<ShopItem> shopItemList = new ArrayList<ShopItem>();

}
