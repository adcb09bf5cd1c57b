/*
 * Shows a paged list of gatherings, either the user's own ("me") or another list, fetched from the
 * server into a pull-to-refresh list. getBundle stores the intent's type in the static eventType.
 * That value picks the title, the adapter mode and the endpoint used by sendRequest. Each request
 * answers through eventHandler: page 1 replaces eventItems, higher pages append to it, and a
 * network error steps page back so the same page is asked for again. The title's right button
 * opens AddEventActivity for a result.
 */
package com.syvafen.lhyz.ui.personal.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.logic.model.response.FriendEventResp;
import com.syvafen.lhyz.ui.personal.adapter.EventListAdapter;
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
 * 
 * 描述:活动列表界面<br>
 */
public class EventListActivity extends AbsListViewBaseActivity implements View.OnClickListener
{
	/**
	 * Static, so every instance shares it and the last getBundle call decides the value; "me" and
	 * "friend" are the only values the title code checks.
	 */
	public static String eventType = "";
	/**
	 * 列表控件
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * 列表控件
	 */
	private ListView mListView = null;
	/**
	 * 适配器
	 */
	private EventListAdapter adapter = null;
	/**
	 * 右边新建按钮
	 */
	private View rightView = null;
	/**
	 * 所有召集信息
	 */
	private ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * 每页显示多少条
	 */
	private int ppp = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// sendRequest reads eventType, so getBundle must have set it by this point; page 1 makes
		// the first answer replace the list rather than append to it.
		page = 1;
		sendRequest();
	}

	@Override
	public void initViews()
	{
		// Only "me" and "friend" set a title here; any other type leaves the title as the layout
		// has it.
		if ("me".equals(eventType))
		{
			CommonTitleUtil.initCommonTitle(EventListActivity.this, "我的召集", R.drawable.add_dynamic_icon, false, false);
		}
		else if ("friend".equals(eventType))
		{
			CommonTitleUtil.initCommonTitle(EventListActivity.this, "好友召集", R.drawable.add_dynamic_icon, false, false);
		}

		rightView = (RelativeLayout) findViewById(R.id.common_title_right);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.event_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		listView = mListView;
		// The dialog stays up until eventHandler.handleMessage dismisses it, whatever the outcome
		// of the request.
		ProgressUtil.showProgressDialog(EventListActivity.this, "正在加载所有数据...");
	}

	@Override
	public void bindListener()
	{
		rightView.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Incremented before the request; if it fails for network reasons, repairPage
				// takes it back, e.g. page 3 fails, page becomes 2, and the next pull-up asks for
				// 3 again.
				page++;
				sendRequest();
			}
		});
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.event_list_activity;
	}

	@Override
	public void initAdapter()
	{
		adapter = new EventListAdapter(EventListActivity.this, eventType);
		mListView.setAdapter(adapter);
		setAdapter();
	}

	/**
	 * 设置适配器数据
	 */
	private void setAdapter()
	{
		adapter.setList(eventItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 发送请求事件
	 */
	private void sendRequest()
	{
		if ("me".equals(eventType))
		{
			// For "me" a helper adds page and ppp itself; the other branch adds them by hand to
			// the login parameters and uses a different endpoint.
			Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);
			HttpRequestUtil.sendHttpPostRequest(EventListActivity.this, "zhaoji/mine", reqMap,
					FriendEventResp.class, eventHandler);
		}
		else
		{
			Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
			reqMap.put("page", page);
			reqMap.put("ppp", ppp);
			HttpRequestUtil.sendHttpPostRequest(EventListActivity.this, "zhaoji/list", reqMap, FriendEventResp.class,
					eventHandler);
		}
	}

	private NetHandler eventHandler = new NetHandler(EventListActivity.this)
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Runs before the dispatch in super so that the dialog and the refresh indicator close
			// on success, failure and errors alike.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			FriendEventResp resp = (FriendEventResp) msg.obj;
			if (resp != null)
			{
				ArrayList<EventItem> items = resp.getEventItems();
				if (items == null)
				{
					items = new ArrayList<EventItem>();
				}
				if (page == 1)
				{
					// Clearing empties the old list object the adapter held, then the field points
					// at the response's list; later pages are appended to that list.
					eventItems.clear();
					eventItems = items;
				}
				else if (page > 1)
				{
					eventItems.addAll(items);
				}
				// The adapter is handed the list again because page 1 replaces the list object.
				adapter.setList(eventItems);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{
			// Only a failed first page empties the screen; a failed later page keeps the rows
			// already shown.
			if (page == 1)
			{
				eventItems.clear();
				adapter.setList(eventItems);
				adapter.notifyDataSetChanged();
			}
			showToast(errMsg);
		}

		public void netTimeout()
		{
			super.netTimeout();
			repairPage();
		};

		public void networkErr()
		{
			super.networkErr();
			repairPage();
		};

		public void otherErr()
		{
			super.otherErr();
			repairPage();
		};

	};

	@Override
	public void getBundle()
	{
		eventType = getIntent().getStringExtra("event_type");
	}

	/**
	 * 根据错误类型修复页数
	 */
	private void repairPage()
	{
		// Steps page back after a network failure so the page that was pulled is not skipped; the
		// floor keeps page at 1 or more.
		if (page > 1)
		{
			page--;
		}
		if (page < 1)
		{
			page = 1;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(rightView))
		{
			Intent intent = new Intent(EventListActivity.this, AddEventActivity.class);
			// Request code 1000 is the value onActivityResult checks.
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from AddEventActivity reloads from page 1, whatever its resultCode, so the
		// answer replaces the rows shown.
		if (requestCode == 1000)
		{
			page = 1;
			sendRequest();
		}
	}

}
