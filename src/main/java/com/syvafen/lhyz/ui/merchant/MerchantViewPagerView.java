/*
 * Shows a looping carousel of hot shops inside the merchant header. Setting the image loader
 * requests shop/hot. The reply, handled on mHandler, turns each shop into an AdItem holding its
 * head image and id, builds the page views and indicator dots, and starts an 8-second auto-scroll
 * timer driven by message 0. The pager adapter reports an endless count and maps every page back
 * onto a small reused ImageView array with modulo, while dots and taps map onto the real shop
 * count. The host's onResume and onPause restart or cancel the timer.
 */
package com.syvafen.lhyz.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.AdItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.response.HotShopResp;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LogX;
import com.syvafen.lhyz.widget.UninterceptableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 热门商家轮播图
 */
@SuppressLint("HandlerLeak")
public class MerchantViewPagerView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private MyViewPagerAdapter myViewPagerAdapter;
    private UninterceptableViewPager viewPager;

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    // 滚动条图片
    private List<AdItem> mList;

    // 临时图片
    private List<AdItem> tempList;

    /**
     * Last hot-shop list; it is kept when a later 1000 message carries no HotShopResp.
     */
    private List<ShopItem> shopItems;

    private LinearLayout mIndicatorLayout;

    // 指示器图像数组
    private ImageView[] mIndicatorImgs;

    /**
     * One view per entry of mList, reused for every page index that is congruent to it modulo the
     * array length.
     */
    private ImageView[] mImages;

    // 当前位置
    private int currentIndex;
    private boolean isLoading = true;
    private static final String TAG = "===KindsAdView===";
    private static final int NUMBER_1 = 1;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_3 = 3;

    /**
     * Becomes true after the first hot-shop reply; onResume restarts the timer only after that.
     */
    private boolean isInitFinished = false;

    public MerchantViewPagerView(Context context) {
        super(context);
        initView(context);
    }

    public MerchantViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MerchantViewPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        inflate(context, R.layout.merchant_viewpager_view, this);
        // Stays hidden until a reply with at least one shop arrives.
        mLayoutView = findViewById(R.id.merchant_viewpager_layout);
        mLayoutView.setVisibility(View.GONE);
        viewPager = (UninterceptableViewPager) findViewById(R.id.merchant_viewpager);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.merchant_viewpager_indicator_layout);
        // Images are cached in memory and on disk, and EXIF orientation is honoured.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Besides storing the loader that every page uses, this posts message 3, which the default
     * branch handles by setting isLoading, and starts the hot-shop request.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
        mHandler.sendEmptyMessage(NUMBER_3);

        Map<String, Object> reqMap = new HashMap<String, Object>();
        HttpRequestUtil.sendHttpPostRequest(mContext, "shop/hot", reqMap,
                HotShopResp.class, mHandler);
    }

    /**
     * 1000 is the hot-shop reply. 0 turns one page and schedules itself again after 8000 ms while
     * GlobalVariable.isViewPagerRun is set and isViewPagerDown is clear; 1 only schedules the next
     * turn under the same checks. The pager receives this handler through setHandler. -1 shows a
     * toast, while 2000 and 500 are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null && msg.obj instanceof HotShopResp) {
                        HotShopResp localHotShopResp = (HotShopResp) msg.obj;
                        shopItems = localHotShopResp.getShopItems();
                    }
                    // A reply without a list leaves an empty list, which hides the carousel.
                    if (shopItems == null) {
                        shopItems = new ArrayList<ShopItem>();
                    }
                    tempList = new ArrayList<AdItem>();
                    AdItem adItem = null;
                    for (ShopItem item : shopItems) {
                        adItem = new AdItem();
                        adItem.setAdUrl(item.getHeadImageUrl());
                        adItem.setShopId(item.getShopId());
                        tempList.add(adItem);
                    }
                    initViewPager();

                    isInitFinished = true;
                    // Removing any pending 0 first keeps a single timer running.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 8000);
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    break;
                case NUMBER_1:
                    if (isAutoScroll() && GlobalVariable.isViewPagerRun && !GlobalVariable.isViewPagerDown) {
                        mHandler.sendEmptyMessageDelayed(0, 8000);
                    }
                    break;
                case 500:
                    break;
                case 0:// 滚动图片
                    // With a single real shop nothing scrolls.
                    if (isAutoScroll()) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        if (GlobalVariable.isViewPagerRun && !GlobalVariable.isViewPagerDown) {
                            mHandler.sendEmptyMessageDelayed(0, 8000);
                        }
                    }
                    break;
                default:
                    isLoading = true;
                    break;
            }
        }
    };

    /**
     * Pads mList so the pager has enough separate views: one shop is repeated three times, two
     * shops twice (four views), and three or more are used once. The dots stay at the real count.
     * For example, two shops give mList [a, b, a, b], and page 5 shows view 1 (b) and lights dot
     * 1.
     */
    private void initViewPager() {
        if (tempList.size() > 0) {
            mLayoutView.setVisibility(View.VISIBLE);
            // 滚动条显示页面圆点
            mIndicatorImgs = new ImageView[tempList.size()];
            // 图片列表
            if (mList == null) {
                mList = new ArrayList<AdItem>();
            } else {
                mList.clear();
            }
            // 如果轮播图只有一张图片
            if (tempList.size() == NUMBER_1) {
                // 图片只设置3个
                mImages = new ImageView[tempList.size() * NUMBER_3];
                mList.addAll(tempList);
                mList.addAll(tempList);
                mList.addAll(tempList);
            } else if (tempList.size() == NUMBER_2) {
                // 图片只设置4个
                mImages = new ImageView[tempList.size() * NUMBER_2];
                mList.addAll(tempList);
                mList.addAll(tempList);
            } else {
                mImages = new ImageView[tempList.size()];
                mList.addAll(tempList);
            }

            int size = mList.size();
            mIndicatorLayout.removeAllViews();
            // Only the first tempList.size() passes create dots, one per real shop.
            for (int j = 0; j < size; j++) {
                mImages[j] = new ImageView(mContext);
                mImages[j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImages[j].setBackgroundResource(R.drawable.lhyz_default_rect);
                if (j < mIndicatorImgs.length) {
                    mIndicatorImgs[j] = new ImageView(mContext);
                    mIndicatorImgs[j].setPadding(10, 0, 10, 0);
                    mIndicatorImgs[j].setClickable(true);
                    mIndicatorImgs[j].setEnabled(false);
                    mIndicatorImgs[j].setImageResource(R.drawable.page_indicator_selector);
                    mIndicatorLayout.addView(mIndicatorImgs[j]);
                }
            }
            currentIndex = 0;
            // 设定当前的引导页
            mIndicatorImgs[currentIndex].setEnabled(true);
            // The adapter object is reused across replies; setAdapter makes the pager rebuild its
            // pages from the new arrays.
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

    /**
     * Restarts the timer only once data has loaded, removing any pending 0 first so that two
     * timers never run.
     */
    public void onResume() {
        if (isInitFinished) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 8000);// 启动轮播
        }
    }

    public void onPause() {
        // Drops every pending message, including the next scroll.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // The dot index uses the real shop count and the image index uses the view count; errors
        // while loading are only logged.
        setCurIndicator(index % mIndicatorImgs.length);
        try {
            if (mImageLoader != null && mList != null && mList.get(index % mImages.length) != null) {
                mImageLoader.displayImage(mList.get(index % mImages.length).getAdUrl(), mImages[index
                        % mImages.length], mOptions);
            }
        } catch (Exception e) {
            LogX.getInstance().e(TAG, e.toString());
        }
    }

    /**
     * @return
     * @Description：判断是否达到轮播图片的条件
     */
    private boolean isAutoScroll() {
        // True only with more than one real shop.
        return tempList != null && tempList.size() > 1;
    }

    /**
     * @param position
     * @Description：切换指示器
     */
    private void setCurIndicator(int position) {
        for (int i = 0; i < mIndicatorImgs.length; i++) {
            if (i == position) {
                mIndicatorImgs[i].setEnabled(true);
            } else {
                mIndicatorImgs[i].setEnabled(false);
            }
        }
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An endless count lets the pager keep moving forward, and every position is folded
            // back with modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mList.size() >= 4) {
                container.removeView(mImages[position % mImages.length]);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                // Any exception from attaching or loading is logged, and the view is still
                // returned.
                container.addView(mImages[position % mImages.length]);
                if (mImageLoader != null && mList != null && mList.get(position % mImages.length) != null) {
                    mImageLoader.displayImage(mList.get(position % mImages.length).getAdUrl(), mImages[position
                            % mImages.length], mOptions);
                }
            } catch (Exception e) {
                LogX.getInstance().e(TAG, e.toString());
            }
            mImages[position % mImages.length].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mList repeats tempList, so position modulo tempList.size() names the same
                    // shop as the view. With two shops, page 7 shows view 3 (b) and opens
                    // tempList[1] (b).
                    AdItem bean = tempList.get(position % tempList.size());
                    Bundle bundle = new Bundle();
                    bundle.putInt("shopId", bean.getShopId());
                    Intent intent = new Intent(mContext, MerchantDetailActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            return mImages[position % mImages.length];
        }
    }

    /**
     * Outer container; initView hides it, and initViewPager shows it or hides it again depending
     * on the shop count.
     */
    private View mLayoutView;
}
