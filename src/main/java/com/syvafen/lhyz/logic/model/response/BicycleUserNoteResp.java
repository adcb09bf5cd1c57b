/*
 * Takes the response's "data" value as a single public string, which is null when the key is
 * missing.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * 自行车使用说明
 */
public class BicycleUserNoteResp extends CommonResp {
    private static final long serialVersionUID = 2561470381966412649L;

    @SerializedName("data")
    public String userNote;
}
