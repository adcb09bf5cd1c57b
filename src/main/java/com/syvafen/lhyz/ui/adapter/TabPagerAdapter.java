/*
 * Pages a fixed list of already-built views in a ViewPager. A view is added to the container when
 * its page is created and removed when the page is destroyed, and titles come from a parallel
 * array.
 */
package com.syvafen.lhyz.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 带标题的分页适配器：每页一个 View，标题与页面一一对应
 */
public class TabPagerAdapter extends PagerAdapter {

	private List<View> mViews;
	private String[] mTitles;

	public TabPagerAdapter(List<View> views, String[] titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, so identity is enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		// The same view instance is added again whenever its page is recreated.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null title array, or one shorter than the view list, gives empty titles for the
		// missing positions.
		if (mTitles == null || position >= mTitles.length) {
			return "";
		}
		return mTitles[position];
	}
}
