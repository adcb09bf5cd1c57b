/*
 * A LinearLayout that shows one category's paged item list under a header of swipeable banner
 * images, both fetched by POST requests. Callers set the category and type, then requestData
 * builds the request parameters and sends both requests. Pull-down resets to page 1 and pull-up
 * moves to the next page before resending. Replies arrive on two Handlers: the banner one rebuilds
 * or hides the header, and the list one ends the refresh, rolls the page back on a failed reply
 * and replaces or appends rows. Tapping a banner or a row opens TaoDetailActivity with that item's
 * id and type.
 */
package com.syvafen.lhyz.ui.tao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.NewsCategotyItem;
import com.syvafen.lhyz.logic.model.TaoItem;
import com.syvafen.lhyz.logic.model.response.TaoGalleryListResp;
import com.syvafen.lhyz.logic.model.response.TaoListResp;
import com.syvafen.lhyz.ui.tao.adapter.TaoListAdapter;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.InsideViewPager;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class TaoPagerView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Header container; galleryHandler hides it when the banner reply has no items and
	 * initHeaderViewPager shows it again.
	 */
	private RelativeLayout mHeaderLayout;
	/** 广告滚动的视图 **/
	private InsideViewPager mHeaderViewPager;
	private LinearLayout mIndicatorView;
	/** 广告滚动图片和指示圆点 **/
	private ImageView[] mImages, mIndicatorImgs;
	private Context mContext;

	/** 当前新闻分类 **/
	private NewsCategotyItem mCategotyItem;
	private ListView mListView;
	private TaoListAdapter mAdapter;

	/**
	 * pageNum is the 1-based page last requested. It is rolled back when a page fails or comes
	 * back empty, so the next pull-up asks for the same page again. pageSize is sent as "ppp".
	 */
	private int pageNum = 1, pageSize = 10;
	/**
	 * currentIndex is the banner page whose dot is enabled. type stays -1 until setType is called
	 * and is sent as "t_type".
	 */
	private int currentIndex, type = -1;
	/** 请求参数集合 **/
	private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
	/**
	 * Banner request parameters: only cat_id and t_type, never page or ppp, because the banner
	 * list is not paged.
	 */
	private HashMap<String, Object> paramRecommendHashMap = new HashMap<String, Object>();
	/** 列表数据集合 **/
	private ArrayList<TaoItem> mTaoList = new ArrayList<TaoItem>();
	/** 广告列表实体 **/
	private ArrayList<TaoItem> mGalleryList = new ArrayList<TaoItem>();
	private PullToRefreshListView mPullToRefreshListView;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Both constructors use the same order: init must inflate the layout and find mListView before
	 * the header, listener and adapter steps can use it.
	 */
	public TaoPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
		addHeaderView();
		bindListener();
		initAdapter();
	}

	public TaoPagerView(Context context) {
		super(context);
		mContext = context;
		init(context);
		addHeaderView();
		bindListener();
		initAdapter();
	}

	/**
	 * Page 1 replaces the rows and later pages append. An empty page 1 clears the rows, installs a
	 * fresh empty adapter and shows a toast. An empty later page undoes the increment: if page 3
	 * is empty, pageNum goes back to 2 and the next pull-up asks for 3 again.
	 */
	protected void handlePageList(ArrayList<TaoItem> list) {
		if (!ListUtil.isEmpty(list)) {
			if (pageNum == 1) {
				mTaoList.clear();
			}
			mTaoList.addAll(list);
			mAdapter.setList(mTaoList);
			mAdapter.notifyDataSetChanged();
		} else {
			if (pageNum == 1) {
				mTaoList.clear();
				initAdapter();
				Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
			} else {
				pageNum--;
			}
		}
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Guards requestData so a page loads once until setInit(false) is called.
	 */
	private boolean isInit = false;

	public void setType(int type) {
		this.type = type;
	}

	public void setCategotyItem(NewsCategotyItem categotyItem) {
		this.mCategotyItem = categotyItem;
	}
	

	private void init(Context context) {
		// Banner images show a transparent placeholder while loading, are cached in memory and on
		// disk, and follow EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_transparent_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		inflate(context, R.layout.news_page_view, this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.page_view_list);
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	/**
	 * Always resets page to 1 and sets page and ppp. cat_id and t_type are written only when a
	 * category is set; otherwise both maps keep whatever values they already hold.
	 */
	public void initParamsMap() {
		pageNum = 1;
		if (mCategotyItem != null) {
			paramHashMap.put("cat_id", mCategotyItem.getCateId());
			paramHashMap.put("t_type", type);
			paramRecommendHashMap.put("cat_id", mCategotyItem.getCateId());
			paramRecommendHashMap.put("t_type", type);
		}
		paramHashMap.put("page", pageNum);
		paramHashMap.put("ppp", pageSize);
	}

	public ListView getListView() {
		return mListView;
	}

	private void bindListener() {
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, so handlePageList replaces the rows instead of
				// appending.
				pageNum = 1;
				paramHashMap.remove("page");
				paramHashMap.put("page", pageNum);
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is increased before the request is sent. taoHandler and handlePageList
				// lower it again if that page fails or is empty.
				pageNum++;
				paramHashMap.remove("page");
				paramHashMap.put("page", pageNum);
				sendRequest();
			}
		});
	}

	/**
	 * Each call sends both requests, so every pull also reloads the banner header.
	 */
	private void sendRequest() {
		HttpRequestUtil.sendHttpPostRequest(mContext, "taobao/recommendlist", paramRecommendHashMap,
				TaoGalleryListResp.class, galleryHandler);

		HttpRequestUtil.sendHttpPostRequest(mContext, "taobao/list", paramHashMap, TaoListResp.class,
				taoHandler);
	}

	/**
	 * Loads only once until setInit(false) is called, each load from page 1 with the current type.
	 * The flag is set even without a category, so no request is sent later unless it is reset.
	 */
	public void requestData() {
		if (!isInit) {
			isInit = true;
			initParamsMap();
			if (mCategotyItem != null) {
				// The progress dialog is shown only for this first load; taoHandler dismisses it
				// on any reply.
				ProgressUtil.showProgressDialog(mContext, mContext.getString(R.string.loading));
				sendRequest();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler galleryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof TaoGalleryListResp) {
				TaoGalleryListResp resp = (TaoGalleryListResp) msg.obj;
				// Replaces the list reference that MyPagerAdaper, onPageSelected and the tap
				// handler all read.
				mGalleryList = resp.getTaoGalleryList();
				if (!ListUtil.isEmpty(mGalleryList)) {
					initHeaderViewPager();
				} else {
					mHeaderLayout.setVisibility(View.GONE);
				}
			}
		}

	};

	private Handler taoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Done for every outcome, so the spinner and the pull indicator never stay up after a
			// reply.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			// Any code other than 1000 undoes a pull-up increment. Page 1 is never lowered.
			if (msg.what != 1000 && pageNum > 1) {
				pageNum--;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				if (msg.obj != null && msg.obj instanceof TaoListResp) {
					TaoListResp resp = (TaoListResp) msg.obj;

					ArrayList<TaoItem> list = resp.getTaoItemList();
					if (mAdapter != null) {
						// Extra data is passed to the adapter before handlePageList notifies it,
						// so rows drawn on that refresh can use it.
						mAdapter.setOtherJson(resp.other);
					}
					handlePageList(list);
				}

				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Builds a new adapter each time, which drops all rows the old one held.
	 */
	private void initAdapter() {
		mAdapter = new TaoListAdapter(mContext);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/** 添加header上面的滚动广告 **/
	private void addHeaderView() {
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.news_page_view_header, null);
		mHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.header_viewpager_layout);
		mHeaderViewPager = (InsideViewPager) headerView.findViewById(R.id.header_viewpager);
		mIndicatorView = (LinearLayout) headerView.findViewById(R.id.header_viewpager_indicator_layout);
		// Taps on the banner pager go to MySimpleGesture, which opens the detail screen.
		mHeaderViewPager.setDetector(new GestureDetector(new MySimpleGesture()));
		mListView.addHeaderView(headerView);
	}

	/** 初始化广告滚动栏和下面的圆点 **/
	private void initHeaderViewPager() {
		// Old dots are removed first so repeated banner replies do not stack indicators.
		mIndicatorView.removeAllViews();
		mHeaderLayout.setVisibility(View.VISIBLE);
		if (!ListUtil.isEmpty(mGalleryList)) {
			// One image and one dot per banner item. For example, 3 items give 3 pages and 3 dots,
			// with only the first dot enabled after setup.
			mImages = new ImageView[mGalleryList.size()];
			mIndicatorImgs = new ImageView[mGalleryList.size()];
			for (int i = 0; i < mGalleryList.size(); i++) {
				mImages[i] = new ImageView(mContext);
				mImages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImages[i].setBackgroundResource(R.drawable.lhyz_default_rect);
				imageLoader.displayImage(mGalleryList.get(i).getImageUrl(), mImages[i], options);

				mIndicatorImgs[i] = new ImageView(mContext);
				mIndicatorImgs[i].setPadding(10, 0, 10, 0);
				mIndicatorImgs[i].setClickable(true);
				// A disabled dot means an unselected page; setCurIndicator moves the enabled state
				// to the current page.
				mIndicatorImgs[i].setEnabled(false);
				mIndicatorImgs[i].setImageResource(R.drawable.page_indicator_selector);
				mIndicatorView.addView(mIndicatorImgs[i]);
			}
			mHeaderViewPager.setAdapter(new MyPagerAdaper());
			currentIndex = 0;
			mIndicatorImgs[currentIndex].setEnabled(true);
			mHeaderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The current page's image is requested again each time the page is selected.
					ImageView imageView = mImages[position];
					if (imageView != null && !ListUtil.isEmpty(mGalleryList) && mGalleryList.get(position) != null) {
						String url = mGalleryList.get(position).getImageUrl();
						imageLoader.displayImage(url, imageView, options);
					}
					setCurIndicator(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	private void setCurIndicator(int positon) {
		// Ignores positions outside the image array and repeated selection of the current page;
		// otherwise it swaps the enabled dot and records the new index.
		if (positon >= 0 && positon <= (mImages.length - 1) && currentIndex != positon) {
			mIndicatorImgs[positon].setEnabled(true);
			mIndicatorImgs[currentIndex].setEnabled(false);
			currentIndex = positon;
		}
	}

	/** 适配滚动广告的适配器 **/
	private class MyPagerAdaper extends PagerAdapter {
		@Override
		public int getCount() {
			return mGalleryList != null ? mGalleryList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Views live in mImages and are only detached here, so instantiateItem can add the
			// same view again later.
			if (mImages != null && mImages.length > position) {
				((ViewPager) container).removeView(mImages[position]);
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImages[position]);
			return mImages[position];
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed so they do not open anything.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap opens the detail screen for the banner page currently shown.
			if (mHeaderViewPager != null && mGalleryList != null
					&& mGalleryList.get(mHeaderViewPager.getCurrentItem()) != null) {
				String taoId = mGalleryList.get(mHeaderViewPager.getCurrentItem()).getId();
				String taoType = mGalleryList.get(mHeaderViewPager.getCurrentItem()).getType();
				Intent intent = new Intent();
				intent.putExtra("taoId", taoId);
				intent.putExtra("taoType", taoType);
				intent.setClass(mContext, TaoDetailActivity.class);
				mContext.startActivity(intent);
			}
			return true;
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has two header rows before the first item
		int index = position - 2;
		// Skips header rows and any position past the loaded rows, so only real list items open
		// the detail screen.
		if (mTaoList != null && index >= 0 && mTaoList.size() > index) {
			
			String taoId = mTaoList.get(index).getId();
			String taoType = mTaoList.get(index).getType();
			Intent intent = new Intent();
			intent.putExtra("taoId", taoId);
			intent.putExtra("taoType", taoType);
			intent.setClass(mContext, TaoDetailActivity.class);
			mContext.startActivity(intent);
		}

	}
}
