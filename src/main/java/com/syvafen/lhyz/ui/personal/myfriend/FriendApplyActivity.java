/*
 * Shows the signed-in user's pending friend requests in a pull-to-refresh list and lets the user
 * agree to or refuse one. The list is fetched page by page from "friends/requestlist": pulling
 * down reloads page 1, pulling up asks for the next page, and a failed fetch rolls the page
 * counter back. A message with what 3 on the handler given to the adapter opens a dialog, and the
 * choice made there sets status and posts to "friends/beMyFriends". A successful reply reloads the
 * list from page 1, and tapping a row opens that user's info page.
 */
package com.syvafen.lhyz.ui.personal.myfriend;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.AllFriendResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.personal.adapter.MyFriendListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

public class FriendApplyActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView mListView = null;
	private MyFriendListAdapter adapter = null;
	/**
	 * One-based page number, shared by the refresh callbacks, onSuccess (which uses it to replace
	 * or append rows) and repairPage.
	 */
	private int page = 1;
	private int ppp = 10;
	/**
	 * Set by the dialog buttons to 20 for agree or 30 for refuse, and read by applyRequest when it
	 * builds the request.
	 */
	private int status = 0;
	private ArrayList<UserItem> applyFriendItems = new ArrayList<>();
	/**
	 * Ignores any message whose what is not 3, whose obj is null or whose UserItem has an empty
	 * uid; only a complete one opens the dialog.
	 */
	private Handler addFriendHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3)
			{
				Object obj = msg.obj;
				if (obj != null)
				{
					UserItem friendItem = (UserItem) obj;
					String friendUid = friendItem.getUid();
					if (!StringUtil.isEmpty(friendUid))
					{
						agreeDailog(friendUid);
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog shown here is closed by applyFriendHandler when the first reply
		// arrives.
		ProgressUtil.showProgressDialog(this, "正在加载中...");
		applyListRequest();
	}
	
	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "好友请求", null, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.applyfriend_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes onSuccess replace the whole list instead of appending to
				// it.
				page = 1;
				applyListRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request is sent; repairPage undoes the
				// increment if the request fails.
				page++;
				applyListRequest();
			}
		});
		listView = mListView;
	}

	@Override
	public void bindListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.friend_apply_activity;
	}

	@Override
	public void initAdapter() {
		adapter = new MyFriendListAdapter(this, 3, addFriendHandler);
		mListView.setAdapter(adapter);
		setAdapter();
	}
	
	/** 设置ADAPTER的内容 */
	private void setAdapter() {
		adapter.setList(applyFriendItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {}
	
	private void applyListRequest()
	{
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);
		HttpRequestUtil.sendHttpPostRequest(this, "friends/requestlist", reqMap, AllFriendResp.class, applyFriendHandler);
	}

	private NetHandler applyFriendHandler = new NetHandler(this)
	{
		public void handleMessage(Message msg) 
		{
			// Runs before super dispatches to onSuccess or a failure callback, so the progress
			// dialog and the refresh animation end whatever the outcome.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}
		public void onSuccess(Message msg) 
		{
			AllFriendResp resp = (AllFriendResp) msg.obj;
			// A null response leaves both the shown rows and the page number unchanged.
			if (resp == null)
			{
				return ;
			}
			ArrayList<UserItem> items = resp.getUserItems();
			if (items == null)
			{
				items = new ArrayList<>();
			}
			// Page 1 swaps in the response list itself, and later pages append to it. For example,
			// 10 rows from page 1 followed by 10 rows from page 2 show 20 rows.
			if (page == 1)
			{
				applyFriendItems = items;
			}
			if (page > 1) 
			{
				applyFriendItems.addAll(items);
			}
			// The adapter is handed the current list object again because page 1 may have replaced
			// it.
			adapter.setList(applyFriendItems);
			adapter.notifyDataSetChanged();
		};
		
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) 
		{
			// Each failure path calls repairPage, so the next pull-up asks for the same page
			// again.
			showToast(errMsg);
			repairPage();
		}
		@Override
		public void netTimeout() {
			super.netTimeout();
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
	
	// 加好友申请
	private void applyRequest(String friendid)
	{
		ProgressUtil.showProgressDialog(this, "正在处理中...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("friendid", friendid);
		// status holds the value set by whichever dialog button was pressed last.
		reqMap.put("status", status);
		HttpRequestUtil.sendHttpPostRequest(this, "friends/beMyFriends", reqMap, CommonResp.class, applyHander);
	}
	
	private NetHandler applyHander = new NetHandler(this)
	{
		public void handleMessage(Message msg) 
		{
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}
		public void onSuccess(Message msg) 
		{
			CommonResp resp = (CommonResp) msg.obj;
			if (resp != null)
			{
				showToast(resp.getMsg());
			}
			// Reloads the list from page 1 after an agree or refuse reply, replacing the rows shown.
			ProgressUtil.showProgressDialog(FriendApplyActivity.this, "正在更新列表...");
			page = 1;
			applyListRequest();
		};
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) 
		{
			showToast(errMsg);
		}
	};

	/** 加载失败页码回退 */
	private void repairPage()
	{
		// Rolls back one page after a failed load: a failure on page 3 leaves page 2. Page 1 stays
		// at 1, and the second check raises any value below 1 back to 1.
		if (page > 1)
		{
			page--;
		}
		if (page<1)
		{
			page = 1;
		}
	}
	
	/** 同意/拒绝 */
	private void agreeDailog(final String friendid)
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.agreeorrefuse_dialog, null);
		dialog.setView(view, 0, 0, 0, 0);
		TextView agreeTextView = (TextView) view.findViewById(R.id.agree_textview);
		TextView refuseTextView = (TextView) view.findViewById(R.id.refuse_textview);
		
		agreeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// status is set before applyRequest runs because applyRequest reads the field
				// rather than taking the value as a parameter.
				status = 20;
				dialog.dismiss();
				applyRequest(friendid);
			}
		});
		refuseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 30;
				dialog.dismiss();
				applyRequest(friendid);
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts the list position down by one to get the index in applyFriendItems.
		UserItem friendItem = applyFriendItems.get(position-1);
		String uid = friendItem.getUid();
		if (!StringUtil.isEmpty(uid))
		{
			LoginUtil.jumpUserInfoPage(this, uid);
		}
	}
}
