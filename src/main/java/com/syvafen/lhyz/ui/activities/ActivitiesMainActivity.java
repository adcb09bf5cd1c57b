/*
 * Shows a paged list of events loaded by POST from "together/list", with pull-to-refresh and a
 * title-bar popup that filters the list by type. Request parameters live in paramHashMap.
 * initParamsMap resets the page to 1 and writes atype, page and ppp, while pull-up only advances
 * "page". Every reply lands in activitiesListHandler, which stops the progress dialog and refresh
 * indicator, then passes the list to handlePageList or, on failure, rolls pageNum back.
 * handlePageList replaces the accumulated activitiesList when pageNum is 1 and appends to it
 * otherwise.
 */
package com.syvafen.lhyz.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ActivitiesItem;
import com.syvafen.lhyz.logic.model.response.ActivitiesListResp;
import com.syvafen.lhyz.ui.activities.adapter.ActivitiesListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.Panel;
import com.syvafen.lhyz.widget.TopRightPopupWindow;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitiesMainActivity extends AbsListViewBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Panel.OnPanelListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ActivitiesListAdapter mAdapter;
	private View rightView;

	private Panel panel;

	/**
	 * Page being requested; the value 1 tells handlePageList to replace the list rather than
	 * append to it.
	 */
	private int pageNum = 1;
	/**
	 * Sent to the server under the key "ppp".
	 */
	private int pageSize = 10;
	/**
	 * Reused for every request; pull-up and onActivityResult rewrite only "page", so "atype" and
	 * "ppp" keep their last values.
	 */
	private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
	/**
	 * Holds every page loaded so far; it is the list handed to the adapter, and onItemClick
	 * indexes into it.
	 */
	private ArrayList<ActivitiesItem> activitiesList = new ArrayList<ActivitiesItem>();

	/**
	 * Values 0, 1 and 2 are set by the popup rows in the same order as typeList; the current value
	 * is passed to TopRightPopupWindow when it is built.
	 */
	private int atype = 1;
	private TopRightPopupWindow typePopupWindow;

	private ArrayList<String> typeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// typeList must be filled before the popup can be built from it, and initParamsMap must
		// run before the first sendRequest so all three keys are present.
		initTypeList();
		initParamsMap();
		// The first load shows a progress dialog, which the handler dismisses on every reply code.
		ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
		sendRequest();
	}

	/**
	 * 初始化查看类型
	 */
	private void initTypeList() {
		typeList.add("不限");// 0-全部
		typeList.add("当期");// 1-当期
		typeList.add("往期");// 2-往期
	}

	/**
	 * 初始化页面
	 */
	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this,
				getString(R.string.activites), R.drawable.event_more, false,
				false);
		rightView = findViewById(R.id.common_title_right);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activities_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Also stores the inner ListView in the inherited listView field, so the base class works
		// on the same view.
		listView = mListView;

		initSurfaceView();
	}

	private void initSurfaceView() {
		panel = (Panel) findViewById(R.id.slider);
		panel.setOnPanelListener(this);
	}

	/**
	 * 绑定监听器
	 */
	@Override
	public void bindListener() {

		rightView.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads from page 1 with rebuilt parameters, so the reply
						// replaces the rows already shown.
						pageNum = 1;
						initParamsMap();
						sendRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page, for example 3 to 4. If that request
						// fails, the handler steps pageNum back to 3 so the next pull-up asks for
						// page 4 again.
						pageNum++;
						paramHashMap.put("page", pageNum);
						sendRequest();
					}
				});
	}

	/**
	 * 获取Acitivity布局Id
	 */
	@Override
	public int getActivityLayout() {
		return R.layout.activities_main_activity;
	}

	/**
	 * 初始化适配器
	 */
	@Override
	public void initAdapter() {
		// Builds a fresh adapter with no list; handlePageList calls this again when the first page
		// comes back empty, which blanks the ListView.
		mAdapter = new ActivitiesListAdapter(mContext);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			// A new popup is built on each tap so it reflects the current atype.
			typePopupWindow = new TopRightPopupWindow(this, atype,
					R.layout.tao_select_type_popwindow, typeList,
					selectPopWindowOnClick);
			typePopupWindow
					.showAsDropDown(findViewById(R.id.common_title_right));
			break;
		default:
			break;
		}
	}

	private View.OnClickListener selectPopWindowOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Maps the tapped row to atype and then reloads from page 1. An unknown view id leaves
			// atype unchanged but still triggers the reload.
			typePopupWindow.dismissWindow();
			switch (view.getId()) {
			case R.id.one_view:
				atype = 0;
				break;

			case R.id.two_view:
				atype = 1;
				break;

			case R.id.three_view:
				atype = 2;
				break;

			default:
				break;
			}
			initParamsMap();
			ProgressUtil.showProgressDialog(mContext,
					getString(R.string.loading));
			sendRequest();
		}
	};

	// ======================= 网络请求处理 ========================
	protected void handlePageList(ArrayList<ActivitiesItem> list) {
		// With a non-empty page, page 1 clears the old rows first and any later page appends. With
		// an empty page, only page 1 clears the list and shows the no-data toast; an empty later
		// page leaves the screen as it was.
		if (!ListUtil.isEmpty(list)) {
			if (pageNum == 1) {
				activitiesList.clear();
			}
			activitiesList.addAll(list);
			mAdapter.setList(activitiesList);
			mAdapter.notifyDataSetChanged();
		} else {
			if (pageNum == 1) {
				activitiesList.clear();
				initAdapter();
				Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void initParamsMap() {
		// Resets pageNum itself, so callers do not need to reset it before calling.
		pageNum = 1;
		paramHashMap.put("atype", atype);
		paramHashMap.put("page", pageNum);
		paramHashMap.put("ppp", pageSize);
	}

	private void sendRequest() {
		// The reply is delivered to activitiesListHandler, keyed by the codes handled there: 500,
		// 1000, 2000 and -1.
		HttpRequestUtil.sendHttpPostRequest(mContext, "together/list",
				paramHashMap, ActivitiesListResp.class, activitiesListHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler activitiesListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// These two calls run before the switch, so the dialog and the pull indicator stop
			// whatever the outcome.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			case 500:// 请求失败
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				// Undoes the pull-up increment so the failed page can be requested again; page 1
				// is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
				break;
			case 1000:// 成功
				// A success message without an ActivitiesListResp payload is ignored, and the list
				// stays as it was.
				if (msg.obj != null && msg.obj instanceof ActivitiesListResp) {
					ActivitiesListResp resp = (ActivitiesListResp) msg.obj;
					ArrayList<ActivitiesItem> list = resp.getActivitiesList();
					handlePageList(list);
				}
				break;

			case 2000:// 请求超时
				Toast.makeText(mContext, R.string.network_timeout,
						Toast.LENGTH_SHORT).show();
				if (pageNum > 1) {
					pageNum--;
				}
				break;
			case -1:// 系统异常
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				if (pageNum > 1) {
					pageNum--;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
		// 列表首项为下拉刷新头部
		int position = itemPosition - 1;
		// Clicks on positions at or beyond the number of loaded items do nothing.
		if (activitiesList != null && activitiesList.size() > position) {
			Intent intent = new Intent(mContext, ActivitiesDetailActivity.class);
			// The detail screen receives the item's id under the key "eventId".
			intent.putExtra("eventId", activitiesList.get(position).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 reloads page 1 with the current filter; only "page" is rewritten, not
		// the whole map.
		if (resultCode == 1000) {
			pageNum = 1;
			paramHashMap.put("page", pageNum);
			ProgressUtil.showProgressDialog(mContext,
					getString(R.string.loading));
			sendRequest();
		}
	}

	@Override
	public void onPanelClosed(Panel panel) {
		// Both callbacks pass the panel's new state back to the panel, with true as the second
		// argument.
		panel.setOpen(false, true);
	}

	@Override
	public void onPanelOpened(Panel panel) {
		panel.setOpen(true, true);
	}
}
