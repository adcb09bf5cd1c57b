/*
 * Hosts the news section: a tab strip and a pager with one HomePagerView per category fetched from
 * "news/types", plus an area picker in the title bar. onCreate loads the cached area list, whose
 * first entry becomes the default region, and then requests the categories. mCategotyHander fills
 * mCategotyItems, and initNewsCategory builds the pages. Only the first page is given the region:
 * choosing an area reloads that page, while every other page reloads each time it is selected. The
 * inherited listView field is repointed to the list of whichever page was loaded most recently.
 */
package com.syvafen.lhyz.ui.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.NewsCategotyItem;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.logic.model.response.AreaListResp;
import com.syvafen.lhyz.logic.model.response.NewsCategoryListResp;
import com.syvafen.lhyz.ui.news.adapter.NewsPagerAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.MyPopWindow;
import com.syvafen.lhyz.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NewsMainActivity
 * @Description: 项目新闻界面
 */
public class NewsMainActivity extends AbsListViewBaseActivity implements View.OnClickListener {

    //页卡
    private ViewPager mViewPager;
    // 分页显示的view的指示器
    private TabPageIndicator mTabPageIndicator;

    //地区
    private View rightView;

    // 各分类的页面
    private List<View> mViews;

    // 页卡改变监听器
    private MyPageChangeListener mPageChangeListener;

    /**
     * Categories from the last news/types reply, in tab order; page i is built from entry i.
     */
    private ArrayList<NewsCategotyItem> mCategotyItems = new ArrayList<NewsCategotyItem>();

    /**
     * Recreated on each click of the area button.
     */
    private MyPopWindow mAreaPopWindow;

    /**
     * Filled once from the cached area JSON; a row's position in the popup indexes this list.
     */
    private ArrayList<PopuItem> mAreaList = new ArrayList<PopuItem>();

    private TextView regTextView;

    /**
     * Selected region id and name; these defaults remain when no cached areas exist.
     */
    private String regId = "-1";

    private String regName = "扬州市";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before sendRequest, so regId is already set when page 0 builds its first request in
        // initNewsCategory.
        initAreaList();

        sendRequest();
    }

    /**
     * Updates the title and the selected region, then reloads page 0 with the new id, whichever
     * page is showing. setInit(false) and initParamsMap come before requestData, the same order
     * used on a page change.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAreaPopWindow.dismissWindow();
            // The popup is built from mAreaList, so the clicked position indexes it directly.
            regTextView.setText(mAreaList.get(position).getName());
            regId = mAreaList.get(position).getId();
            regName = mAreaList.get(position).getName();

            if (mViews != null && mViews.size() > 0) {
                HomePagerView v = (HomePagerView) mViews.get(0);
                listView = v.getListView();
                v.setRegId(regId);
                v.setInit(false);
                v.initParamsMap();
                v.requestData();
            }
        }
    };

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.news), regName, false, false);
        rightView = findViewById(R.id.common_title_right);
        regTextView = (TextView) findViewById(R.id.common_title_right_text);
        mViewPager = (ViewPager) findViewById(R.id.news_viewpager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.news_title_indicator);
    }

    @Override
    public void bindListener() {
        rightView.setOnClickListener(this);
    }

    @Override
    public int getActivityLayout() {
        return R.layout.news_main_activity;
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void getBundle() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page views so they are not held after the activity is destroyed.
        if (mViews != null) {
            mViews.clear();
            mViews = null;
        }
    }

    private void initAreaList() {
        // Cached AreaListResp JSON stored under "sp_key_area_data"; an empty default skips parsing
        // entirely.
        String areaListData = SharedPreferencesUtil.getSharedPreferences(mContext, "sp_key_area_data", "");
        if (!TextUtils.isEmpty(areaListData)) {
            Gson gson = new Gson();
            AreaListResp resp = gson.fromJson(areaListData, AreaListResp.class);
            if (resp != null) {
                if (resp.getAreaItems() != null) {
                    mAreaList.addAll(resp.getAreaItems());
                }
                if (!ListUtil.isEmpty(mAreaList)) {
                    // The first cached area becomes the default region and its name is shown in
                    // the title.
                    regId = mAreaList.get(0).getId();
                    regName = mAreaList.get(0).getName();
                    regTextView.setText(regName);
                }
            }
        }
    }

    /**
     * Builds a HomePagerView for each non-null category. Only the first page requests data now,
     * filtered by regId; the others wait for onPageSelected.
     */
    private void initNewsCategory() {
        if (!ListUtil.isEmpty(mCategotyItems)) {
            for (int i = 0; i < mCategotyItems.size(); i++) {
                NewsCategotyItem item = mCategotyItems.get(i);
                if (item != null) {
                    if (mViews == null) {
                        mViews = new ArrayList<View>();
                    }
                    HomePagerView homePagerView = new HomePagerView(mContext);
                    homePagerView.setCategotyItem(item);
                    if (i == 0) {
                        listView = homePagerView.getListView();
                        homePagerView.setRegId(regId);
                        homePagerView.initParamsMap();
                        homePagerView.requestData();
                    }
                    mViews.add(homePagerView);
                }
            }
        }

        // The adapter is set before the indicator is bound, so the indicator can read the pages
        // and titles.
        mViewPager.setAdapter(new NewsPagerAdapter(mViews, mCategotyItems));

        mTabPageIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The externally registered listener is told about the selection first.
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageSelected(position);
                }

                // Every page except 0 hides the area button and reloads page 1 each time it is
                // selected: setInit(false) lets requestData send again after initParamsMap has reset
                // the page. INVISIBLE keeps the button's space in the title. Page 0 is not reloaded
                // on return.
                if (position != 0) {
                    // INVISIBLE hides the area button on pages that ignore the region, while
                    // keeping its space in the title.
                    rightView.setVisibility(View.INVISIBLE);
                    HomePagerView v = (HomePagerView) mViews.get(position);
                    listView = v.getListView();
                    v.setInit(false);
                    v.initParamsMap();
                    v.requestData();
                } else {
                    rightView.setVisibility(View.VISIBLE);
                }

                mTabPageIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Registers a single listener; a later call replaces the earlier one.
     */
    public void setMyPageChangeListener(MyPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    private void sendRequest() {
        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
        // The category list takes no parameters.
        HttpRequestUtil.sendHttpPostRequest(mContext, "news/types", null, NewsCategoryListResp.class, mCategotyHander);
    }

    @SuppressLint("HandlerLeak")
    private Handler mCategotyHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                case 1000:
                    // Cleared first, so a 1000 reply without a usable payload builds the pager
                    // from an empty list.
                    mCategotyItems.clear();
                    if (msg.obj != null && msg.obj instanceof NewsCategoryListResp) {
                        NewsCategoryListResp resp = (NewsCategoryListResp) msg.obj;
                        if (resp != null && resp.getNewsCategotyItemList() != null) {
                            mCategotyItems.addAll(resp.getNewsCategotyItemList());
                        }
                    }
                    initNewsCategory();
                    break;
                // The timeout, system error and network error codes only show a toast; the pager
                // is not built.
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Callback receiving each page selection from this activity's pager.
     */
    public interface MyPageChangeListener {
        public void onPageSelected(int position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_right:
                //显示区域选择列表
                mAreaPopWindow = new MyPopWindow(mContext,R.layout.my_popwindow,itemClickListener, mAreaList);
                // The dropdown is anchored below the whole title layout, not below the button.
                mAreaPopWindow.showAsDropDown(findViewById(R.id.common_title_layout));
                break;
        }
    }
}
