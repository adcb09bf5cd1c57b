/*
 * Shows a self-rotating banner of ads that are fetched from the server once an image loader is
 * supplied. The response arrives on mHandler, which stores the real ads in tempList and builds the
 * pager through initViewPager. It then starts a loop that advances one page every 8 seconds while
 * more than one ad exists. The adapter reports a near-endless count and maps each position onto a
 * small ring of ImageViews by modulo, so swiping never reaches an end. The host's onResume and
 * onPause calls restart and stop that loop.
 */
package com.syvafen.lhyz.ui.kinds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.AdItem;
import com.syvafen.lhyz.logic.model.response.AdListResp;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.widget.UninterceptableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 ：广告banner
 */
@SuppressLint("HandlerLeak")
public class KindsAdView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final String TAG = "===KindsAdView===";
	private static final int NUMBER_1 = 1;   // 当只有一条广告时
	private static final int NUMBER_2 = 2;   // 当只有两条广告时
	private static final int NUMBER_3 = 3;   // 当只有3条或以上广告时
	private Context mContext;
	private ImageView[] mImages;
	private UninterceptableViewPager viewPager;
	private ImageView[] mIndicatorImgs;
	private int currentIndex;
	private View mLayoutView;
	private LinearLayout mIndicatorLayout;
	private List<AdItem> mList;
	/**
	 * The real ads from the server; mList holds them repeated for the view ring, and clicks and
	 * indicators are indexed against this list.
	 */
	private List<AdItem> tempList;
	private MyViewPagerAdapter myViewPagerAdapter;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**判断是否是获取数据状态 */
	private boolean isLoading = true;
	/**
	 * Set once the first ad response has been handled; onResume only restarts scrolling after
	 * that.
	 */
	private boolean isInitFinished = false;//是否初始化完成了

	public KindsAdView(Context context) {
		super(context);
		initView(context);
	}

	public KindsAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public KindsAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化视图
	 * */
	private void initView(Context context) {
		mContext = context;
		inflate(context, R.layout.kinds_ad_layout, this);
		mLayoutView = findViewById(R.id.kinds_ad_layout);
		mLayoutView.setVisibility(View.VISIBLE);
		viewPager = (UninterceptableViewPager) findViewById(R.id.kinds_ad_viewpager);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.kinds_ad_viewpager_indicator_layout);
		// Images are cached in memory and on disk and rotated according to their EXIF data.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	/**
	 * Calling this starts the ad request; the loader must be set here before the adapter can show
	 * any images.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		Map<String,Object> params = new HashMap<>();
		params.put("position", "1");
		HttpRequestUtil.sendHttpPostRequest(mContext,"adv/getadv", params, AdListResp.class,mHandler);
	}

	/**
	 * 初始化ViewPager
	 * */
	private void initViewPager() {
		if (tempList.size() > 0) {
			mLayoutView.setVisibility(View.VISIBLE);
			// 指示器
			mIndicatorImgs = new ImageView[tempList.size()];
			if (mList == null) {
				mList = new ArrayList<>();
			} else {
				mList.clear();
			}
			// One ad is repeated three times and two ads twice, giving 3 or 4 views, so the pages
			// beside the current one are distinct ImageViews; three or more ads are used once.
			if (tempList.size() == NUMBER_1) {
				mImages = new ImageView[tempList.size() * 3];
				mList.addAll(tempList);
				mList.addAll(tempList);
				mList.addAll(tempList);
			  } else if (tempList.size() == NUMBER_2) {
				mImages = new ImageView[tempList.size() * 2];
				mList.addAll(tempList);
				mList.addAll(tempList);
			  } else {
				mImages = new ImageView[tempList.size()];
				mList.addAll(tempList);
			}
			final int size = mList.size();
			mIndicatorLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				// 为每一个广告位准备一个图片数据
				mImages[i] = new ImageView(mContext);
				mImages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);// ScaleType表示图片以什么标准布满ImageView
				mImages[i].setBackgroundResource(R.drawable.lhyz_default_rect);
				// Only the first tempList.size() iterations create indicators; for example, two
				// ads build four images but two dots.
				if (i < mIndicatorImgs.length) {
					// 为每一个值准备一个指示器
					mIndicatorImgs[i] = new ImageView(mContext);
					mIndicatorImgs[i].setPadding(5, 0, 5, 0);
					mIndicatorImgs[i].setClickable(true);
					mIndicatorImgs[i].setEnabled(false);
					mIndicatorImgs[i].setImageResource(R.drawable.page_indicator_selector);
					mIndicatorLayout.addView(mIndicatorImgs[i]);
				}
			}
			currentIndex = 0;
			// 设置指示器的初始状态
			mIndicatorImgs[currentIndex].setEnabled(true);
			if (myViewPagerAdapter == null) {
				myViewPagerAdapter = new MyViewPagerAdapter();
			}
			viewPager.setHandler(mHandler);
			viewPager.setAdapter(myViewPagerAdapter);
			viewPager.setOnPageChangeListener(this);
		} else {
			mLayoutView.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 自动滚动消息
				if (isAutoScroll()) {
					// Advances by one position; the adapter count is effectively unbounded, so
					// this does not wrap back to 0.
					int currentItem = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(currentItem, true);
					// The next tick is scheduled only while the shared flags allow it; otherwise
					// the loop stops until message 1, onResume or a new response starts it again.
					if (GlobalVariable.isViewPagerRun && !GlobalVariable.isViewPagerDown) {// 是否运行自动滚动
						mHandler.sendEmptyMessageDelayed(0, 8000);
					}
				}
				break;
			case 1:
				if (isAutoScroll()) {// 是否自动滚动
					if (GlobalVariable.isViewPagerRun && !GlobalVariable.isViewPagerDown) {
						// Restarts the loop without moving the page, under the same conditions as
						// the tick.
						sendEmptyMessageDelayed(0, 8000);
					}
				}
				break;
			case 500:
				break;
			case 1000:
				// 网络数据查询成功的处理逻辑
				if (msg.obj != null && msg.obj instanceof AdListResp) {
					AdListResp adListResp = (AdListResp) msg.obj;
					tempList = adListResp.getAdItems();
				}
				// A missing or empty response falls back to a single placeholder ad, so the banner
				// shows one page and does not auto-scroll.
				if (tempList == null || tempList.isEmpty()) {
					tempList = new ArrayList<>();
					AdItem item = new AdItem();
					item.setImage("http://bbs.henanci.com/UploadFile/2010-2/201022322131754781.jpg");
					tempList.add(item);
				}
				initViewPager();
				isInitFinished = true;
				// Removing pending ticks first keeps a single loop running if this branch runs
				// more than once.
				mHandler.removeMessages(0);
				//自动滚动广告
				mHandler.sendEmptyMessageDelayed(0, 8000);
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				break;
			default:
				isLoading = true;
				break;
			}
		}
	};

	/**
	 * PagerAdapter子类,适配图片与ViewPager
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make swiping look endless; every position is reduced modulo
			// mImages.length to pick a view.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are removed only when the ring has four or more entries; with three, the views
			// stay in the container between swipes.
			if (mList.size() >= 4) { 
				container.removeView(mImages[position % mImages.length]);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			try {
				container.addView(mImages[position % mImages.length]);
				// mList is indexed with the same modulo as mImages; with two ads (four views),
				// position 5 shows mList[1].
				if (mImageLoader != null && mList != null && mList.get(position % mImages.length) != null) {
					mImageLoader.displayImage(mList.get(position % mImages.length).getImage(),
							mImages[position % mImages.length], mOptions);
				}
			} catch (Exception e) {
				LogX.getInstance().e(TAG, e.toString());
			}
			mImages[position % mImages.length].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reducing by tempList.size() picks the original ad and matches the duplicated
					// mList order: with two ads, position 3 maps to ad 1 in both lists. An ad
					// without a URL does nothing when clicked.
					AdItem adItem = tempList.get(position % tempList.size());
					String adUrl = adItem.adUrl;
					if (!TextUtils.isEmpty(adUrl)) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mContext, XweiBrowerActivity.class);
						intent.setData(Uri.parse(adItem.adUrl));
						mContext.startActivity(intent);
					}
				}
			});
			return mImages[position % mImages.length];
		}
	}

	// 以下是ViewPager的页面切换监听实现
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The indicator uses the real ad count: with two ads, position 5 lights dot 1.
		setCurIndicator(position % mIndicatorImgs.length);
		try {
			if (mImageLoader != null && mList != null && mList.get(position % mImages.length) != null) {
				mImageLoader.displayImage(mList.get(position % mImages.length).getImage(),
						mImages[position % mImages.length], mOptions);
			}
		} catch (Exception e) {
			LogX.getInstance().e(TAG, e.toString());
		}
	}

	public void onResume(){
		if(isInitFinished){
			// Pending ticks are removed before rescheduling so resuming twice does not start two
			// loops.
			mHandler.removeMessages(0);
			//自动滚动广告
			mHandler.sendEmptyMessageDelayed(0, 8000);
		}
	}


	public void onPause(){
		// Drops every pending message, which stops auto-scrolling until onResume or a new
		// response.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 广告是否需要自动滚动(多于一条时)
	 * @return isAutoScroll
	 */
	private boolean isAutoScroll() {
		// Only more than one real ad scrolls; a single ad or the placeholder never does, even
		// though it is shown as three pages.
		if (tempList != null && tempList.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * 设置选中的tip的背景
	 *
	 * @param position
	 */
	private void setCurIndicator(int position) {
		// Exactly the dot at position is enabled and all others are disabled.
		for (int i = 0; i < mIndicatorImgs.length; i++) {
			if (i == position) {
				mIndicatorImgs[i].setEnabled(true);
			} else {
				mIndicatorImgs[i].setEnabled(false);
			}
		}
	}

}
