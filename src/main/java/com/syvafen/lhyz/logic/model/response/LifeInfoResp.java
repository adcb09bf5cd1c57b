/*
 * Carries one LifeItem read by Gson from the response's "data" object, and the getter and setter
 * share that reference.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.LifeItem;

/**
 * 生活信息明细
 */
public class LifeInfoResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 生活信息项
     */
    @SerializedName("data")
    private LifeItem lifeItem;

    /**
     * Null if "data" was absent.
     */
    public LifeItem getLifeItem() {
        return lifeItem;
    }

    public void setLifeItem(LifeItem lifeItem) {
        this.lifeItem = lifeItem;
    }
}
