/*
 * Builds the merchant home screen: a list of recommended shops under a header that holds the
 * category grid and the hot-shop carousel. On create it resets paging, shows cached categories and
 * then requests fresh ones, requests recommended shops, and starts a GPS lookup. Each reply comes
 * back on its own Handler on the main thread. A category reply rebuilds allKindList and the
 * shorter firstFiveKindList, which the grid adapter shares. Tapping the grid passes both the full
 * list and an index into it to MerchantListActivity, and tapping a shop opens
 * MerchantDetailActivity by shop id.
 */
package com.syvafen.lhyz.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.response.KindsListResp;
import com.syvafen.lhyz.logic.model.response.ShopListResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantGridAdapter;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantListAdapter;
import com.syvafen.lhyz.ui.search.SearchActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.GPSUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 商家列表
 */
public class MerchantMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Right area of the title bar; tapping it opens the search screen.
     */
    private RelativeLayout rightLayout = null;

    // 市场商家列表
    private ListView mListView;

    // 商家大类列表
    private GridView mGridView;

    private MerchantGridAdapter mGridAdapter;
    /**
     * Carousel inside the list header; its auto-scroll follows the onResume and onPause calls
     * below.
     */
    private MerchantViewPagerView mAdView;

    private MerchantListAdapter adapter;

    /**
     * Backing list for the shop adapter; page 1 replaces its contents and later pages append to
     * it.
     */
    private ArrayList<ShopItem> mShopList = new ArrayList<ShopItem>();

    /**
     * Grid data: either five categories plus a trailing 更多 entry, or empty. The grid adapter holds
     * this same list object, so updateKindsView changes it in place.
     */
    private ArrayList<KindItem> firstFiveKindList = new ArrayList<KindItem>();
    /**
     * Every category, with a 全部分类 entry at index 0; each category reply replaces this list with
     * the reply's own list object.
     */
    private ArrayList<KindItem> allKindList = new ArrayList<KindItem>();

    // 页码
    private int pageNum = 1;
    // 每页条目数
    private int pageSize = 5;

    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();

    /**
     * Receives shop/recommendShop replies. For 1000, an error field of "2000" steps pageNum back
     * by one and shows nothing; otherwise the reply's other JSON goes to the adapter before the
     * items are merged. -1, 2000 and 500 show system, timeout and connect-failure toasts, and any
     * other code shows the system error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null && msg.obj instanceof ShopListResp) {
                        ShopListResp shopListResp = (ShopListResp) msg.obj;
                        if ("2000".equals(shopListResp.getError())) {
                            pageNum--;
                        } else {
                            if (adapter != null) {
                                adapter.setOtherJson(shopListResp.other);
                            }
                            handlePageList(shopListResp.shopItemList);
                        }
                    }
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageNum is reset to 1 here before kindsListRequest reads pageNum and pageSize for its
        // body.
        initParamsMap();
        kindsListRequest();
        // Recommended shops come back through handler as message 1000.
        recommendRequest();

        // 获取gps
        GPSUtil.getGps(this, gpsHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The carousel reads this shared flag before it schedules each automatic page turn, so the
        // flag is set before mAdView restarts its timer.
        GlobalVariable.isViewPagerRun = true;
        mAdView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag and letting mAdView drop its pending messages stops auto-scroll while
        // the screen is hidden.
        GlobalVariable.isViewPagerRun = false;
        mAdView.onPause();
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.merchant), R.drawable.search_bis, false, false);
        mListView = (ListView) findViewById(R.id.merchant_main_listview);
        rightLayout = (RelativeLayout) findViewById(R.id.common_title_right);

        // As a list header this view takes list position 0, which the shop click handler
        // subtracts.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.merchant_main_header_layout, null);

        mGridView = (GridView) headerView.findViewById(R.id.merchant_main_grid_view);
        mAdView = (MerchantViewPagerView) headerView.findViewById(R.id.merchant_main_ad_layout);

        // Handing over the loader also makes the carousel request hot shops right away.
        mAdView.setImageLoader(imageLoader);

        mListView.addHeaderView(headerView);
    }

    @Override
    public void bindListener() {
        rightLayout.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MerchantListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("kindsList", allKindList);
                // allKindList has the extra 全部分类 entry at 0, so grid slot p maps to p + 1 and the
                // last slot (更多) maps to 0. With seven server kinds the grid has six slots: slot 2
                // sends 3 and slot 5 sends 0. When allKindList has at most one entry, the position
                // passes through unchanged.
                if (allKindList.size() > 1) {
                    bundle.putInt("position", position + 1);
                    if (firstFiveKindList.size() - 1 == position) {
                        bundle.putInt("position", 0);
                    }
                } else {
                    bundle.putInt("position", position);
                }
                // Last known GPS outcome; it is true until gpsHandler reports a failure.
                bundle.putBoolean("isGpsSuccess", isGpsSuccess);
                bundle.putString("kindsName", firstFiveKindList.get(position).getName());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions: with one header, list position 1 is shop 0, and a
                // tap on the header becomes -1 and is ignored.
                if (mListView.getHeaderViewsCount() > 0) {
                    position = position - mListView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                }
                if (mShopList == null || position >= mShopList.size()) {
                    return;
                }
                Intent intent = new Intent(mContext, MerchantDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopId", mShopList.get(position).getShopId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getActivityLayout() {
        return R.layout.merchant_main_activity;
    }

    @Override
    public void getBundle() {

    }

    @Override
    public void initAdapter() {
        // Both adapters are given the live lists, so later in-place changes to firstFiveKindList
        // and mShopList are what they display.
        mGridAdapter = new MerchantGridAdapter(mContext);
        mGridAdapter.setList(firstFiveKindList);
        mGridAdapter.setGridView(mGridView);
        mGridView.setAdapter(mGridAdapter);

        adapter = new MerchantListAdapter(mContext);
        adapter.setList(mShopList);
        adapter.setListView(mListView);

        mListView.setAdapter(adapter);

        mGridAdapter.setList(firstFiveKindList);
    }

    /**
     * Refreshes the shop list only once initAdapter has created the adapter.
     */
    private void notifactionData() {
        if (this.adapter != null) {
            // 如果adapter已经创建，则刷新数据
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty page 1 replaces mShopList and later pages append to it. An empty page 1 clears
     * the list and refreshes it so old results disappear, and an empty later page changes nothing.
     */
    private void handlePageList(ArrayList<ShopItem> sItemList) {
        if (!ListUtil.isEmpty(sItemList)) {
            if (this.pageNum == 1) { // 第一页进来
                this.mShopList.clear();
            }
            this.mShopList.addAll(sItemList);
            setAdatper();
        } else { // 第一页并且list为null，说明没有搜索到数据
            if (this.pageNum == 1 && mShopList != null) {
                // 将mShopList里面数据清空
                this.mShopList.clear();
                notifactionData();
            }
        }
    }

    private void setAdatper() {
        adapter.setList(mShopList);
    }

    /**
     * Stores page 1 and the page size of 5 under the page and ppp keys.
     */
    private void initParamsMap() {
        pageNum = 1;
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
    }

    /**
     * Posts an empty body; the reply reaches handler.
     */
    private void recommendRequest() {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        HttpRequestUtil.sendHttpPostRequest(mContext, "shop/recommendShop", reqMap, ShopListResp.class,
                handler);
    }

    /**
     * Cached categories fill the grid first; a successful reply then overwrites them through
     * kindsListHandler.
     */
    private void kindsListRequest() {
        // 先使用sp里面数据
        getPreferencesData();

        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("page", pageNum);
        reqMap.put("ppp", pageSize);
        HttpRequestUtil.sendHttpPostRequest(this, "category/list", reqMap, KindsListResp.class,
                kindsListHandler, "isFromBis");
    }

    /**
     * Success rebuilds the category lists from the reply; failure falls back to the cached copy,
     * the same path used before the request.
     */
    private NetHandler kindsListHandler = new NetHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

        @Override
        public void onSuccess(Message msg) {
            KindsListResp kindsListResp = (KindsListResp) msg.obj;
            updateKindsView(kindsListResp);
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
            // 请求失败之后，则使用sp里面数据
            getPreferencesData();
        }
    };

    /**
     * An empty reply falls back to the cache. The cache path calls back here only with a non-empty
     * list, so the two methods cannot loop.
     */
    private void updateKindsView(KindsListResp kindsListResp) {
        if (kindsListResp == null) {
            return;
        }
        ArrayList<KindItem> iKindList = kindsListResp.kindItemList;
        if (ListUtil.isEmpty(iKindList)) { // 如果接口获取不到数据，则使用sp中数据
            getPreferencesData();
            return;
        }

        // allKindList still points at the previous reply's list here, so that old list is emptied
        // before the field switches to the new one.
        allKindList.clear();
        firstFiveKindList.clear();

        allKindList = iKindList;
        int size = iKindList.size();

        // The grid list is filled only when there are more than five kinds: five kinds plus 更多,
        // whose id is size + 1 (8 for seven kinds). With five or fewer kinds the grid list stays
        // empty.
        if (size > 5) {
            for (int i = 0; i < 5; i++) {
                firstFiveKindList.add(iKindList.get(i));
            }
            // 取前5个分类，再加一个"更多"项，其id为分类总数加一
            KindItem kindItem_xiangmu_more = new KindItem();
            kindItem_xiangmu_more.setId(size + 1);
            kindItem_xiangmu_more.setName("更多");
            firstFiveKindList.add(kindItem_xiangmu_more);
        }
        KindItem kindItem_allKinds = new KindItem();
        kindItem_allKinds.setId(0);
        kindItem_allKinds.setName("全部分类");
        allKindList.add(0, kindItem_allKinds);

        // Each entry's sub-list gets a first item that stands for the parent itself, with the
        // parent's id and 全部 before its name; kind X with [A, B] becomes [全部X, A, B]. The id-0
        // entry keeps its own name, and a missing sub-list becomes a one-item list.
        for (KindItem innerKindsBean : allKindList) {
            ArrayList<KindItem> inner_kindList = innerKindsBean.getKindItemList();
            if (inner_kindList == null) {
                inner_kindList = new ArrayList<KindItem>();
            }
            // 将父类别也放进内部小listview集合中
            KindItem innerKindsBean_inner = new KindItem();
            innerKindsBean_inner.setId(innerKindsBean.getId());
            if (innerKindsBean.getId() == 0) {
                innerKindsBean_inner.setName(innerKindsBean.getName());
            } else {
                innerKindsBean_inner.setName("全部" + innerKindsBean.getName());
            }
            inner_kindList.add(0, innerKindsBean_inner);
            innerKindsBean.setKindItemList(inner_kindList);
        }
        mGridAdapter.setList(firstFiveKindList);
    }

    /**
     * @Description：获取sp数据
     */
    private void getPreferencesData() {
        // Cached category JSON; a missing value comes back as an empty string, which skips
        // parsing.
        String saveJson = SharedPreferencesUtil.getSharedPreferences(this,
                "sp_key_bis_kinds_data", "");

        // 如果sp里面有数据，则直接使用
        if (!StringUtil.isEmpty(saveJson)) {
            Gson gson = new Gson();
            // Malformed cached JSON is ignored, and the grid keeps its current contents.
            try {
                KindsListResp localKindsList = gson.fromJson(saveJson, KindsListResp.class);
                if (localKindsList != null && !ListUtil.isEmpty(localKindsList.kindItemList)) {
                    updateKindsView(localKindsList);
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean isGpsSuccess = true;
    @SuppressLint("HandlerLeak")
    private Handler gpsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    isGpsSuccess = false;
                    break;
                case 1:
                    isGpsSuccess = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == rightLayout) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }
}
