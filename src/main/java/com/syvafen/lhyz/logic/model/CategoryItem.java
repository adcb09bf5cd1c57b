/*
 * Builds a category tree from a JSON object: the JSONObject constructor copies the string fields
 * through JsonUtils, then builds one CategoryItem for each element of the "children" array,
 * recursing, so a nested response becomes nested categoryItemList lists. The no-arg constructor
 * leaves every string empty and the list empty. A JSONException thrown while building any child
 * propagates out, so the whole item fails to build.
 */
package com.syvafen.lhyz.logic.model;

import com.syvafen.lhyz.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Empty-string defaults mean an item from the no-arg constructor has no null strings.
	 */
	public String id = "";
	public String name = "";
	public String title = "";

	public String subTitle = "";
	public String desc = "";
	public String icon = "";
	public String coverUrl = "";
	public String audioUrl = "";
	/**
	 * Child categories; stays empty unless the JSON holds a non-empty "children" array.
	 */
	public ArrayList<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();

	public CategoryItem() {

	}

	public CategoryItem(JSONObject jsonObject) throws JSONException {
		id = JsonUtils.getJsonStringValue(jsonObject, "id");
		title = JsonUtils.getJsonStringValue(jsonObject, "title");
		name = JsonUtils.getJsonStringValue(jsonObject, "name");
		desc = JsonUtils.getJsonStringValue(jsonObject, "desc");
		icon = JsonUtils.getJsonStringValue(jsonObject, "icon");
		coverUrl = JsonUtils.getJsonStringValue(jsonObject, "cover_url");
		audioUrl = JsonUtils.getJsonStringValue(jsonObject, "audio_url");
		subTitle = JsonUtils.getJsonStringValue(jsonObject, "subTitle");

		JSONArray array = JsonUtils.getJSONArrayValue(jsonObject,
				"topFiveDocument");
		if (array != null) {
			int length = array.length();
		}

		JSONArray jsonArray = JsonUtils.getJSONArrayValue(jsonObject,
				"children");

		// 递归解析子分类
		if (jsonArray != null) {
			int length = jsonArray.length();
			// An absent or empty "children" array leaves categoryItemList as its initial empty
			// list.
			if (length > 0) {
				// On a fresh object the list is already empty, so the result is exactly the parsed
				// children in array order.
				categoryItemList.clear();
				for (int i = 0; i < length; i++) {
					// getJSONObject throws JSONException when element i is not an object, which
					// aborts this item's construction too.
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Recursion follows the JSON nesting: a root with two children, the first
					// having three of its own, yields a list of two whose first item holds a list
					// of three.
					CategoryItem categoryItem = new CategoryItem(jsonObj);
					categoryItemList.add(categoryItem);
				}
			}
		}
		JSONArray array2 = JsonUtils.getJSONArrayValue(jsonObject, "article");
		if (array2 != null) {
			int length = array2.length();
		}
	}
}
