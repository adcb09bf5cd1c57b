/*
 * Shows a menu of four travel searches and opens a web page for the one tapped. Each time the
 * activity resumes, the item list is rebuilt from two parallel resource arrays and handed to the
 * adapter. A tap maps the clicked row to an item and switches on the item's image resource id to
 * choose a title and a fixed web address for the in-app browser activity.
 */
package com.syvafen.lhyz.ui.traffic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.TrafficItem;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.traffic.adapter.TrafficListViewAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.widget.MarketToast;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 交通出行主界面
 * 
 */
public class TrafficMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener
{
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView mListView = null;
	private TrafficListViewAdapter adapter = null;
	private ArrayList<TrafficItem> items = new ArrayList<TrafficItem>();
	/**
	 * Parallel to imageRes: index i pairs a name with its icon. The loop runs over this array's
	 * length, so imageRes must be at least as long.
	 */
	private int[] nameResIds = 
		{ 
			R.string.lhyz_traffic_search_flight,
			R.string.lhyz_traffic_search_passenger,
			R.string.lhyz_traffic_search_train,
			R.string.lhyz_traffic_search_bus,
			};
	private int[] imageRes = { 
			R.drawable.flight,
			R.drawable.intercity_bus,
			R.drawable.train,
			R.drawable.public_bus,
			};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews()
	{
		CommonTitleUtil.initCommonTitle(this,
				getString(R.string.traffic), 0, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	public void bindListener()
	{
		mListView.setOnItemClickListener(this);
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.traffic_main_activity;
	}

	@Override
	public void getBundle()
	{
	}

	@Override
	public void initAdapter()
	{
		adapter = new TrafficListViewAdapter(this);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is rebuilt on every resume; the clear in initDateBindView stops entries from
		// doubling up.
		initDateBindView();
	}

	private void initDateBindView()
	{
		items.clear();
		for (int i = 0; i < nameResIds.length; i++)
		{
			TrafficItem item = new TrafficItem();
			// The image resource id doubles as the item code that onItemClick switches on.
			item.itemCode = imageRes[i];
			item.setImageRes(imageRes[i]);
			item.setName(getString(nameResIds[i]));
			item.nameResId = nameResIds[i];
			items.add(item);
		}
		adapter.setList(items);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Positions are shifted down by one, with 0 left as is. For example, a click at position 1
		// opens item 0.
		if(position-1>=0){
			position = position-1;
		}
		// Positions past the end of the list are ignored, so taps on extra rows do nothing.
		if (items == null || items.isEmpty() || items.size() <= position){
			return;
		}
		TrafficItem item = items.get(position);
		int itemCode = item.itemCode;
		Intent intent = new Intent();
		switch (itemCode)
		{
			// Each branch clears activities above the browser, passes the title under
			// "lhyz.intent.key" and passes the page address as the intent data.
			case R.drawable.train:  //火车票
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, XweiBrowerActivity.class);
				intent.putExtra("lhyz.intent.key",
						getString(R.string.lhyz_traffic_search_train));
				intent.setData(Uri.parse("http://m.tieyou.com/?utm_source=yangzhou&ad=close&top=close&buy=close&yp=close"));
				startActivity(intent);
			}
				break;
			case R.drawable.flight: // 飞机票
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, XweiBrowerActivity.class);
				intent.putExtra("lhyz.intent.key",
						getString(R.string.lhyz_traffic_search_flight));
				intent.setData(Uri.parse("http://touch.qunar.com/h5/flight/?startCity=扬州&destCity=&startDate=&backDate=&bd_source="));
				startActivity(intent);
			}
				break;
			case R.drawable.intercity_bus: // 客运
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, XweiBrowerActivity.class);
				intent.putExtra("lhyz.intent.key",
						getString(R.string.lhyz_traffic_search_passenger));
				intent.setData(Uri.parse("http://touch.trip8080.com/"));
				startActivity(intent);
			}
				break;

			// Shows a coming-soon toast and opens no page.
			case R.drawable.road_condition: // 路况
				MarketToast.showToast(mContext, "敬请期待。");
				break;
			// Handles the public bus entry and any item code not matched above.
			default: // 公交
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, XweiBrowerActivity.class);
					intent.putExtra("lhyz.intent.key",
							getString(R.string.lhyz_traffic_search_bus));
					intent.setData(Uri.parse("http://gj.aibang.com/yangzhou_bus/transfer/"));
					startActivity(intent);
				}
				break;
		}
	}
}
