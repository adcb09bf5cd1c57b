/*
 * Shows a paged list of bicycle entries near the device's location, fetched by POST from
 * bicycle/list. On create it shows a progress dialog and asks GPSUtil for a fix; gpsHandler either
 * marks the fix as failed or builds the request map and sends page 1. Pull-down, pull-up and
 * distance choices reuse one paramHashMap holding pageNum, pageSize, the chosen distance and the
 * coordinates from GlobalVariable, and retry location first while the last fix has failed. handler
 * takes each reply, closes the dialog and spinner, keeps pageNum in step and merges rows into
 * mList, which BicycleMapActivity.bikeList also points to.
 */
package com.syvafen.lhyz.ui.bicycle;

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
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalConstant;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.BicycleItem;
import com.syvafen.lhyz.logic.model.PopuItem;
import com.syvafen.lhyz.logic.model.response.BicycleListResp;
import com.syvafen.lhyz.ui.adapter.BicycleListAdapter;
import com.syvafen.lhyz.ui.merchant.ShopAddressMapActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.GPSUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.MarketToast;
import com.syvafen.lhyz.widget.MyPopWindow;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自行车租赁列表展示界面
 *
 */
public class BicycleMainActivity extends AbsListViewBaseActivity implements View.OnClickListener {
    /**
     * 全局查询条件默认下拉框
     */
    private LinearLayout layoutDistance;
    private TextView txtUseNotes, txtDistance;
    private ImageView imgDistance;
    private RelativeLayout rightImageView;
    private MyPopWindow mAreaPopWindow;

    private ListView mListView;

    private PullToRefreshListView mPullToRefreshListView;

    private ArrayList<BicycleItem> mList = new ArrayList<BicycleItem>();

    private BicycleListAdapter adapter;

    /**
     * pageNum is the page last requested, starting at 1; pageSize is sent as ppp and is not
     * changed here.
     */
    private int pageNum = 1, pageSize = 10;

    private String searchDistance = "500";


    /**
     * Starts true and is set by gpsHandler; while false, refresh and distance actions call reGPS
     * instead of sending a request.
     */
    private boolean isGpsSuccess = true;

    /**
     * 点击距离选项后传递的距离
     */
    private String currentDistance = "0";

    /**
     * One map is reused for every request; each sending path writes all five keys before sending,
     * so no value is left over from an earlier call.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply closes the dialog and the refresh spinner before its code is examined.
            ProgressUtil.dismissProgressDialog();
            mPullToRefreshListView.onRefreshComplete();
            // Any reply other than 1000 undoes the page advance from pull-up, e.g. pageNum 3
            // becomes 2 after a timeout, so the next pull-up asks for page 3 again; page 1 is left
            // as it is.
            if (msg.what != 1000 && pageNum > 1) {
                pageNum -= 1;
            }
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null && msg.obj instanceof BicycleListResp) {
                        BicycleListResp resp = (BicycleListResp) msg.obj;
                        // Error code 1121 redraws the current rows and steps pageNum back by one
                        // without changing mList.
                        if ("1121".equals(resp.getError())) {
                            notifactionData();
                            pageNum -= 1;
                            Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Other 1000 replies go to handlePageList, which relies on pageNum
                            // still being the page that was requested.
                            handlePageList(resp.bikeList);
                        }
                    }
                    break;
                // 500, -1 and 2000 are mapped to network failure, system error and timeout
                // messages; any other code shows the system error message.
                case 500:
                    Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler gpsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // On failure the list stays as it was and the dialog closes; the next pull or
                    // distance choice calls reGPS.
                    ProgressUtil.dismissProgressDialog();
                    isGpsSuccess = false;
                    MarketToast.showToast(mContext, getString(R.string.lhyz_bike_location_failure));
                    break;
                case 1:
                    isGpsSuccess = true;
                    // On success the dialog stays up until handler gets the reply for page 1.
                    initParamsMap();
                    sendRequest();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 距离过滤选项
     */
    private ArrayList<PopuItem> mDistanceList = new ArrayList<PopuItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressUtil.showProgressDialog(mContext, getString(R.string.lhyz_bike_locating));
        initDistanceOptionsList();
        GPSUtil.getGps(this, gpsHandler);
        // An empty meter is also what the "0" distance option turns into in distItemClickListener.
        currentDistance = "";
    }

    /**
     * Asks for a new fix only after a failed one; the result again arrives in gpsHandler, which
     * sends page 1 on success.
     */
    private void reGPS() {
        if (!isGpsSuccess) {
            ProgressUtil.showProgressDialog(mContext, getString(R.string.lhyz_bike_locating));
            GPSUtil.getGps(this, gpsHandler);
        }
    }

    @Override
    public void getBundle() {

    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.bicycle), R.drawable.lhyz_bike_map_btn, false, false);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lhyz_bicycle_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        // initAdapter attaches the adapter through listView, so this field must point at the
        // refreshable ListView first.
        listView = mListView;
        rightImageView = (RelativeLayout) findViewById(R.id.common_title_right);
        txtUseNotes = (TextView) findViewById(R.id.lhyz_bike_use_notes);
        // 距离初始化
        imgDistance = (ImageView) findViewById(R.id.lhyz_bike_whole_sort_imageview);
        txtDistance = (TextView) findViewById(R.id.lhyz_bike_whole_sort_textview);
        layoutDistance = (LinearLayout) findViewById(R.id.lhyz_bike_whole_selector_layout);
    }

    /**
     * 初始化距离过滤列表
     */
    private void initDistanceOptionsList() {
        PopuItem popuItem;
        // Ids and names are read at the same index, so item i pairs id i with name i; the name
        // array must be at least as long as the id array.
        for (int i = 0; i < GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_ID.length; i++) {
            popuItem = new PopuItem();
            popuItem.setId(GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_ID[i]);
            popuItem.setName(GlobalConstant.NEAR_SHOP_DISTANCE_ARRAY_NAME[i]);
            mDistanceList.add(popuItem);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.common_title_right:
                intent.setClass(mContext, BicycleMapActivity.class);
                // CLEAR_TOP brings an existing instance of the target screen to the front and
                // clears screens above it instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.lhyz_bike_whole_selector_layout:
                // 距离下拉列表
                setSelectedViewState(layoutDistance, imgDistance);
                // A new popup is built on each tap; distItemClickListener uses mAreaPopWindow to
                // dismiss the one currently shown.
                mAreaPopWindow = new MyPopWindow(mContext, R.layout.lhyz_my_popwindow, distItemClickListener,
                        mDistanceList);
                mAreaPopWindow.showAsDropDown(findViewById(R.id.lhyz_bike_whole_selector_layout));
                mAreaPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // 消失时还原下拉列表的状态
                        initViewState();
                    }
                });
                break;
            case R.id.lhyz_bike_use_notes:
                intent.setClass(mContext, BicycleUseNotesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 距离OnItemClickListener
     */
    private AdapterView.OnItemClickListener distItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAreaPopWindow.dismissWindow();
            txtDistance.setText(mDistanceList.get(position).getName());
            currentDistance = mDistanceList.get(position).getId();
            // The "0" option is sent as an empty meter.
            if ("0".equals(currentDistance)) {
                currentDistance = "";
            }
            // Old rows and the map screen's list are cleared before any request, even when the GPS
            // retry path returns early.
            mList.clear();
            if (BicycleMapActivity.bikeList != null) {
                BicycleMapActivity.bikeList.clear();
            }
            if (!isGpsSuccess) {
                reGPS();
                return;
            }
            pageNum = 1;
            paramHashMap.put("page", pageNum);
            paramHashMap.put("ppp", pageSize);
            paramHashMap.put("meter", currentDistance);
            paramHashMap.put("longitude", GlobalVariable.GPS_LONGITUDE);
            paramHashMap.put("latitude", GlobalVariable.GPS_LATITUDE);
            sendRequest();
        }
    };

    /**
     * 选中下拉列表时的状态，包括背景和图标
     *
     * @param linLayout  下拉列表选项layout
     */
    private void setSelectedViewState(LinearLayout linLayout, ImageView imageView) {
        // Resets first so that only the tapped selector shows the pressed look.
        initViewState();
        // 设置下拉列表的选中状态的样式
        linLayout.setBackgroundResource(R.drawable.ysh_tab_press);
        imageView.setImageResource(R.drawable.examine_part);
    }

    /**
     * 还原下拉列表的状态
     */
    private void initViewState() {
        // Restores the default look; also runs when the popup closes.
        layoutDistance.setBackgroundResource(R.drawable.lhyz_bike_item_bg);
        imgDistance.setImageResource(R.drawable.examine_all);
    }

    @Override
    public void bindListener() {
        txtUseNotes.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        layoutDistance.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so handlePageList replaces the rows instead of
                // appending.
                if (!isGpsSuccess) {
                    reGPS();
                    return;
                }
                pageNum = 1;
                paramHashMap.put("page", pageNum);
                paramHashMap.put("ppp", pageSize);
                paramHashMap.put("meter", currentDistance);
                paramHashMap.put("longitude", GlobalVariable.GPS_LONGITUDE);
                paramHashMap.put("latitude", GlobalVariable.GPS_LATITUDE);
                sendRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isGpsSuccess) {
                    reGPS();
                    return;
                }
                // The page is advanced before the reply. A failed or "1121" reply steps it back.
                pageNum += 1;
                paramHashMap.put("page", pageNum);
                paramHashMap.put("page", pageNum);
                paramHashMap.put("ppp", pageSize);
                paramHashMap.put("meter", currentDistance);
                paramHashMap.put("longitude", GlobalVariable.GPS_LONGITUDE);
                paramHashMap.put("latitude", GlobalVariable.GPS_LATITUDE);
                sendRequest();
            }
        });
        //单个item点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
                int position;
                position = clickedPosition;
                // Shifts the clicked position back by one to index into mList, e.g. 3 becomes 2;
                // position 0 stays 0.
                if (position - 1 >= 0) {
                    position -= 1;
                }
                if (mList != null && !mList.isEmpty() && position < mList.size()) {
                    BicycleItem item = mList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShopAddressMapActivity.class);
                    intent.putExtra("flag", "bicycle");
                    intent.putExtra("titleName", item.name);
                    if (item != null) {
                        double latitude, longitude;
                        latitude = item.lat;
                        longitude = item.lan;
                        // Coordinates are sent only when both are non-zero, as whole millionths of
                        // a degree joined by a comma: lat 30.5 and lon 114.25 give
                        // "30500000,114250000".
                        if (!(latitude == 0 || longitude == 0)) {
                            intent.putExtra("data", new StringBuilder().append((int) (1E6 * latitude)).append(",")
                                    .append((int) (1E6 * longitude)).toString());
                        }
                    }
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getActivityLayout() {
        return R.layout.lhyz_bicycle_list_main_activity;
    }

    @Override
    public void initAdapter() {
        // Built once; later calls keep the existing adapter.
        if (adapter == null) {
            adapter = new BicycleListAdapter(mContext);
            listView.setAdapter(adapter);
            adapter.setListView(mListView);
        }
    }

    /**
     * A non-empty page is appended, after clearing for page 1; an empty page 1 clears the list and
     * shows the no-data message; an empty later page changes nothing. In both changing branches
     * BicycleMapActivity.bikeList is set to this same mList object, so the map screen sees later
     * changes to it.
     */
    private void handlePageList(ArrayList<BicycleItem> list) {
        if (!ListUtil.isEmpty(list)) {
            if (pageNum == 1) {
                mList.clear();
            }
            mList.addAll(list);
            BicycleMapActivity.bikeList = mList;
            setAdatper();
        } else if (pageNum == 1 && mList != null) {
            mList.clear();
            BicycleMapActivity.bikeList = mList;
            notifactionData();
            Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
        }

    }

    private void setAdatper() {
        // Passes the whole accumulated list, not only the newest page.
        adapter.setList(mList);
    }

    private void notifactionData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the same keys as the refresh paths with page reset to 1; called only when a fix
     * succeeds.
     */
    private void initParamsMap() {
        pageNum = 1;
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
        paramHashMap.put("meter", currentDistance);
        paramHashMap.put("longitude", GlobalVariable.GPS_LONGITUDE);
        paramHashMap.put("latitude", GlobalVariable.GPS_LATITUDE);
    }

    private void sendRequest() {
        // The reply reaches handler as a message whose code selects the branch there.
        HttpRequestUtil.sendHttpPostRequest(mContext, "bicycle/list", paramHashMap,
                BicycleListResp.class, handler);
    }

}
