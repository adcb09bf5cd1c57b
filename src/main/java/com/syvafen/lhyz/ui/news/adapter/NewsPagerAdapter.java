/*
 * Pages news category views and takes page titles from the category list instead of a title array,
 * which is why null titles are passed to the base class.
 */
package com.syvafen.lhyz.ui.news.adapter;

import android.view.View;

import com.syvafen.lhyz.logic.model.NewsCategotyItem;
import com.syvafen.lhyz.ui.adapter.TabPagerAdapter;

import java.util.List;

/**
 * 分类分页适配器：每个分类一页，标题为分类名称
 */
public class NewsPagerAdapter extends TabPagerAdapter {

	private List<NewsCategotyItem> mCategotyItems;

	public NewsPagerAdapter(List<View> views, List<NewsCategotyItem> categotyItems) {
		super(views, null);
		mCategotyItems = categotyItems;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A missing list, an out-of-range position or a null category all give an empty title.
		if (mCategotyItems == null || position >= mCategotyItems.size() || mCategotyItems.get(position) == null) {
			return "";
		}
		return mCategotyItems.get(position).getCateName();
	}
}
