/*
 * Shows the friends who joined an event, taken from the "friendItems" intent extra, and opens a
 * friend's user page when the friend is tapped. getBundle reads the list, initAdapter puts it in
 * the adapter, and onItemClick maps the tapped row back to the list. A missing extra leaves the
 * list null, and initAdapter then uses an empty list.
 */
package com.syvafen.lhyz.ui.personal.event;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.FriendItem;
import com.syvafen.lhyz.ui.personal.adapter.EventFriendListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;

public class EventFriendsActivity extends AbsListViewBaseActivity implements AdapterView.OnItemClickListener{
	private PullToRefreshListView mPullToRefreshListView= null;
	private EventFriendListAdapter adapter = null;
	private ListView mListView = null;

	private ArrayList<FriendItem> friendItems = new ArrayList<FriendItem>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "已参加好友列表", null, false, true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.event_friends_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		listView = mListView;
	}
	@Override
	public void bindListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.event_friends_activity;
	}
	
	@Override
	public void initAdapter() {
		 adapter = new EventFriendListAdapter(this);
		 // getBundle stores null when the extra is absent; an empty list keeps the adapter and
		 // onItemClick from working on null.
		 if(friendItems==null){
				friendItems = new ArrayList<FriendItem>();
		 }
		 adapter.setList(friendItems);
		 mListView.setAdapter(adapter);
		 adapter.notifyDataSetChanged();

	}

	@Override
	public void getBundle() {
		friendItems = (ArrayList<FriendItem>) getIntent().getSerializableExtra("friendItems");
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped position is offset by one, so row 1 maps to friendItems index 0.
		FriendItem friendItem  = friendItems.get(position-1);
		String uid = friendItem.getUid();
		// Only friends with a non-empty uid open a user page; other taps do nothing.
		if(!StringUtil.isEmpty(uid)){
			LoginUtil.jumpUserInfoPage(EventFriendsActivity.this, uid);
		}
	}
	
}
