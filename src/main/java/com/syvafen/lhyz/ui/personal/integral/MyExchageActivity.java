/*
 * Lists the user's exchange records page by page from credit/myexchanges, ten per page. Pulling
 * down resets page to 1 and pulling up increments it before each request. listHandler replaces the
 * list on page 1 and appends on later pages. On any failure it calls repairPage so the page
 * counter matches the data on screen. Tapping a row opens MyExchangeDetailActivity with that
 * record.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.MyExchangeItem;
import com.syvafen.lhyz.logic.model.response.MyExchageListResp;
import com.syvafen.lhyz.ui.personal.adapter.MyExchageListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能描述：
 * 我的兑换记录
 */
public class MyExchageActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView mListView = null;
	private MyExchageListAdapter adapter = null;
	//兑换列表
	private ArrayList<MyExchangeItem> exchageItems = new ArrayList<MyExchangeItem>();
	//当前页
	private int page = 1;
	//每页多少条数据
	private int ppp = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is shown only for the first load; listHandler dismisses it on every reply.
		ProgressUtil.showProgressDialog(this, "正在请求数据...");
		sendRequest();
	}
	
	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "我的兑换", null, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myexchage_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Hands the inner ListView to AbsListViewBaseActivity's listView field.
		listView = mListView;
	}

	@Override
	public void bindListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before sending; repairPage undoes this if the request fails.
				page++;
				sendRequest();
			}
		});
		
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public int getActivityLayout() {
		return R.layout.myexchange_activity;
	}

	@Override
	public void initAdapter() {
		adapter = new MyExchageListAdapter(MyExchageActivity.this);
		mListView.setAdapter(adapter);
		setAdapter();
	}
	
	private void setAdapter() {
		// Passes the current list reference each time because onSuccess swaps exchageItems for a
		// new list on page 1.
		adapter.setList(exchageItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row at position p maps to exchageItems index p - 1.
		MyExchangeItem integralItem = exchageItems.get(position - 1);
		if(integralItem != null) {
			//跳转到详情页
			Intent intent = new Intent(this, MyExchangeDetailActivity.class);
			intent.putExtra("integralItem", integralItem);
			startActivity(intent);
		}
	}
	
	private NetHandler listHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			// Stops the pull-to-refresh animation for every reply, whatever the outcome.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			MyExchageListResp resp = (MyExchageListResp) msg.obj;
			if(resp != null) {
				ArrayList<MyExchangeItem> items = resp.getExchageItems();
				// A null item list is treated as empty, so page 1 clears the screen and later
				// pages add nothing.
				if(items == null) {
					items = new ArrayList<MyExchangeItem>();
				}

				// Example: after pages 1 and 2 show 20 records, a pull-down sets page to 1 and the
				// reply replaces all 20 with the fresh first page.
				if(page == 1) {
					exchageItems.clear();
					//赋值
					exchageItems = items;
				} else if(page > 1) {
					exchageItems.addAll(items);
				}
				
				setAdapter();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
			repairPage();
		}
		
		@Override
		public void netTimeout() {
			super.netTimeout();
			// Failures, timeouts, network errors and other errors all roll the page back.
			repairPage();
		}
		
		@Override
		public void networkErr() {
			super.networkErr();
			repairPage();
		}
		
		@Override
		public void otherErr() {
			super.otherErr();
			repairPage();
		}
	};

	/**
	 * 发送请求
	 */
	private void sendRequest() {
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);
		HttpRequestUtil.sendHttpPostRequest(this, "credit/myexchanges", reqMap, MyExchageListResp.class, listHandler);
	}
	
	private void repairPage() {
		// Example: a failed pull-up from page 2 to 3 brings page back to 2, while a failed page 1
		// stays at 1.
		if(page > 1) {
			page--;
		}
		
		if(page < 1) {
			page = 1;
		}
	}
}
