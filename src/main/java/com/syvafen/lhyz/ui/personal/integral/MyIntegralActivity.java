/*
 * Hosts the credit screen: two tabbed pages in a ViewPager, the income list and the spending list,
 * plus a title button that opens IntegralCenterActivity. The income page is requested as soon as
 * it is built. The spending page is requested only the first time it is selected. mRequested
 * records which pages have already been asked for, so this activity fetches each one once.
 * bindListener relies on rightView, which initViews finds.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.TabPagerAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.widget.TabPageIndicator;

import java.util.ArrayList;

/**
 * 我的积分Activity
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {
	private TabPageIndicator mTabPageIndicator = null;
	private ViewPager mViewPager = null;

	private View rightView = null;
	private View view = null;

	private ArrayList<View> mViews = null;
	private String titles[] = null;
	/**
	 * One flag per tab, indexed like mViews and titles. A flag becomes true once that tab's first
	 * request has been sent.
	 */
	private boolean[] mRequested = new boolean[2];

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "我的积分", "兑换", false, false);
		rightView = (RelativeLayout) findViewById(R.id.common_title_right);
		titles = new String[] { "积分历史", "兑换记录" };
		mViewPager = (ViewPager) findViewById(R.id.myintegral_view_pager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.myintegral_tab_indicator);

		// Builds one view per title. The loop order sets the tab order, so index 0 is income and
		// index 1 is spending, matching the casts in onPageSelected.
		for (int i = 0; i < titles.length; i++) {
			if (i == 0) {
				// The income page starts loading at once because it is the page shown first.
				view = new MyIncomeView(this);
				((MyIncomeView) view).sendRequest();
				mRequested[i] = true;
			} else if (i == 1) {
				view = new MyOutcomeView(this);
			}
			if (mViews == null) {
				mViews = new ArrayList<View>();
			}
			if (view != null) {
				mViews.add(view);
			}
		}

		// TabPagerAdapter pairs mViews with titles by index, so both must keep the same length and
		// order.
		mViewPager.setAdapter(new TabPagerAdapter(mViews, titles));
		mTabPageIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		// Attached after setCurrentItem(0), so selecting item 0 here starts no second request.
		// Each view's request is sent only on its first load, so later selections keep the rows already shown.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0 && !mRequested[position]) {
					mRequested[position] = true;
					((MyIncomeView) mViews.get(position)).sendRequest();
				}
				if (position == 1 && !mRequested[position]) {
					mRequested[position] = true;
					((MyOutcomeView) mViews.get(position)).sendRequest();
				}
				// Keeps the tab strip's highlight in step with swipes on the pager.
				mTabPageIndicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public int getActivityLayout() {
		return R.layout.myintegral_activity;
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void bindListener() {
		rightView.setOnClickListener(this);
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void onClick(View v) {
		// Only the title's right-hand view opens IntegralCenterActivity; clicks from any other
		// view do nothing.
		if (v == rightView) {
			Intent intent = new Intent(this, IntegralCenterActivity.class);
			startActivity(intent);
		}
	}

}
