/*
 * Shows the first-run guide. initViews inflates one page and one indicator dot per entry in
 * GUIDE_LAYOUTS, initAdapter hands the pages to a ViewPager, and onPageSelected enables only the
 * dot of the current page. The button on the last page records the guide as seen in preferences,
 * opens KindsMainActivity and finishes this screen.
 */
package com.syvafen.lhyz.ui.load;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;

import java.util.ArrayList;

/**
 * 首次安装的引导页：五页左右滑动，最后一页的按钮进入首页
 */
public class GuideViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/** 引导页布局 */
	private static final int[] GUIDE_LAYOUTS = { R.layout.guide_view_item_1, R.layout.guide_view_item_2,
			R.layout.guide_view_item_3, R.layout.guide_view_item_4, R.layout.guide_view_item_5 };

	private ViewPager mViewPager;

	/** 页面下方的圆点，当前页的可用（enabled） */
	private LinearLayout mIndicatorLayout;

	private ImageView[] mIndicatorViews;

	/**
	 * Filled in initViews; bindListener and the pager adapter both read it, so it must be built
	 * before either runs.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();

	@Override
	public int getActivityLayout() {
		return R.layout.guide_view_main;
	}

	@Override
	public void getBundle() {
	}

	@Override
	public void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.guidePages);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.viewGroup);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mIndicatorViews = new ImageView[GUIDE_LAYOUTS.length];
		// 5 dp is turned into pixels once here, such as 15 px at density 3.0, and the same margin
		// goes on both sides of every dot.
		int margin = dip2px(5);
		for (int i = 0; i < GUIDE_LAYOUTS.length; i++) {
			// Pages are inflated without a parent; the pager adds them to its container later.
			mPageViews.add(inflater.inflate(GUIDE_LAYOUTS[i], null));
			ImageView dot = new ImageView(mContext);
			// Dots start disabled; the enabled state is what marks the current page.
			dot.setEnabled(false);
			dot.setImageResource(R.drawable.page_indicator_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mIndicatorLayout.addView(dot, params);
			mIndicatorViews[i] = dot;
		}
		// The pager starts on page 0 without calling onPageSelected, so the first dot is enabled
		// by hand.
		mIndicatorViews[0].setEnabled(true);
	}

	@Override
	public void bindListener() {
		mViewPager.setOnPageChangeListener(this);
		// 最后一页的“立即体验”
		View beginButton = mPageViews.get(GUIDE_LAYOUTS.length - 1).findViewById(R.id.tiyan_button);
		// The button is looked up inside the last page's view, so that layout must contain
		// tiyan_button.
		beginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMain();
			}
		});
	}

	@Override
	public void initAdapter() {
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 记下引导已看过（与 LoadActivity 读的是同一个键），进入首页
	 */
	private void startMain() {
		SharedPreferences.Editor editor = getSharedPreferences("guide_view_preference_flag", 0).edit();
		// Writing false under this key, which shares its name with the file, is what marks the
		// guide as seen.
		editor.putBoolean("guide_view_preference_flag", false);
		// commit writes synchronously, so the flag is saved before the next screen starts.
		editor.commit();
		startActivity(new Intent(mContext, KindsMainActivity.class));
		// Finishing removes the guide from the back stack, so pressing back on the main screen
		// does not return here.
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mIndicatorViews.length; i++) {
			// Enables only the dot at position; for example, position 2 leaves dots 0, 1, 3 and 4
			// disabled.
			mIndicatorViews[i].setEnabled(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Serves the pre-inflated views in mPageViews, each keyed by the view object itself.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
