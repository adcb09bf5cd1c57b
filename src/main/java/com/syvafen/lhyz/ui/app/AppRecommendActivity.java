/*
 * Shows a paged, pull-to-refresh list of recommended apps fetched from "app/list". Pulling down
 * resets to page 1, and pulling up requests the next page. Each reply reaches handler, which stops
 * the refresh animation, rolls pageNum back on failure, and passes successful pages to
 * handlePageList to merge into mList. Tapping a row opens its detail URL in XweiBrowerActivity;
 * the row's download button opens downloadUrl with a VIEW intent.
 */
package com.syvafen.lhyz.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.logic.model.response.GoodAppRecommedListResp;
import com.syvafen.lhyz.ui.adapter.GoodAppRecommendListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppRecommendActivity extends AbsListViewBaseActivity implements LHYZOnClickInterface, AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Accumulates every page received; it is cleared only when page 1 arrives.
     */
    private ArrayList<GoodAppItem> mList = new ArrayList<GoodAppItem>();
    private GoodAppRecommendListAdapter adapter;
    private ListView mListView;
    /**
     * The page most recently requested. Failure replies decrement it so the next pull-up asks for
     * the same page again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Sent unchanged with each request; it holds "page" and "ppp", and "page" must be updated
     * before every sendRequest.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load happens here, for page 1, without the user pulling.
        initParamsMap();
        sendRequest();
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.app), 0, false, true);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lhyz_good_app_recommed_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        listView = mListView;
    }

    @Override
    public void bindListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after page 3 has loaded, pulling up sets pageNum to 4. If that
                // request fails, handler drops it back to 3.
                pageNum++;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }
        });
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void getBundle() {
    }

    @Override
    public void onSelfClick(GoodAppItem item) {
        // 开始下载
        if (item != null) {
            if (!TextUtils.isEmpty(item.downloadUrl)) {
                // The action string is the same as Intent.ACTION_VIEW, so the system chooses an
                // app that can open the URL. An empty downloadUrl opens nothing.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(item.downloadUrl));
                startActivity(intent);
            }
        }

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
        // Every position above 0 is shifted down by one: a tap at position 3 reads mList.get(2),
        // while position 0 stays 0.
        if (position - 1 >= 0) {
            position = position - 1;
        }
        if (mList != null && !mList.isEmpty()) {
            final GoodAppItem item = mList.get(position);
            if (item != null && !TextUtils.isEmpty(item.detailAppUrl)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, XweiBrowerActivity.class);
                intent.putExtra("lhyz.intent.key", getString(R.string.app));
                intent.setData(Uri.parse(item.detailAppUrl));
                startActivity(intent);
            }
        }

    }

    /**
     * 线程向主线程通信
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Called before the switch so the refresh indicator stops on every reply, whether it
            // succeeded or failed.
            mPullToRefreshListView.onRefreshComplete();
            switch (msg.what) {
                case 500:
                    // The guard keeps pageNum from dropping below 1 on a failed page-1 request.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    if (msg.obj != null) {
                        if (msg.obj instanceof GoodAppRecommedListResp) {
                            GoodAppRecommedListResp resp = (GoodAppRecommedListResp) msg.obj;
                            if ("6018".equals(resp.getError())) {
                                pageNum--;
                                // 返回已经是最后一页
                                Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                // A successful reply keeps pageNum at the page just requested,
                                // which handlePageList uses to choose between replacing and
                                // appending.
                                handlePageList(resp.goodAppList);
                            }
                        }
                    }
                    break;
                case -1:
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any other code shows the generic error and leaves pageNum unchanged.
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getActivityLayout() {
        return R.layout.lhyz_good_app_recommed_activity;
    }

    @Override
    public void initAdapter() {
        if (adapter == null) {
            adapter = new GoodAppRecommendListAdapter(mContext);
            listView.setAdapter(adapter);
            adapter.setListView(mListView);
            adapter.setListener(this);
        }
    }

    /**
     * 处理分页数据
     *
     * @param list
     */
    private void handlePageList(ArrayList<GoodAppItem> list) {
        // With a non-empty page, page 1 replaces the list and later pages append. For example, 10
        // items on page 1 and then 10 more on page 2 leave 20 rows.
        if (!ListUtil.isEmpty(list)) {
            if (pageNum == 1) {// 下拉刷新或者第一次加载
                mList.clear();
            }
            mList.addAll(list);
            setAdatper();
        } else {
            // An empty page 1 clears the list and shows the no-data message. An empty later page
            // changes neither the list nor pageNum.
            if (pageNum == 1 && mList != null) {// 第一次加载
                mList.clear();
                notifactionData();
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setAdatper() {
        // The same mList object is handed over each time, after it has been cleared or appended
        // to.
        adapter.setList(mList);
    }

    private void notifactionData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to page 1 and sends pageSize, 10, under the key "ppp".
     */
    private void initParamsMap() {
        pageNum = 1;
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
    }

    private void sendRequest() {
        HttpRequestUtil.sendHttpPostRequest(mContext, "app/list",
                paramHashMap, GoodAppRecommedListResp.class, handler);
    }
}
