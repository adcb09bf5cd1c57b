/*
 * Carries a single ActivitiesItem parsed from the "data" key of a response, and the getter and
 * setter share that stored reference.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ActivitiesItem;

/**
 * 活动海报明细
 */
public class ActivitiesInfoResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 活动海报项
     */
    @SerializedName("data")
    private ActivitiesItem activitiesItem;

    /**
     * Null when the response body had no "data" object.
     */
    public ActivitiesItem getActivitiesItem() {
        return activitiesItem;
    }

    public void setActivitiesItem(ActivitiesItem activitiesItem) {
        this.activitiesItem = activitiesItem;
    }
}
