/*
 * Holds one image URL, read through JsonUtils from the "cover_url" key of a JSONObject at
 * construction.
 */
package com.syvafen.lhyz.logic.model;

import com.syvafen.lhyz.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadItem {

	public String imageUrl;
	
	public LoadItem(JSONObject obj) throws JSONException {
		
		this.imageUrl = JsonUtils.getJsonStringValue(obj, "cover_url");
	}
}
