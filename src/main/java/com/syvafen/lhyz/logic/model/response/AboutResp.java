/*
 * Holds one AboutItem that Gson reads from the response's "data" key, on top of the fields
 * inherited from CommonResp.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.AboutItem;

/**
 * 关于
 */
public class AboutResp extends CommonResp {
    private static final long serialVersionUID = 1L;

    /**
     * 关于项
     */
    @SerializedName("data")
    private AboutItem aboutItem;

    public AboutItem getAboutItem() {
        return aboutItem;
    }

    public void setAboutItem(AboutItem aboutItem) {
        this.aboutItem = aboutItem;
    }

}
