/*
 * Carries one TaoItem read from the response's "data" object, null when absent, and the getter and
 * setter share that reference.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.TaoItem;

/**
 * 淘明细
 */
public class TaoInfoResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 淘明细项
     */
    @SerializedName("data")
    private TaoItem taoItem;

    public TaoItem getTaoItem() {
        return taoItem;
    }

    public void setTaoItem(TaoItem taoItem) {
        this.taoItem = taoItem;
    }
}
