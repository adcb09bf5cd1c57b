/*
 * Collects CategoryItem entries one at a time in a lazily created list, so adding and reading
 * never meet null.
 */
package com.syvafen.lhyz.logic.model.response;

import com.syvafen.lhyz.logic.model.CategoryItem;

import java.util.ArrayList;

/**
 * 首页分类列表
 */
public class HomeCategoryListResp extends CommonResp {
	private ArrayList<CategoryItem> homeCategoryItemList;

	public void addHomeCategoryList(CategoryItem item) {
		if (homeCategoryItemList == null) {
			homeCategoryItemList = new ArrayList<CategoryItem>();
		}
		homeCategoryItemList.add(item);
	}

	public ArrayList<CategoryItem> getHomeCategoryList() {
		if (homeCategoryItemList == null) {
			homeCategoryItemList = new ArrayList<CategoryItem>();
		}
		return homeCategoryItemList;
	}
}
