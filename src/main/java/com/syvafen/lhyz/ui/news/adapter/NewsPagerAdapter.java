package com.syvafen.lhyz.ui.news.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syvafen.lhyz.logic.model.NewsCategotyItem;

import java.util.List;

/**
 * 分类分页适配器：每个分类一页，标题为分类名称
 */
public class NewsPagerAdapter extends PagerAdapter {

	private List<View> mViews;
	private List<NewsCategotyItem> mCategotyItems;

	public NewsPagerAdapter(List<View> views, List<NewsCategotyItem> categotyItems) {
		mViews = views;
		mCategotyItems = categotyItems;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mCategotyItems == null || position >= mCategotyItems.size() || mCategotyItems.get(position) == null) {
			return "";
		}
		return mCategotyItems.get(position).getCateName();
	}
}
