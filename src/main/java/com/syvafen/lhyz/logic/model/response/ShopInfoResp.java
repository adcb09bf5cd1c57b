/*
 * Exposes the response's "data" object as one public ShopItem, which is null when no shop is
 * returned.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ShopItem;

/**
 * 商家详情
 */
public class ShopInfoResp extends CommonResp {
    private static final long serialVersionUID = -7348579811220399664L;

    @SerializedName("data")
    public ShopItem shopItem;
}
