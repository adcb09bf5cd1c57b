/*
 * Shows the points-shop item list with paging and, for a logged-in user, their current points. The
 * list request goes out from onCreate and on each pull, and listHandler answers it. That handler
 * replaces the list on page 1, appends on later pages and steps page back after network errors.
 * The points request goes out on every onResume through scoreHandler, so returning from another
 * screen such as login refreshes it; logged-out users get the points label hidden instead. Tapping
 * a row opens IntegralDetailActivity with that item, and the help button opens
 * IntegralHelpActivity.
 */
package com.syvafen.lhyz.ui.personal.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.logic.model.ScoreItem;
import com.syvafen.lhyz.logic.model.response.IntegralListResp;
import com.syvafen.lhyz.logic.model.response.ScoreResp;
import com.syvafen.lhyz.ui.personal.adapter.IntegralListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 描述:兑换中心<br>
 */
public class IntegralCenterActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener
{
	/**
	 * 列表控件
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * 下拉列表
	 */
	private ListView mListView = null;
	/**
	 * 我的积分
	 */
	private TextView myIntegralTextview = null;
	/**
	 * 积分
	 */
	private TextView myScoreTextView = null;
	/**
	 * 适配器
	 */
	private IntegralListAdapter adapter = null;
	/**
	 * 规则按钮
	 */
	private Button helpButton = null;
	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * 每页显示的个数
	 */
	private int ppp = 10;
	/**
	 * 积分列表
	 */
	private ArrayList<IntegralItem> integralItems = new ArrayList<IntegralItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only listHandler.handleMessage closes this dialog; the points request never touches it.
		ProgressUtil.showProgressDialog(IntegralCenterActivity.this, "正在加载数据...");
		sendRequest();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Uses views found in initViews, so those must exist before the first onResume.
		if (!LoginUtil.isLogin(IntegralCenterActivity.this))
		{
			// Hiding the label and clearing the number removes points shown earlier for a user who
			// has since logged out.
			myIntegralTextview.setVisibility(View.GONE);
			myScoreTextView.setText("");
		}
		else
		{
			sendMyScoreRequest();
		}
	}

	@Override
	public void initViews()
	{
		CommonTitleUtil.initCommonTitle(IntegralCenterActivity.this, "积分商城", null, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.integral_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		myIntegralTextview = (TextView) findViewById(R.id.my_integral_textview);
		myScoreTextView = (TextView) findViewById(R.id.my_score_textview);
		helpButton = (Button) findViewById(R.id.help_button);
		listView = mListView;

	}

	@Override
	public void bindListener()
	{
		helpButton.setOnClickListener(this);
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
				// Incremented before the request; repairPage undoes it when the request fails for
				// network reasons.
				page++;
				sendRequest();
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.integral_center_activity;
	}

	@Override
	public void initAdapter()
	{
		adapter = new IntegralListAdapter(IntegralCenterActivity.this);
		mListView.setAdapter(adapter);
		setAdapter();
	}

	/**
	 * 设置适配器数据
	 */
	private void setAdapter()
	{
		adapter.setList(integralItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle()
	{

	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(helpButton))
		{
			Intent intent = new Intent(IntegralCenterActivity.this, IntegralHelpActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(IntegralCenterActivity.this, IntegralDetailActivity.class);
		// Positions run one ahead of the list indices: a tap at position 1 opens
		// integralItems.get(0), so position 0 has no item.
		intent.putExtra("integralItem", integralItems.get(position - 1));
		startActivity(intent);
	}

	/**
	 * 发送列表请求
	 */
	private void sendRequest()
	{
		// The shop list is requested without login parameters, so it loads for logged-out users
		// too.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(IntegralCenterActivity.this, "mall/list", reqMap, IntegralListResp.class,
				listHandler);
	}

	/**
	 * 发送我的积分请求
	 */
	private void sendMyScoreRequest()
	{
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		HttpRequestUtil.sendHttpPostRequest(IntegralCenterActivity.this, "credit/mine", reqMap, ScoreResp.class,
				scoreHandler);
	}

	private NetHandler scoreHandler = new NetHandler(IntegralCenterActivity.this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			ScoreResp resp = (ScoreResp) msg.obj;
			if (resp != null)
			{
				ScoreItem item = resp.getScoreItem();
				// The label becomes visible only when a score answer arrives, undoing the hide
				// done in onResume for a logged-out user.
				myIntegralTextview.setVisibility(View.VISIBLE);
				// The score is turned into text by concatenation. A user with no score gets no item: 0.
				myScoreTextView.setText((item == null ? 0 : item.getScore()) + "");
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{
			showToast(errMsg);
		}
	};

	private NetHandler listHandler = new NetHandler(IntegralCenterActivity.this)
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Runs ahead of super so that the dialog and the pull indicator close for every
			// outcome, errors included.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			IntegralListResp resp = (IntegralListResp) msg.obj;
			if (resp != null)
			{
				ArrayList<IntegralItem> items = resp.getIntegralItems();
				if (items == null)
				{
					items = new ArrayList<IntegralItem>();
				}
				if (page == 1)
				{
					// The old list object is emptied, then the field points at the response's
					// list, which later pages extend.
					integralItems.clear();
					integralItems = items;
				}
				else if (page > 1)
				{
					integralItems.addAll(items);
				}
				if (adapter != null)
				{
					// Each page's extra response data goes to the adapter before the rows are
					// bound again.
					adapter.setOtherJson(resp.other);
				}
				// setAdapter hands over integralItems again, which is needed because page 1 makes
				// it a new object.
				setAdapter();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{
			// A failure the server reports keeps the rows already shown, and unlike a network
			// error it does not step page back.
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

	/**
	 * 根据错误类型修复页数
	 */
	private void repairPage()
	{
		// E.g. page 4 fails with a timeout, so page becomes 3 and the next pull-up asks for 4
		// again; the floor keeps page at 1 or more.
		if (page > 1)
		{
			page--;
		}
		if (page < 1)
		{
			page = 1;
		}
	}
}
