/*
 * Wraps one VersionItem read from the response's "data" object, and callers get null when the
 * response carries none.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.VersionItem;

/**
 * APP 版本
 *
 */
public class VersionResp extends CommonResp {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private VersionItem versionItem = null;

	public VersionItem getVersionItem() {
		return versionItem;
	}

	public void setVersionItem(VersionItem versionItem) {
		this.versionItem = versionItem;
	}
}
