/*
 * Shows one tab per page of a bound ViewPager and keeps the two in step. setViewPager rebuilds the
 * tabs from the adapter and installs a page listener. setCurrentItem moves the pager and also
 * marks and centres the chosen tab. Tabs share the width equally through weight 1.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;

/**
 * ViewPager的标签栏：每页一个标签（标题取自适配器的getPageTitle），点击标签切换页面，
 * 标签多时可横向滚动，选中的标签滚到中间。
 */
public class TabPageIndicator extends HorizontalScrollView {

	private Context mContext;
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setHorizontalScrollBarEnabled(false);
		// 标签少时平分宽度
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 绑定ViewPager并按其适配器生成标签
	 */
	public void setViewPager(ViewPager viewPager) {
		// setOnPageChangeListener replaces any listener set on the pager earlier.
		mViewPager = viewPager;
		// 页面调用方之后可能换成自己的监听，那时由它调用setCurrentItem保持同步
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentItem(position);
			}
		});
		// Old tabs are removed, so calling this again rebuilds the tabs from the current adapter.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			View tabView = inflater.inflate(R.layout.tab_view, mTabLayout, false);
			((TextView) tabView.findViewById(R.id.tab_textview)).setText(title == null ? "" : title);
			// 最后一个标签不要分隔线
			tabView.findViewById(R.id.tab_divider_line).setVisibility(i == count - 1 ? View.GONE : View.VISIBLE);
			final int index = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly among the tabs.
			mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Matches the tab selection to the page the pager already shows.
		setCurrentItem(viewPager.getCurrentItem());
	}

	/**
	 * 选中第item个标签（并切换ViewPager到该页）
	 */
	public void setCurrentItem(int item) {
		// The pager is moved only when it differs, which ends the loop with onPageSelected, since
		// that calls back into this method.
		if (mViewPager != null && mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		if (item >= 0 && item < count) {
			final View tabView = mTabLayout.getChildAt(item);
			// Posted so the scroll uses tab positions after layout. For example, a 100 px tab at
			// left 500 in a 300 px wide view scrolls to 500 - (300 - 100) / 2 = 400, which places
			// the tab in the middle of the visible range from 400 to 700.
			post(new Runnable() {
				@Override
				public void run() {
					// 选中的标签滚到中间
					smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
				}
			});
		}
	}
}
