/*
 * Shows a paged list of passenger bus results for the start station, end station and date passed
 * in the intent. onCreate puts the first page number and the page size into paramHashMap and sends
 * the first request. Pull-down resets to page 1 and pull-up asks for the next page, and both send
 * the same shared parameter map. Each response arrives as a Message in handler, which ends the
 * refresh indicator, rolls the page number back on a failure code and passes items to
 * handlePageList. handlePageList replaces the accumulated mList on page 1 and appends to it on
 * later pages.
 */
package com.syvafen.lhyz.ui.traffic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.TrafficSubItem;
import com.syvafen.lhyz.logic.model.response.TrafficListResp;
import com.syvafen.lhyz.ui.traffic.adapter.PassengerResultListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能简述：客运
 */
public class PassengerResultListActivity extends AbsListViewBaseActivity
{
	/**
	 * Intent extra key for the start station, read in initViews together with END_STATION and
	 * START_DATE.
	 */
	public static final String START_STATION  = "lhyz.intent.start.station";
	
	/**
	 * 终点站
	 */
	public static final String END_STATION  = "lhyz.intent.end.station";
	/**
	 * 起始日期
	 */
	public static final String START_DATE  = "lhyz.intent.start.date";
	/**
	 * Wrapper view that handles pull gestures; mListView is the list inside it.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TextView txtStation;
	private TextView txtDate;
	private PassengerResultListAdapter adapter;
	
	/**
	 * 请求数据列表
	 */
	private ArrayList<TrafficSubItem> mList = new ArrayList<TrafficSubItem>();
	/**
	 * 当前页
	 */
	private int pageNum = 1;
	/**
	 * 当前页面的数目
	 */
	private int pageSize = 10;
	/**
	 * 请求参数
	 */
	private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
	/**
	 * initParamsMap has to run before sendRequest so that "page" and "ppp" are already in the map
	 * for the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initParamsMap();
		sendRequest();
	}
	@Override
	public void initViews()
	{
		CommonTitleUtil.initCommonTitle(this,
				getString(R.string.lhyz_traffic_search_passenger), 0, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lhyz_passenger_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Hands the inner list to the base class field, which initAdapter later uses when it sets
		// the adapter.
		super.listView = mListView;
		txtStation = (TextView) findViewById(R.id.lhyz_passenger_start_end_station);
		txtDate = (TextView) findViewById(R.id.lhyz_passenger_start_date);
		String startStation = getIntent().getStringExtra(START_STATION);
		String endStation = getIntent().getStringExtra(END_STATION);
		String startDate = getIntent().getStringExtra(START_DATE);
		// The route label is set only when both stations are present; otherwise the layout's own
		// text stays.
		if(!TextUtils.isEmpty(startStation) && !TextUtils.isEmpty(endStation)){
			txtStation.setText(new StringBuilder(startStation).append("-").append(endStation).toString());
		}
		if(!TextUtils.isEmpty(startDate)){
			txtDate.setText(startDate);
		}
		
	}

	@Override
	public void bindListener()
	{
		// 关注下拉刷新事件
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				{
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Restarting at page 1 makes handlePageList clear the old rows when the
						// response comes in.
						pageNum = 1;
						paramHashMap.put("page", pageNum);
						sendRequest();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Asks for the next page, for example 2 to 3. If that request fails,
						// handler rolls pageNum back to 2, so the next pull-up asks for page 3
						// again.
						pageNum = pageNum + 1;
						paramHashMap.put("page", pageNum);
						sendRequest();
					}
				});
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.lhyz_passenger_list_main_activity;
	}

	@Override
	public void getBundle()
	{
	}

	@Override
	public void initAdapter()
	{
		// Guard so that repeated calls reuse one adapter and do not replace it.
		if (adapter == null)
		{
			adapter = new PassengerResultListAdapter(mContext);
			listView.setAdapter(adapter);
			adapter.setListView(mListView);
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Ends the pull indicator for every result code, success or failure.
			mPullToRefreshListView.onRefreshComplete();
			// Any code other than 1000 undoes a pull-up increment, for example 3 becomes 2 after a
			// 500. Page 1 is never lowered, so pageNum stays at least 1.
			if (msg.what != 1000 && pageNum > 1)
			{
				pageNum = pageNum - 1;
			}
			switch (msg.what)
			{

			// Code 1000 is success. The payload is used only if it is a TrafficListResp; any other
			// object is ignored.
			case 1000:
				if (msg.obj != null && msg.obj instanceof TrafficListResp)
				{
					TrafficListResp resp = (TrafficListResp) msg.obj;
					handlePageList(resp.mList);
				}
				break;
			case 500:
				Toast.makeText(mContext, R.string.network_connect_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, R.string.system_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 模拟数据
			ArrayList<TrafficSubItem> list = new ArrayList<TrafficSubItem>();
			for (int i = 0; i < 10; i++)
			{
				TrafficSubItem item = new TrafficSubItem();
				item.startTime = "13:" +(i + 20);
				if(i == 0){
					item.busModel = "大型高二" + i;
					item.startStation = "扬州东站";
					item.endStation = "南京东站";
					item.ticketPrice = "3" + i;
					item.leftTickets = "1" + i;
				}else if(i == 1){
					item.busModel = "大型高二" + i;
					item.startStation = "扬州站";
					item.endStation = "南京站";
					item.ticketPrice = "3" + i;
					item.leftTickets = "1" + i;
				}else{
					item.busModel = "大型高二" + i;
					item.startStation = "扬州北站";
					item.endStation = "南京东站";
					item.ticketPrice = "3" + i;
					item.leftTickets = "1" + i;
				}
				list.add(item);
			}
			handlePageList(list);
		}
	};

	/**
	 * 处理分页请求
	 */
	private void handlePageList(ArrayList<TrafficSubItem> list)
	{
		// A non-empty page replaces the rows when on page 1 and is appended on later pages. The
		// whole accumulated list then goes to the adapter.
		if (!ListUtil.isEmpty(list))
		{
			if (pageNum == 1)
			{
				this.mList.clear();
			}
			this.mList.addAll(list);
			setAdatper();
		} else
		{
			// 判断是否已经加载过数据
			if (pageNum == 1 && this.mList != null)
			{
				mList.clear();
				// 显示空界面
				notifactionData();
				Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 设置适配器内容
	 */
	private void setAdatper()
	{
		// Passes the same mList instance each time, so the adapter always sees the full
		// accumulated list.
		adapter.setList(this.mList);
	}
	/**
	 * 通知数据更新
	 */
	private void notifactionData()
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化参数Map
	 */
	private void initParamsMap()
	{
		// Starts paging at 1, with "ppp" carrying the page size of 10.
		pageNum = 1;
		paramHashMap.put("page", pageNum);
		paramHashMap.put("ppp", pageSize);
	}
	
	/**
	 * Posts the shared parameter map, asks for the reply to be parsed as TrafficListResp and gives
	 * handler as the target for the resulting Message.
	 */
	private void sendRequest(){
		String url = "";
		HttpRequestUtil.sendHttpPostRequest(mContext, url, paramHashMap, TrafficListResp.class, handler);
	}

}
