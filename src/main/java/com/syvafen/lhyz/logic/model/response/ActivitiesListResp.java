/*
 * Binds the response's "data" array to a list of ActivitiesItem through Gson, read and replaced
 * whole through the getter and setter.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.ActivitiesItem;

import java.util.ArrayList;

/**
 * 活动海报列表
 */
public class ActivitiesListResp extends CommonResp {
    private static final long serialVersionUID = 6214533493607496182L;

    /**
     * 活动海报项集合
     */
    @SerializedName("data")
    private ArrayList<ActivitiesItem> activitiesList;

    /**
     * Returns the live list, not a copy, and null if "data" was absent.
     */
    public ArrayList<ActivitiesItem> getActivitiesList() {
        return activitiesList;
    }

    public void setActivitiesList(ArrayList<ActivitiesItem> activitiesList) {
        this.activitiesList = activitiesList;
    }

}
