/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, fetched page by page from
 * "coupons/mycoupons" with ppp items per page. Pulling down resets page to 1 and replaces the
 * list; pulling up increments page and appends to it. listHandler stops the refresh indicator on
 * every reply and passes successes to updateView. On any failure it rolls page back through
 * repairPage, so a failed load does not skip a page.
 */
package com.syvafen.lhyz.ui.personal;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CouponItem;
import com.syvafen.lhyz.logic.model.response.MyCouponResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.personal.adapter.MyCouponListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

public class MyCouponActivity extends BaseActivity {

	/** 自定义下拉刷新PullToRefreshListView **/
	private PullToRefreshListView mPullToRefreshListView = null;
	/** listView **/
	private ListView listView = null;
	/** adapter **/
	private MyCouponListAdapter adapter = null;
	/** 页码 */
	private int page = 1;
	/** 每页条数 */
	private int ppp = 10;

	/** 优惠券信息列表 */
	private ArrayList<CouponItem> couponItems = new ArrayList<CouponItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested as soon as the activity is created, with page still at its
		// initial 1.
		sendRequest();
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void initViews() {

		// 初始化标题
		CommonTitleUtil.initCommonTitle(this, getString(R.string.ysh_my_coupon), null, false, true);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mycoupon_listview);
		listView = mPullToRefreshListView.getRefreshableView();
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
		initAdapter();
	}

	@Override
	public void initAdapter() {

		adapter = new MyCouponListAdapter(this);
		listView.setAdapter(adapter);
		setAdapter();
	}

	/**
	 * 设置adapter
	 */
	private void setAdapter() {

		adapter.setList(couponItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void bindListener() {

	}

	@Override
	public int getActivityLayout() {
		return R.layout.mycoupon_activity;
	}

	/**
	 * 发送请求
	 */
	private void sendRequest() {

		// 封装请求参数
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);

		// 发送请求
		HttpRequestUtil.sendHttpPostRequest(this, "coupons/mycoupons", reqMap, MyCouponResp.class,
				listHandler);
	}

	/**
	 * 获取网络请求后返回的结果handler
	 */
	private NetHandler listHandler = new NetHandler(this) {
		// Stops the pull indicator before the base handler handles the reply, so it also stops on
		// failures and timeouts.
		public void handleMessage(android.os.Message msg) {
			// 停止下拉刷新
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		};

		@Override
		public void onSuccess(android.os.Message msg) {

			MyCouponResp resp = (MyCouponResp) msg.obj;
			// 更新列表
			updateView(resp);
		}

		@Override
		public void onFailed(String errCode, String errMsg, android.os.Message msg) {

			// 大于第一页，返回无数据
			if (page > 1 && errCode.equals("5081")) {
				Toast.makeText(mContext, mContext.getString(R.string.ysh_no_more_data), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
			}

			// The failed page is given back: a pull-up from page 2 to 3 that fails returns page to
			// 2, so the next pull-up asks for 3 again.
			repairPage();

		};

		@Override
		public void netTimeout() {
			repairPage();
		}

		@Override
		public void networkErr() {

			repairPage();
		}

		@Override
		public void otherErr() {
			repairPage();
		}
	};

	/**
	 * 更新列表
	 * 
	 * @param resp
	 */
	private void updateView(MyCouponResp resp) {
		ArrayList<CouponItem> items = resp.getCouponItems();
		// A null list changes nothing on screen, and page keeps the value the request used.
		if (items == null) {
			items = new ArrayList<CouponItem>();
		} else {
			// For page 1 the old list is emptied and replaced by the response list, then a new
			// adapter is built around it.
			if (page == 1) {
				// 如果是第一页则清空原有数据
				couponItems.clear();

				couponItems = items;
				initAdapter();
			}
			// 如果page大于1，则是加载更多
			if (page > 1) {
				// Later pages append to the current list and only refresh the existing adapter.
				couponItems.addAll(items);
				setAdapter();
			}
		}
	}

	/**
	 * 返回后page值修正
	 */
	private void repairPage() {
		// Keeps page at 1 or above: 3 becomes 2, and 1 stays 1.
		if (page > 1) {
			page = page - 1;
		}
		if (page < 1) {
			page = 1;
		}
	}
}
