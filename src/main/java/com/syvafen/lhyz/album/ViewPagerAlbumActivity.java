/*
 * Shows a list of image URLs as swipeable, zoomable pages, starting at a chosen page, with a
 * "current/total" counter in the title. getBundle reads the list and the start index from the
 * intent. initViews builds the image options that all pages share and finds the views. initAdapter
 * attaches an adapter that makes one PhotoView per page. Selecting a page updates the counter, and
 * tapping a photo shows or hides the title bar.
 */
package com.syvafen.lhyz.album;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.component.HackyViewPager;
import com.syvafen.lhyz.album.component.PhotoView;
import com.syvafen.lhyz.album.component.PhotoViewAttacher;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

import java.util.ArrayList;

/**
 * 相册：从点击的那张图片开始左右翻看，可缩放，单击隐藏或显示标题栏
 */
public class ViewPagerAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/** 图片链接 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();

	/** 开始显示的图片位置 */
	private int index = 0;

	private HackyViewPager mViewPager;

	/** 标题栏 */
	private View mTitleLayout;

	/** 标题，显示“当前/总数” */
	private TextView mTitleView;

	private DisplayImageOptions mOptions;

	@Override
	public int getActivityLayout() {
		return R.layout.images_activity;
	}

	@Override
	public void getBundle() {
		// A missing list leaves imageUrlList empty, so the pager has no pages and showIndex writes
		// an empty title.
		ArrayList<String> list = getIntent().getStringArrayListExtra("imageUrlList");
		if (list != null) {
			imageUrlList.addAll(list);
		}
		index = getIntent().getIntExtra("index", 0);
		// An out-of-range index falls back to 0, and so does any index when the list is empty; for
		// example, index 5 with 3 URLs becomes 0.
		if (index < 0 || index >= imageUrlList.size()) {
			index = 0;
		}
	}

	@Override
	public void initViews() {
		// Every page uses this one options object: the square placeholder shows while loading and
		// on failure, and images are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lhyz_default_square)
				.showImageOnFail(R.drawable.lhyz_default_square).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		CommonTitleUtil.initCommonTitle(this, "", null, false, true);
		mTitleLayout = findViewById(R.id.images_title_layout);
		mTitleView = (TextView) findViewById(R.id.common_title_center_text);
		mViewPager = (HackyViewPager) findViewById(R.id.images_viewpager);
	}

	@Override
	public void bindListener() {
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initAdapter() {
		mViewPager.setAdapter(new AlbumPagerAdapter());
		// showIndex is also called directly, so the counter is set even if the page never changes.
		mViewPager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		if (imageUrlList.isEmpty()) {
			mTitleView.setText("");
		} else {
			// Positions start at zero, so position 0 of 3 reads "1/3".
			mTitleView.setText((position + 1) + "/" + imageUrlList.size());
		}
	}

	@Override
	public void onPageSelected(int position) {
		showIndex(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 每页一个可缩放的图片
	 */
	private class AlbumPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView, which is added to the container and returned as the
			// page key; that is why isViewFromObject compares identities and destroyItem removes
			// the object itself.
			PhotoView photoView = new PhotoView(mContext);
			imageLoader.displayImage(imageUrlList.get(position), photoView, mOptions);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					mTitleLayout.setVisibility(mTitleLayout.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
