/*
 * Hosts two message lists, push messages and site messages, as pages of a ViewPager with a tab
 * indicator. The push list requests its data as soon as it is built, while the site list waits
 * until its page is selected. Every later page selection asks that page's view to reload.
 */
package com.syvafen.lhyz.ui.personal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.TabPagerAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.widget.TabPageIndicator;

import java.util.ArrayList;

/**
 * 消息中心Activity
 */
public class MessageActivity extends BaseActivity {
	private TabPageIndicator mTabPageIndicator = null;
	private ViewPager mViewPager = null;
	private View rightView = null;
	private View view = null;
	private ArrayList<View> mViews = null;
	private String[] titles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "消息中心", null, false, true);
		titles = new String[] { "推送消息", "站内消息" };
		mViewPager = (ViewPager) findViewById(R.id.message_view_pager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.message_tab_indicator);
		// Index 0 builds the push view and index 1 the site view, so the order of mViews matches
		// titles and the casts in onPageSelected.
		for (int i = 0; i < titles.length; i++) {
			if (i == 0) {
				view = new PushMessageView(this);
				((PushMessageView) view).sendRequest();
			} else if (i == 1) {
				view = new InstationMessageView(this);
			}
			if (mViews == null) {
				mViews = new ArrayList<View>();
			}
			if (view != null) {
				mViews.add(view);
			}
		}
		mViewPager.setAdapter(new TabPagerAdapter(mViews, titles));
		mTabPageIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		// 切换页面时刷新对应消息列表并同步指示器
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page reloads each time it is selected, so returning to a tab requests its data
				// again; the site list first loads here.
				if (position == 0) {
					((PushMessageView) mViews.get(position)).sendRequest();
				}
				if (position == 1) {
					((InstationMessageView) mViews.get(position)).sendRequest();
				}
				// The indicator is moved here to keep its highlighted tab in step with swipes.
				mTabPageIndicator.setCurrentItem(position);
			}
		});
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void getBundle() {

	}

	@Override
	public int getActivityLayout() {
		return R.layout.message_activity;
	}

}
