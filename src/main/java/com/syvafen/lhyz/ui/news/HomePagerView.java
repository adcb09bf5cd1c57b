/*
 * Shows one news category as a pull-to-refresh list with an image carousel as its list header.
 * requestData and both pull gestures send two POST requests through HttpRequestUtil: one for
 * recommended gallery items and one for a page of news. Each reply goes to its own Handler. The
 * gallery handler rebuilds the carousel and its indicator dots, and the news handler replaces or
 * appends list rows according to pageNum. Callers set the category and region, call initParamsMap,
 * then requestData, because requests send whatever the two parameter maps hold at that moment.
 * Tapping a carousel page or a list row opens NewsImagesActivity for type "3" and
 * NewsDetailWebViewActivity for any other type.
 */
package com.syvafen.lhyz.ui.news;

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
import com.syvafen.lhyz.logic.model.NewsItem;
import com.syvafen.lhyz.logic.model.response.NewsGalleryListResp;
import com.syvafen.lhyz.logic.model.response.NewsListResp;
import com.syvafen.lhyz.ui.news.adapter.NewsListAdapter;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.InsideViewPager;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻首页Pager页面
 *
 */
@SuppressLint("HandlerLeak")
public class HomePagerView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private NewsCategotyItem mCategotyItem;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private InsideViewPager mHeaderViewPager;
    private DisplayImageOptions options;
    private RelativeLayout mHeaderLayout;

    /**
     * One-based page counter that is sent as "page". A pull-up raises it before the reply arrives,
     * so failed or empty replies lower it again and the next pull-up asks for the same page.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Sent as area_id until setRegId replaces it; the pull handlers copy the current value into
     * both maps on every pull.
     */
    private String regId = "-1";


    /**
     * The news/list map carries cat_id, area_id, page and ppp, while paramRecommendHashMap below
     * carries only cat_id and area_id for news/recommendlist. Both maps are mutated in place
     * between requests.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
    private HashMap<String, Object> paramRecommendHashMap = new HashMap<String, Object>();

    private NewsListAdapter mAdapter;

    private ArrayList<NewsItem> mNewsList = new ArrayList<NewsItem>();
    private ArrayList<NewsItem> mGalleryList = new ArrayList<NewsItem>();


    private LinearLayout mIndicatorView;
    /**
     * Parallel arrays with one page image and one indicator dot per gallery item, rebuilt together
     * by initHeaderViewPager.
     */
    private ImageView[] mImages;
    private ImageView[] mIndicatorImgs;
    /**
     * Index of the one indicator dot that is currently enabled.
     */
    private int currentIndex;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Lets requestData load only once; setInit(false) re-arms it.
     */
    private boolean isInit = false;

    @SuppressLint("HandlerLeak")
    private Handler galleryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The header is hidden before the reply is checked, so a missing or empty gallery
            // leaves the carousel hidden; initHeaderViewPager shows it again.
            mHeaderLayout.setVisibility(View.GONE);
            if (msg.obj == null || !(msg.obj instanceof NewsGalleryListResp)) {
                return;
            }
            NewsGalleryListResp resp = (NewsGalleryListResp) msg.obj;
            mGalleryList = resp.getNewsGalleryList();
            if (ListUtil.isEmpty(mGalleryList)) {
                return;
            }
            initHeaderViewPager();

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler newsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, errors included, so the loading dialog and the pull
            // indicator always stop.
            ProgressUtil.dismissProgressDialog();
            mPullToRefreshListView.onRefreshComplete();
            // Rolls back a failed pull-up, including a 1000 reply whose object is not a
            // NewsListResp. Example: a pull-up moves pageNum from 2 to 3, a timeout (2000)
            // arrives, and pageNum returns to 2. Page 1 is never lowered.
            if (pageNum > 1 && (msg.what != 1000 || !(msg.obj instanceof NewsListResp))) {
                pageNum--;
            }
            switch (msg.what) {
                case 1000:// 访问成功处理流程
                    if (msg.obj == null || !(msg.obj instanceof NewsListResp)) {
                        return;
                    }
                    NewsListResp resp = (NewsListResp) msg.obj;
                    ArrayList<NewsItem> list = resp.getNewsItemList();
                    if (mAdapter!= null) {
                        // The extra JSON is handed over before handlePageList calls
                        // notifyDataSetChanged, so rows rebind with it.
                        mAdapter.setOtherJson(resp.other);
                    }
                    handlePageList(list);
                    break;
                case -1:// 出错处理流程
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2000:// 连接超时处理流程
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 500:// 连接出错处理流程
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Four cases. An empty page 1 clears the rows, builds a fresh adapter and shows a no-data
     * toast. An empty later page only lowers pageNum. A non-empty page 1 replaces the rows. A
     * non-empty later page is appended: with ppp 10, page 2 makes 20 rows.
     */
    protected void handlePageList(ArrayList<NewsItem> list) {
        if(ListUtil.isEmpty(list)) {
            if (pageNum == 1) {
                mNewsList.clear();
                initAdapter();
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
            } else {
                pageNum--;
            }
        } else {
            if (pageNum == 1) {
                mNewsList.clear();
            }
            mNewsList.addAll(list);
            mAdapter.setList(mNewsList);
            mAdapter.notifyDataSetChanged();
        }

    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setCategotyItem(NewsCategotyItem mCategotyItem) {
        this.mCategotyItem = mCategotyItem;
    }

    /**
     * The call order matters. init inflates the layout and finds mListView, which addHeaderView
     * and bindListener then use. The header is added before initAdapter sets the adapter, because
     * older ListView versions reject headers added after setAdapter.
     */
    public HomePagerView(Context context) {
        super(context);
        mContext = context;
        init(context);
        addHeaderView();
        bindListener();
        initAdapter();
    }

    /**
     * Same sequence as the one-argument constructor, for inflation from XML.
     */
    public HomePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
        addHeaderView();
        bindListener();
        initAdapter();
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Shows a transparent placeholder while loading, caches in memory and on disk, and honours
        // EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysh_transparent_img)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        inflate(context, R.layout.news_page_view, this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.page_view_list);
        mListView = mPullToRefreshListView.getRefreshableView();
    }

    /**
     * Resets to page 1. cat_id and area_id are written only when a category is set, while page and
     * ppp go only into the news map.
     */
    public void initParamsMap() {
        pageNum = 1;
        if (mCategotyItem != null) {
            paramHashMap.put("cat_id", mCategotyItem.getCateId());
            paramHashMap.put("area_id", regId);

            paramRecommendHashMap.put("cat_id", mCategotyItem.getCateId());
            paramRecommendHashMap.put("area_id", regId);
        }
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
    }

    public ListView getListView() {
        return mListView;
    }

    private void bindListener() {
        mListView.setOnItemClickListener(this);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1 and refreshes area_id in case setRegId
                        // changed it. cat_id keeps the value from initParamsMap.
                        pageNum = 1;
                        paramHashMap.put("page", pageNum);
                        paramHashMap.put("area_id", regId);

                        paramRecommendHashMap.put("area_id", regId);
                        sendRequest();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the next page; newsHandler and handlePageList undo the
                        // increment if that page fails or comes back empty.
                        pageNum++;
                        paramHashMap.put("page", pageNum);
                        paramHashMap.put("area_id", regId);

                        paramRecommendHashMap.put("area_id", regId);
                        sendRequest();
                    }
                });
    }

    /**
     * Every refresh, a pull-up included, reloads the carousel along with the news page.
     */
    private void sendRequest() {
        HttpRequestUtil.sendHttpPostRequest(mContext, "news/recommendlist", paramRecommendHashMap,
                NewsGalleryListResp.class, galleryHandler);
        HttpRequestUtil.sendHttpPostRequest(mContext, "news/list", paramHashMap,
                NewsListResp.class, newsHandler);

    }

    /**
     * 请求资讯列表数据
     */
    public void requestData() {
        // Sends only on the first call after construction or after setInit(false), and only when a
        // category is set. The flag is set before that check, so a call made without a category
        // still uses up the first load.
        if (!isInit) {
            isInit = true;
            if (mCategotyItem != null) {
                if (mCategotyItem != null) {
                    ProgressUtil.showProgressDialog(mContext,
                            mContext.getString(R.string.loading));
                    sendRequest();
                }
            }
        }
    }

    /**
     * Each call makes a new adapter bound to mListView, so rows shown before the call are dropped
     * from view.
     */
    private void initAdapter() {
        mAdapter = new NewsListAdapter(mContext);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加ListView头部
     */
    private void addHeaderView() {
        // Inflated without a parent. mHeaderLayout is the part the gallery handler hides and
        // shows.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.news_page_view_header, null);
        mHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.header_viewpager_layout);
        mHeaderViewPager = (InsideViewPager) headerView
                .findViewById(R.id.header_viewpager);
        mIndicatorView = (LinearLayout) headerView.findViewById(R.id.header_viewpager_indicator_layout);
        // 手势识别
        mHeaderViewPager.setDetector(new GestureDetector(
                new MySimpleGesture()));
        // The header row, plus any rows the pull-to-refresh list adds, shifts the click positions
        // handled in onItemClick.
        mListView.addHeaderView(headerView);
    }

    /**
     * 初始化展示图片
     */
    private void initHeaderViewPager() {
        // Old dots are removed before the header is made visible, so a rebuild never stacks dot
        // sets.
        mIndicatorView.removeAllViews();
        mHeaderLayout.setVisibility(View.VISIBLE);
        if (ListUtil.isEmpty(mGalleryList)) {
            return;
        }
        // One image and one dot per item; three gallery items give three pages and three dots.
        mImages = new ImageView[mGalleryList.size()];
        mIndicatorImgs = new ImageView[mGalleryList.size()];
        for (int i = 0; i < mGalleryList.size(); i++) {
            mImages[i] = new ImageView(mContext);
            mImages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImages[i].setBackgroundResource(R.drawable.lhyz_default_rect);
            imageLoader.displayImage(mGalleryList.get(i).getPhotoImageUrl(), mImages[i], options);

            mIndicatorImgs[i] = new ImageView(mContext);
            mIndicatorImgs[i].setPadding(10, 0, 10, 0);
            mIndicatorImgs[i].setClickable(true);
            // Every dot starts disabled and only the current page's dot is enabled, so the enabled
            // state marks the current page.
            mIndicatorImgs[i].setEnabled(false);
            mIndicatorImgs[i].setImageResource(R.drawable.page_indicator_selector);
            mIndicatorView.addView(mIndicatorImgs[i]);
        }
        // The adapter is set only after mImages is filled, because instantiateItem reads mImages
        // by position.
        mHeaderViewPager.setAdapter(new MyPagerAdaper());

        currentIndex = 0;

        mIndicatorImgs[currentIndex].setEnabled(true);

        mHeaderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reloads the selected page's image from its URL, then moves the enabled dot.
                ImageView imageView = mImages[position];
                if (imageView != null && !ListUtil.isEmpty(mGalleryList)
                        && mGalleryList.get(position) != null) {
                    String url = mGalleryList.get(position).getPhotoImageUrl();
                    imageLoader.displayImage(url, imageView, options);
                }

                setCurIndicator(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int position) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Given to InsideViewPager as its gesture detector. Double taps are consumed and do nothing,
     * and a confirmed single tap opens the item on the current page.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Looks up the gallery item by the pager's current page index.
            if (mHeaderViewPager != null && mGalleryList != null && mGalleryList.get(mHeaderViewPager.getCurrentItem()) != null) {
                String newsId = mGalleryList.get(mHeaderViewPager.getCurrentItem()).getNewsId();
                String newsType = mGalleryList.get(mHeaderViewPager.getCurrentItem()).getType();
                Intent intent = new Intent();
                intent.putExtra("newsId", newsId);
                intent.putExtra("newsType", newsType);
                // Type "3" opens the image viewer; any other type, null included, opens the web
                // detail view.
                if ("3".equals(newsType)) {
                    intent.setClass(mContext, NewsImagesActivity.class);
                    mContext.startActivity(intent);
                } else {
                    intent.setClass(mContext,
                            NewsDetailWebViewActivity.class);
                    mContext.startActivity(intent);
                }
            }

            return true;
        }

    }

    /**
     * Hands out the prebuilt views in mImages instead of creating them. instantiateItem returns
     * the view itself, which is why isViewFromObject compares identity.
     */
    private class MyPagerAdaper extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (mImages != null && mImages.length > position) {
                ((ViewPager) container).removeView(mImages[position]);
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // The page count follows mGalleryList, which the gallery handler replaces on each
            // reply.
            return mGalleryList != null ? mGalleryList.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImages[position]);
            return mImages[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * 指示图片
     *
     * @param positon
     */
    private void setCurIndicator(int positon) {
        // Ignores positions outside mImages and reselection of the current page. Example: moving
        // from 0 to 2 enables dot 2, disables dot 0 and stores 2.
        if (positon < 0 || positon > mImages.length - 1
                || currentIndex == positon) {
            return;
        }
        mIndicatorImgs[positon].setEnabled(true);
        mIndicatorImgs[currentIndex].setEnabled(false);
        currentIndex = positon;

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Maps list positions to mNewsList indexes by subtracting two leading rows. Position 2
        // gives index 0 and position 5 gives index 3, while positions 0 and 1 fail the i >= 0
        // check and are ignored.
        int i = position - 2;// 这里减少列表头部布局view的数目
        if (i >= 0 && mNewsList != null && mNewsList.size() > i) {
            String newsId = mNewsList.get(i).getNewsId();
            String newsType = mNewsList.get(i).getType();
            Intent intent = new Intent();
            intent.putExtra("newsId", newsId);
            intent.putExtra("newsType", newsType);
            if ("3".equals(newsType)) {
                intent.setClass(mContext, NewsImagesActivity.class);
                mContext.startActivity(intent);
            } else {
                intent.setClass(mContext, NewsDetailWebViewActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

}
