/*
 * Exposes the response's "data" object as one public PublicNotesItem field, which is null when the
 * key is missing.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.PublicNotesItem;

/**
 * 公共事业须知
 */
public class PublicNotesResp extends CommonResp {
    private static final long serialVersionUID = -7348579811220399664L;

    @SerializedName("data")
    public PublicNotesItem publicNotesItem;

}
