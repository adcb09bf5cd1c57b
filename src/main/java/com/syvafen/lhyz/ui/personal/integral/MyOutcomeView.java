/*
 * Shows the user's credit spending history as a pull-to-refresh list, fetched page by page from
 * "credit/pay". It uses the same layout as the income list but passes "outcome" to the shared
 * adapter. Pull-down resets page to 1, and pull-up advances it. listHandler replaces the rows for
 * page 1 and appends them for later pages. Failures roll page back through repairPage. No request
 * is sent on construction, so the first load waits for an outside sendRequest call.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.content.Context;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CreditItem;
import com.syvafen.lhyz.logic.model.response.CreditListResp;
import com.syvafen.lhyz.ui.personal.adapter.MyIntegralListAdapter;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的积分-支出视图
 */
public class MyOutcomeView extends LinearLayout {

	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView mListView = null;
	private MyIntegralListAdapter adapter = null;
	private Context context = null;
	/**
	 * Backing list for the adapter. It is replaced on page 1 and grown on later pages.
	 */
	private ArrayList<CreditItem> creditItems = new ArrayList<CreditItem>();

	/**
	 * 1-based page counter. It is moved before a request is sent and restored by repairPage if
	 * that request fails.
	 */
	private int page = 1;
	/**
	 * Page size sent with page on every request.
	 */
	private int ppp = 10;

	public MyOutcomeView(Context context) {
		super(context);
		this.context = context;
		// Inflation has to come first because initViews looks up the list inside this layout, and
		// both bindListener and initAdapter use what initViews found.
		inflate(context, R.layout.myincom_view, this);
		initViews();
		bindListener();
		initAdapter();
	}

	private void initViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myintegral_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	private void bindListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				sendRequest();
			}
		});
	}

	private void initAdapter() {
		// Same adapter class as the income list; the "outcome" argument selects the spending
		// variant.
		adapter = new MyIntegralListAdapter(context, "outcome");
		mListView.setAdapter(adapter);
		setAdapter();
	}

	private void setAdapter() {
		// Passed in again each time because onSuccess can swap creditItems for a new list.
		adapter.setList(creditItems);
		adapter.notifyDataSetChanged();
	}

	public void sendRequest() {
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);
		HttpRequestUtil.sendHttpPostRequest(context, "credit/pay", reqMap, CreditListResp.class, listHandler);
	}

	/**
	 * Uses the application context, not the view's context.
	 */
	private NetHandler listHandler = new NetHandler(LHYZApplication.getInstance().getApplicationContext()) {
		public void handleMessage(android.os.Message msg) {
			// Stops the refresh animation on every reply before NetHandler handles it.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		public void onSuccess(Message msg) {
			CreditListResp resp = (CreditListResp) msg.obj;
			if (resp != null) {
				ArrayList<CreditItem> items = resp.getCreditItems();
				if (items == null) {
					items = new ArrayList<CreditItem>();
				}
				// Example: page 1 from the first load or a pull-down replaces the rows; page 2
				// from a pull-up is added after the first ten.
				if (page == 1) {
					// Clears the old list, which the adapter still references until setAdapter
					// passes it the new one.
					creditItems.clear();
					creditItems = items;
				} else if (page > 1) {
					creditItems.addAll(items);
				}
				setAdapter();
			}
		};

		public void onFailed(String errCode, String errMsg, Message msg) {
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			// Undoes the pull-up's increment so the failed page can be asked for again.
			repairPage();
		};

		public void netTimeout() {
			super.netTimeout();
			repairPage();
		};

		public void networkErr() {
			super.networkErr();
			repairPage();
		};

		public void otherErr() {
			super.otherErr();
			repairPage();
		};
	};

	/**
	 * 修复页码
	 * 
	 */
	private void repairPage() {
		// Example: a failed pull-up at page 4 goes back to 3; at page 1 it stays 1, and anything
		// below 1 is reset to 1.
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}
}
