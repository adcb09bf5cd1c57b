/*
 * Shows a paged, pull-to-refresh list of microblog entries fetched from the weibo/list endpoint
 * and opens an entry's detail link in the in-app browser. Every request sends the same shared
 * parameter map, whose page key follows pageNum. Pulling down resets to page 1, and pulling up
 * advances one page. Replies arrive on a Handler that ends the refresh animation, rolls the page
 * back on failure, and on success either replaces the list (page 1) or appends to it. initViews
 * must run before initAdapter, which reads the list view that initViews assigns.
 */
package com.syvafen.lhyz.ui.weibos;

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
import com.syvafen.lhyz.logic.model.WeiboQuanItem;
import com.syvafen.lhyz.logic.model.response.WeiboQuanListResp;
import com.syvafen.lhyz.ui.adapter.WeiboQuanListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.MarketToast;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 微博圈界面
 */
public class WeiboQuanActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /** 列表容器 */
    private ArrayList<WeiboQuanItem> mList = new ArrayList<WeiboQuanItem>();
    /** 适配器 */
    private WeiboQuanListAdapter adapter;
    /** 当前页 */
    private int pageNum = 1;
    /** 每页显示的数量 */
    private int pageSize = 10;
    /** 往后台发送的参数 */
    private HashMap<String, Object> paramHashMap= new HashMap<String, Object>();
    /** 下拉刷新 */
    private PullToRefreshListView mPullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameters are filled before the first request, because sendRequest sends only what the
        // map holds at that moment.
        initParamsMap();
        sendRequest();
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(this, getString(R.string.weibo), 0, false, true);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lhyz_weiboquan_listview);
        this.mListView = mPullToRefreshListView.getRefreshableView();
        listView=this.mListView;
    }

    @Override
    public void bindListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum =1;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }
        });
        mListView.setOnItemClickListener(this);
    }

    @Override
    public int getActivityLayout() {
        return R.layout.lhyz_weibo_quan_activity;
    }

    @Override
    public void initAdapter() {
        if(adapter == null){
            adapter = new WeiboQuanListAdapter(mContext);
            listView.setAdapter(adapter);
            adapter.setListView(mListView);
        }
    }

    @Override
    public void getBundle() {

    }

    /**
     * 初始化参数
     */
    private void initParamsMap(){
        pageNum = 1;
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
    }

    /**
     * 发送请求
     */
    private void sendRequest() {
        HttpRequestUtil.sendHttpPostRequest(mContext, "weibo/list", paramHashMap, WeiboQuanListResp.class, handler);
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The refresh indicator is stopped for every reply, successful or not. Any code other
            // than 1000 undoes the page advance first: a pull-up from page 2 to 3 that times out
            // puts pageNum back at 2.
            mPullToRefreshListView.onRefreshComplete();
            if (msg.what != 1000) {
                rollbackPage();
            }
            switch (msg.what) {
                //网络连接失败
                case 500:
                    Toast.makeText(mContext,R.string.network_connect_fail,Toast.LENGTH_SHORT).show();
                    break;
                //系统错误
                case -1:
                    Toast.makeText(mContext,R.string.system_error,Toast.LENGTH_SHORT).show();
                    break;
                //网络超时
                case 2000:
                    Toast.makeText(mContext,R.string.network_timeout,Toast.LENGTH_SHORT).show();
                    break;
                //请求成功
                case 1000:
                    // A successful reply whose body is missing or is not the expected response
                    // type leaves the list untouched.
                    if(msg.obj != null && (msg.obj instanceof WeiboQuanListResp)){
                        WeiboQuanListResp resp = (WeiboQuanListResp)msg.obj;
                        handlePageList(resp.weiboList);
                    }
                    break;
                default:
                    Toast.makeText(mContext,R.string.system_error,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 填充列表
     * @param tempList
     */
    private void handlePageList(ArrayList<WeiboQuanItem> tempList){
        if(!ListUtil.isEmpty(tempList)){
            // Page 1 replaces the old entries; later pages are appended after them.
            if(pageNum == 1){
                mList.clear();
            }
            mList.addAll(tempList);
            setAdatper();
        }else{
            if(pageNum == 1){
                if (mList != null) {
                    mList.clear();
                    notifactionData();
                    Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
                }
            }else{
                // An empty later page is treated like a failure: the page number goes back one so
                // the next pull-up requests it again.
                rollbackPage();
            }

        }
    }

    /**
     * 加载失败或无数据时回退页码
     */
    private void rollbackPage(){
        // Page 1 is the floor, so at page 1 nothing changes.
        if(pageNum > 1){
            pageNum--;
            paramHashMap.put("page", pageNum);
        }
    }

    private void setAdatper(){
        adapter.setList(mList);
    }

    private void notifactionData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击列表事件，访问微博详情
     * @param parent
     * @param view
     * @param position  position的值要减去1，从0开始计数
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mList indices here: position 3 opens mList entry 2,
        // while position 0 is used unchanged.
        if((position - 1) >= 0){
            position = position - 1;
        }
        if(mList != null && !mList.isEmpty()){
            WeiboQuanItem item = mList.get(position);
            // An entry without a detail URL shows a message instead of opening the browser.
            if(item != null &&!TextUtils.isEmpty(item.detailUrl)){
                Intent startXweiBrower = new Intent();
                startXweiBrower.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startXweiBrower.setClass(this, XweiBrowerActivity.class);
                // The browser receives the weibo title string under this extra key, and the detail
                // URL as the intent's data.
                startXweiBrower.putExtra(
                        "lhyz.intent.key",
                        getString(R.string.weibo));
                startXweiBrower.setData(Uri.parse(item.detailUrl));
                startActivity(startXweiBrower);
            }else{
                MarketToast.showToast(mContext, R.string.lhyz_not_exist_detail_url);
            }
        }
    }
}
