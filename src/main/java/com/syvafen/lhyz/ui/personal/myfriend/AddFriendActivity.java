/*
 * Lets the user browse or search other users page by page and send a friend request to one of
 * them. allFriendRequest posts key, page and ppp to "friends/userlist", and allFriendHandler
 * replaces or appends rows. The search button restarts at page 1 with the typed key, while
 * pull-down and pull-up reset or advance page under the same key. addFriendHandler, given to the
 * adapter, turns a message with what 2 into a confirmation dialog and then a post to
 * "friends/apply". Tapping a row opens that user's info page.
 */
package com.syvafen.lhyz.ui.personal.myfriend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：加好友Activity
 */
public class AddFriendActivity extends AbsListViewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText searchEditText = null;
	private Button searchButton = null;

	private MyFriendListAdapter adapter = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView allFriendListView = null;
	private int ppp = 10;
	private int page = 1;
	private ArrayList<UserItem> allUserItems = new ArrayList<UserItem>();

	/**
	 * Search text. While it is empty no username filter is sent, and it persists across pages so a
	 * pull-up continues the same search.
	 */
	private String key = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the first, unfiltered load, since key is still empty at this point.
		allFriendRequest();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "添加好友", null, false, true);
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchButton = (Button) findViewById(R.id.search_button);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.allfriend_listview);
		allFriendListView = mPullToRefreshListView.getRefreshableView();
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				allFriendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				allFriendRequest();
			}
		});
		// Hands the list to the base activity's listView field.
		listView = allFriendListView;
	}

	@Override
	public void bindListener() {
		searchButton.setOnClickListener(this);
		allFriendListView.setOnItemClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.add_friend_activity;
	}

	@Override
	public void initAdapter() {
		// Mode 2 and addFriendHandler go to the adapter; the handler is how a row's action reaches
		// this activity.
		adapter = new MyFriendListAdapter(this, 2, addFriendHandler);
		allFriendListView.setAdapter(adapter);
		setAdapter();
	}

	private void setAdapter() {
		adapter.setList(allUserItems);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void getBundle() {

	}
	

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			// The trimmed text becomes the filter for this and all later page loads; an empty box
			// clears the filter.
			key = searchEditText.getText().toString().trim();
			// A new search starts from the first page so its results replace the old list instead
			// of being appended.
			page = 1;
			hideSoftInputFromWindow(searchEditText);
			ProgressUtil.showProgressDialog(this, "正在搜索好友...");
			allFriendRequest();
		}
	}

	

	private Handler addFriendHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a message with what 2 and a non-null UserItem opens the dialog; any other
			// message is ignored.
			if (msg.what == 2) {
				final UserItem friendUserItem = (UserItem) msg.obj;
				if (friendUserItem != null) {
					CommonDialog dialog = new CommonDialog(AddFriendActivity.this, "提示", "确认将" + friendUserItem.getUsername() + "加为好友？", new CommonDialog.CancelButton() {
						@Override
						public void click() {
						}
					}, new CommonDialog.OkButton() {
						@Override
						public void click() {
							// Runs only when the user confirms; cancelling does nothing.
							applyFriendRequest(friendUserItem.getUid());
						}
					});
					dialog.showDialog();
				}
			}
		};
	};


	/**
	 * 全部好友列表请求
	 */
	private void allFriendRequest() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The username is sent only when key is non-empty; page and ppp are always sent.
		if (!StringUtil.isEmpty(key)) {
			reqMap.put("username", key);
		}
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(this, "friends/userlist", reqMap, AllFriendResp.class, allFriendHandler);
	}

	private void applyFriendRequest(String uid) {
		ProgressUtil.showProgressDialog(this, "正在发送请求...");
		// Unlike the list request, this one starts from the login check parameters, with friendid
		// added.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("friendid", uid);
		HttpRequestUtil.sendHttpPostRequest(this, "friends/apply", reqMap, AllFriendResp.class, applyFriendHander);
	}

	private NetHandler applyFriendHander = new NetHandler(this) {
		public void handleMessage(android.os.Message msg) {
			// Dismisses the "sending" dialog on every reply before NetHandler handles it.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		public void onSuccess(Message msg) {
			CommonResp resp = (CommonResp) msg.obj;
			if (resp != null) {
				showToast(resp.getMsg());
			}
		};

		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		};
	};

	private NetHandler allFriendHandler = new NetHandler(this) {
		public void handleMessage(android.os.Message msg) {
			// Dismisses the search dialog, if shown, and ends the pull indicator on every reply.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		public void onSuccess(Message msg) {
			AllFriendResp resp = (AllFriendResp) msg.obj;
			if (resp != null) {
				ArrayList<UserItem> items = resp.getUserItems();
				if (items == null) {
					items = new ArrayList<UserItem>();
				}
				// Example: page 1 from the first load, a pull-down or a search swaps in the new
				// list; page 2 from a pull-up appends its users to the rows already shown.
				if (page == 1) {
					allUserItems = items;
				}
				if (page > 1) {
					allUserItems.addAll(items);
				}

				adapter.setList(allUserItems);
				adapter.notifyDataSetChanged();
			}
		};

		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
			// Rolls back the pull-up's increment so the same page is asked for next time.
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
	 */
	private void repairPage() {
		// Example: a failed pull-up that raised page to 3 returns it to 2; page 1 stays at 1, and
		// anything lower is set to 1.
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes with position minus one, so list position 1 maps to the first user; a row whose
		// uid is empty opens nothing.
		String uid = allUserItems.get(position - 1).getUid();
		if(!StringUtil.isEmpty(uid)){
			LoginUtil.jumpUserInfoPage(this, uid);
		}
	}

}
