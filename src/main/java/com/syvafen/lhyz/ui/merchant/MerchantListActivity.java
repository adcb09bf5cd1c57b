/*
 * Shows a paged list of shops, filtered by distance, shop category and an auth option, and opens a
 * shop's detail screen when a row is tapped. Every search goes through searchBisRequest, which
 * posts the current page, page size, filters and global GPS coordinates to "search/business". The
 * reply arrives on searchReaultHandler, which replaces the list for page 1 or appends to it for
 * later pages. The page, scope, catid and auth fields are shared state: filter pickers and
 * pull-down reset page to 1, pull-up adds one, and failed later pages step it back. While
 * isGpsSuccess is false, each trigger first re-runs location through gpsHandler, which starts the
 * search only once a fix arrives.
 */
package com.syvafen.lhyz.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalConstant;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.response.ShopListResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.merchant.adapter.MerchantListAdapter;
import com.syvafen.lhyz.ui.search.SearchActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.GPSUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.MarketToast;
import com.syvafen.lhyz.widget.MyPopWindow;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.ShopClassPopWindow;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the title search button and the three filter headers, and as
 * the category popup's callback through onItemClick(int, int).
 */
public class MerchantListActivity extends BaseActivity implements View.OnClickListener,
        IShopClassCallBack {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MerchantListAdapter mListAdapter;
    private LinearLayout distanceLayout, classLayout, authLayout, shaixuanLayout;
    private TextView txtDistance, txtClass, txtAuth;
    private ImageView imgDistance, imgClass, imgAuth;
    private ShopClassPopWindow mClassPopWindow;
    private MyPopWindow mDistancePopWindow;
    private MyPopWindow mAuthPopWindow;
    /**
     * Category tree taken from the bundle; the outer index picks a top category, and each entry's
     * getKindItemList holds the subcategories the class popup offers.
     */
    private ArrayList<KindItem> kindItems = new ArrayList<KindItem>();
    private RelativeLayout rightLayout = null;
    private String title;
    /**
     * Rows currently shown; onSuccess replaces this reference on page 1, so setAdapter must run
     * again to hand the new list to the adapter.
     */
    private ArrayList<ShopItem> mShopList = new ArrayList<ShopItem>();
    private ArrayList<PopuItem> mDistanceList = new ArrayList<PopuItem>();
    private ArrayList<PopuItem> mAuthList = new ArrayList<PopuItem>();
    private ArrayList<PopuItem> mClassList = new ArrayList<PopuItem>();
    private View mMapView;
    /**
     * Index into kindItems taken from the bundle; it picks the starting catid and is passed to the
     * class popup when that popup is first built.
     */
    private int position = 0;
    /**
     * One-based page number sent with each request; ppp below is the page size sent with it.
     */
    private int page = 1;
    private int ppp = 10;
    /**
     * Initial distance and auth filter ids, sent until the user picks an option from the matching
     * popup.
     */
    private String scope = "0";
    private String auth = "-1";
    private int catid = 0;
    private String catname = "";
    
    /**
     * Starts true, so with no bundle the first search runs at once; getBundle overwrites it and
     * treats a missing key as false.
     */
    private boolean isGpsSuccess=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Option lists are filled before any popup can be built, since the popups take these lists
        // when created on first tap.
        initDistanceOptionsList();
        initAuthOptionsList();
        // Without a location fix the search waits for gpsHandler to report one; otherwise it
        // starts straight away with whatever coordinates GlobalVariable holds.
        if(!isGpsSuccess) {
			ProgressUtil.showProgressDialog(mContext, getString(R.string.lhyz_bike_locating));
			GPSUtil.getGps(MerchantListActivity.this,
					gpsHandler);
		}else {
			ProgressUtil.showProgressDialog(this, "正在加载数据...");
			searchBisRequest();
		}
    }
    
    /**
     * Restarts location lookup only while no fix is known; the result lands in gpsHandler, which
     * runs the search on success, so a filter change made meanwhile takes effect then.
     */
    private void reGPS(){
    	if(!isGpsSuccess) {
			ProgressUtil.showProgressDialog(mContext, getString(R.string.lhyz_bike_locating));
			GPSUtil.getGps(MerchantListActivity.this,
					gpsHandler);
		}
    }

    @SuppressLint("HandlerLeak")
    private Handler gpsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                // location succeeded
                case 1:
                	isGpsSuccess=true;
                	ProgressUtil.showProgressDialog(MerchantListActivity.this, "正在加载数据...");
                    searchBisRequest();
                    break;

                // location failed
                case 0:
                    ProgressUtil.dismissProgressDialog();
                    isGpsSuccess = false;
                    MarketToast.showToast(mContext,
                            getString(R.string.lhyz_bike_location_failure));
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, Util.checkNull(title), R.drawable.search_bis,
                false, false);
        rightLayout = (RelativeLayout) findViewById(R.id.common_title_right);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.merchant_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        distanceLayout = (LinearLayout) findViewById(R.id.lhyz_merchant_distance_layout);
        classLayout = (LinearLayout) findViewById(R.id.lhyz_merchant_class_layout);
        authLayout = (LinearLayout) findViewById(R.id.lhyz_merchant_auth_layout);
        shaixuanLayout = (LinearLayout) findViewById(R.id.lhyz_shop_shaixuan_layout);

        txtDistance = (TextView) findViewById(R.id.lhyz_merchant_distance_title);
        txtClass = (TextView) findViewById(R.id.lhyz_merchant_class_title);
        txtAuth = (TextView) findViewById(R.id.lhyz_merchant_auth_title);

        imgDistance = (ImageView) findViewById(R.id.lhyz_merchant_distance_img);
        imgClass = (ImageView) findViewById(R.id.lhyz_merchant_class_img);
        imgAuth = (ImageView) findViewById(R.id.lhyz_merchant_auth_img);
    }

    /**
     * Pairs the id and name constant arrays by index; the loop is bounded by the id array, so the
     * name array must be at least that long.
     */
    private void initDistanceOptionsList() {
        for (int i = 0; i < GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_ID.length; i++) {
            PopuItem popuItem = new PopuItem();
            popuItem.setId(GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_ID[i]);
            popuItem.setName(GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_NAME[i]);
            mDistanceList.add(popuItem);
        }
    }

    /**
     * Same pairing for auth options, but bounded by the name array, so here the id array must be
     * at least as long.
     */
    private void initAuthOptionsList() {
        for (int i = 0; i < GlobalConstant.NEAR_SHOP_DEFAULT_ARRAY_NAME.length; i++) {
            PopuItem popuItem = new PopuItem();
            popuItem.setId(GlobalConstant.NEAR_SHOP_DEFAULT_ARRAY_ID[i]);
            popuItem.setName(GlobalConstant.NEAR_SHOP_DEFAULT_ARRAY_NAME[i]);
            mAuthList.add(popuItem);
        }
    }

    @Override
    public void onItemClick(int firstPosition, int secendPosition) {
        mClassPopWindow.dismissWindow();
        KindItem subKindItem = kindItems.get(firstPosition).getKindItemList().get(secendPosition);
        catid = subKindItem.getId();
        txtClass.setText(subKindItem.getName());
        if(!isGpsSuccess) {
			reGPS();
		}else {
			 ProgressUtil.showProgressDialog(this, "正在加载数据...");
			 page = 1;
			 searchBisRequest();
		}
       
    }

    /**
     * Restores a filter header to its unselected background and arrow icon.
     */
    private void initViewState(LinearLayout linearLayout, ImageView imageView) {
    	linearLayout.setBackgroundResource(R.drawable.lhyz_bike_item_bg);
        imageView.setImageResource(R.drawable.examine_all);
    }

    /**
     * The settings made by initViewState are overwritten by the two calls that follow, leaving the
     * pressed background and the other arrow icon.
     */
    private void setSelectedViewState(LinearLayout linearLayout, ImageView imageView) {
    	initViewState(linearLayout, imageView);
    	linearLayout.setBackgroundResource(R.drawable.ysh_tab_press);
        imageView.setImageResource(R.drawable.examine_part);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.common_title_right:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.lhyz_merchant_distance_layout:
            	setSelectedViewState(distanceLayout, imgDistance);
                // Each popup is built once on first tap and reused; the dismiss listener is set
                // again on every show, so closing the popup returns the header to its normal look.
                if (mDistancePopWindow == null) {
                    mDistancePopWindow = new MyPopWindow(mContext, R.layout.lhyz_my_popwindow,
                            distItemClickListener, mDistanceList);
                }
                mDistancePopWindow.showAsDropDown(findViewById(R.id.lhyz_merchant_distance_layout));
                mDistancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						initViewState(distanceLayout, imgDistance);
					}
				});
                break;
            case R.id.lhyz_merchant_class_layout:
            	setSelectedViewState(classLayout, imgClass);
                // Receives kindItems and the starting position only when first built; picks come
                // back through onItemClick(int, int).
                if (mClassPopWindow == null) {
                    mClassPopWindow = new ShopClassPopWindow(mContext,
                            R.layout.lhyz_shop_class_popwindow, this, kindItems, position);
                }
                mClassPopWindow.showAsDropDown(findViewById(R.id.lhyz_merchant_class_layout));
                mClassPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						initViewState(classLayout, imgClass);
						
					}
				});
                break;
            case R.id.lhyz_merchant_auth_layout:
            	setSelectedViewState(authLayout, imgAuth); 
                if (mAuthPopWindow == null) {
                    mAuthPopWindow = new MyPopWindow(mContext, R.layout.lhyz_my_popwindow,
                            authItemClickListener, mAuthList);
                }
                mAuthPopWindow.showAsDropDown(findViewById(R.id.lhyz_merchant_auth_layout));
                mAuthPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						initViewState(authLayout, imgAuth  );
						
					}
				});
                break;
        }
    }

    @Override
    public void bindListener() {
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if(!isGpsSuccess) {
                			reGPS();
                		}else {
                			page = 1;
                            searchBisRequest();
                		}
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    	if(!isGpsSuccess) {
                			reGPS();
                		}else {
                			page++;
                            searchBisRequest();
                		}
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions include header views; skip them
                if (mListView.getHeaderViewsCount() > 0) {
                    // With one header view, tapped position 0 becomes -1 and is ignored, while
                    // position 3 maps to mShopList index 2.
                    position -= mListView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                }

                // Also drops any position past the end of mShopList.
                if (mShopList == null || position >= mShopList.size()) {
                    return;
                }

                ShopItem shopItem = mShopList.get(position);
                Intent intent = new Intent(mContext, MerchantDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets both the whole item and its shop id, under separate keys.
                bundle.putSerializable("item", shopItem);
                bundle.putInt("shopId", shopItem.getShopId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        distanceLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    /**
     * Reply handler for searchBisRequest; handleMessage does its own work before the base class
     * call, so the progress dialog and the pull-to-refresh spinner stop for every reply.
     */
    private NetHandler searchReaultHandler = new NetHandler(this) {
        public void handleMessage(Message msg) {
            ProgressUtil.dismissProgressDialog();
            mPullToRefreshListView.onRefreshComplete();
            // A reply whose what is not 1000 while past the first page steps page back, e.g. page
            // 3 becomes 2; this runs before super.handleMessage, so the callbacks below already
            // see the lowered value.
            if (msg.what != 1000 && page > 1) {
                page--;
            }
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            // A null body leaves the list and the adapter untouched.
            ShopListResp resp = (ShopListResp) msg.obj;
            if (null == resp) {
                return;
            }

            ArrayList<ShopItem> shopItems = resp.shopItemList;

            if (null != mListAdapter) {
                // resp.other goes to the adapter, when one exists, before the rows are replaced or
                // appended.
                mListAdapter.setOtherJson(resp.other);
            }

            if (null == shopItems) {
                shopItems = new ArrayList<ShopItem>();
            }

            // Page 1 swaps in the received list object itself, so later pages append into that
            // list; a missing item list counts as empty, so page 1 then shows no rows.
            if (page == 1) {
                mShopList.clear();

                mShopList = shopItems;
            } else if (page > 1) {
                mShopList.addAll(shopItems);
            }
            setAdapter();
        }

        @Override
        public void onFailed(String errorCode, String message, Message msg) {
            // Only a failed first page changes the screen; failures while loading more pages leave
            // the shown list untouched and step the page back.
            if (page != 1) {
                page--;
                return;
            }

            // Only error code "5007" on page 1 empties the shown list and shows the server
            // message; other first-page errors leave the list as it was.
            if ("5007".equals(errorCode)) {
                if (null != mShopList) {
                    MarketToast.showToast(mContext, message);
                    mShopList.clear();
                    notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * Distance pick: the option id becomes scope and its name the header label, and the search
     * restarts at page 1 unless a location retry runs first.
     */
    private AdapterView.OnItemClickListener distItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDistancePopWindow.dismissWindow();
            PopuItem item = mDistanceList.get(position);
            scope = item.getId();
            txtDistance.setText(item.getName());
            if(!isGpsSuccess) {
    			reGPS();
    		}else {
    			ProgressUtil.showProgressDialog(MerchantListActivity.this, "正在加载数据...");
    			page = 1;
    			searchBisRequest();
    		}
           
        }
    };
    /**
     * Auth pick works the same way, writing the option id into auth.
     */
    private AdapterView.OnItemClickListener authItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAuthPopWindow.dismissWindow();
            PopuItem item = mAuthList.get(position);
            auth = item.getId();
            txtAuth.setText(item.getName());
            if(!isGpsSuccess) {
    			reGPS();
    		}else {
    			ProgressUtil.showProgressDialog(MerchantListActivity.this, "正在加载数据...");
    			page = 1;
    			searchBisRequest();
    		}
        }
    };

    @Override
    public int getActivityLayout() {
        return R.layout.merchant_list_activity;
    }

    @Override
    public void initAdapter() {
        // setListView hands the ListView to the adapter; setAdapter then pushes the current
        // mShopList, which may still be empty.
        mListAdapter = new MerchantListAdapter(mContext);
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        setAdapter();
    }

    /**
     * Re-points the adapter at mShopList; needed after every success because page 1 replaces that
     * list object.
     */
    private void setAdapter() {
        mListAdapter.setList(mShopList);
    }

    /**
     * Does nothing when initAdapter has not yet created the adapter.
     */
    private void notifyDataSetChanged() {
        if (null != mListAdapter) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getBundle() {
        // kindsList is read as the category tree and position picks the default category, so the
        // bundle must carry kindsList with an entry at that index; isGpsSuccess defaults to false
        // when absent.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            kindItems = (ArrayList<KindItem>) bundle.getSerializable("kindsList");
            title = bundle.getString("kindsName");
            position = bundle.getInt("position");
            catid = kindItems.get(position).getId();
            catname = kindItems.get(position).getName();
            isGpsSuccess = bundle.getBoolean("isGpsSuccess",false);
        }
    }

    /**
     * Each call sends all current filters and the global coordinates, so callers set page, scope,
     * catid or auth first; the result arrives on searchReaultHandler.
     */
    private void searchBisRequest() {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("page", page);
        reqMap.put("ppp", ppp);
        reqMap.put("scope", scope);
        reqMap.put("catid", catid);
        reqMap.put("auth", auth);
        reqMap.put("longitude", GlobalVariable.GPS_LONGITUDE);
        reqMap.put("latitude", GlobalVariable.GPS_LATITUDE);

        HttpRequestUtil.sendHttpPostRequest(this, "search/business", reqMap, ShopListResp.class,
                searchReaultHandler);
    }
}
