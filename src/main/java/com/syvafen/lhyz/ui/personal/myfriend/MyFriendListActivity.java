/*
 * Shows the user's friends in a pull-to-refresh list that is loaded one page at a time from the
 * "friends/list" endpoint, optionally filtered by a searched name. Every load goes through
 * sendRequest, which reads the shared page and username fields. Each onResume, pull-down and
 * search resets page to 1, and pull-up advances it. The handler replaces the list on page 1 and
 * appends on later pages, and on any failure repairPage steps page back. Each successful response
 * also drives the new-friend badge and the header text.
 */
package com.syvafen.lhyz.ui.personal.myfriend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.FriendModel;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.MyFriendResp;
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

/**
 * 我的好友列表
 */
public class MyFriendListActivity extends AbsListViewBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView = null;

    private MyFriendListAdapter adapter = null;

    private ListView myFriendListView = null;

    private View titleRightView = null;

    private EditText searchEditText = null;

    private Button searchButton = null;

    private TextView allFriendTextView = null;
    
    private RelativeLayout applyFriendView = null;

    /** 新朋友提示 1显示 0隐藏*/
    private ImageView friendPopImageView = null;

    /**
     * Backs the adapter. A page-1 response replaces this reference and later pages append to it,
     * so the adapter must be handed the list again after each response.
     */
    private ArrayList<UserItem> friendItems = new ArrayList<UserItem>();
    
    /** 搜索好友名称 */
    private String username = "";

    /**
     * 1-based page number sent with every request, with ppp (10) as the page size.
     */
    private int page = 1;

    private int ppp = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen comes back to the foreground, for example
        // after returning from adding a friend.
        initData();
    }
    
    private void initData() {
        page = 1;
        sendRequest();
    }

    @Override
    public void initViews() {
        CommonTitleUtil.initCommonTitle(MyFriendListActivity.this, "我的好友",
                R.drawable.add_friend_icon, false, false);

        titleRightView = (RelativeLayout) findViewById(R.id.common_title_right);

        searchEditText = (EditText) findViewById(R.id.search_edittext);

        searchButton = (Button) findViewById(R.id.search_button);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myfriend_listview);
        myFriendListView = mPullToRefreshListView.getRefreshableView();

        allFriendTextView = (TextView) findViewById(R.id.all_friend_textview);

        applyFriendView = (RelativeLayout) findViewById(R.id.friend_apply_view);
        
        friendPopImageView =(ImageView)findViewById(R.id.new_friend_pop_imageview);
        
        // Hands the inner ListView to the base class's listView field.
        listView = myFriendListView;
    }

    @Override
    public void bindListener() {

        myFriendListView.setOnItemClickListener(this);
        titleRightView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        applyFriendView.setOnClickListener(this);
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, and a failed request undoes this
				// through repairPage.
				page ++;
				sendRequest();
			}
        });
    }

    @Override
    public int getActivityLayout() {
        return R.layout.myfriend_list_activity;
    }

    @Override
    public void initAdapter() {
        // The adapter starts with no list, and setAdapter then supplies friendItems.
        adapter = new MyFriendListAdapter(this, 1, null);
        myFriendListView.setAdapter(adapter);
        setAdapter();
    }
    
    private void setAdapter(){
    	adapter.setList(friendItems);
    	adapter.notifyDataSetChanged();
    }

    @Override
    public void getBundle() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked position runs one ahead of friendItems, so position 1 maps to index 0.
        UserItem friendUserItem = friendItems.get(position-1);
        String uid = friendUserItem.getUid();
        // 跳转到用户详情
        if (!StringUtil.isEmpty(uid)) {
            LoginUtil.jumpUserInfoPage(this, uid);
        }

    }

    @Override
    public void onClick(View v) {

        if (v == titleRightView) {
            Intent intent = new Intent(this, AddFriendActivity.class);
            startActivity(intent);
        }else if(v == applyFriendView){
        	Intent intent = new Intent(this, FriendApplyActivity.class);
            startActivity(intent);
        }else if(v == searchButton){
        	// An empty or blank key sets username to "", which drops the filter and reloads the
        	// full list.
        	String key = searchEditText.getText().toString().trim();
        	ProgressUtil.showProgressDialog(this,"正在搜索好友...");
        	username = key;
        	page = 1;
        	sendRequest();
        }
        
    }

    private void sendRequest() {
        // Login parameters plus page and page size, with username added only when a search term is
        // set.
        Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page, ppp);
        if (!StringUtil.isEmpty(username)) {
            reqMap.put("username", username);
        }    
        HttpRequestUtil.sendHttpPostRequest(this,
                "friends/list", reqMap,
                MyFriendResp.class, myFriendHandler);
    }
    
    /**
     * 纠正page值
     */
    private void repairPage(){
    	// Undoes a failed page advance: page 3 becomes 2, so the next pull-up asks for page 3
    	// again. Page 1 stays 1, and anything below 1 is clamped to 1.
    	if(page > 1){
    		page --;
    	}
    	if(page < 1){
    		page = 1;
    	}
    }

    /** 我的好友列表线程 */
    private NetHandler myFriendHandler = new NetHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            // Closes the search dialog and the refresh animation for every result before the
            // message goes on to NetHandler's own handling.
            ProgressUtil.dismissProgressDialog();
            mPullToRefreshListView.onRefreshComplete();
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
            MyFriendResp resp = (MyFriendResp) msg.obj;
            FriendModel friendModel = resp.getFriendModel();

            if (friendModel != null) {
            	 // 1显示 0隐藏
            	int newFriend = friendModel.getNewFriend();
            	// Any value other than 1 or 0 leaves the badge as it was.
            	if(newFriend == 1){
            		friendPopImageView.setVisibility(View.VISIBLE);
            	}else if(newFriend == 0){
            		friendPopImageView.setVisibility(View.GONE);
            	}
            	
            	int num = friendModel.getNum();
            	// Without a search, the header shows the total count, for example num 5 gives
            	// "全部好友(5)", and a count of 0 shows the plain title. During a search it shows
            	// "搜索结果" instead.
            	if(StringUtil.isEmpty(username)) {
	            	if(num > 0){
	            		allFriendTextView.setText("全部好友(" + friendModel.getNum() + ")");
	            	}else{
	            		allFriendTextView.setText("全部好友");
	            	}
            	}else{
            		allFriendTextView.setText("搜索结果");
            	}

                ArrayList<UserItem> itmes = friendModel.getFriendItems();
                // A missing list counts as empty, so page 1 clears the screen and a later page
                // adds nothing.
                if (itmes == null) {
                    itmes = new ArrayList<UserItem>();
                }

                // Page 1 swaps in the new list, while later pages add to the existing one.
                if (page == 1) {
                    friendItems = itmes;
                }
                if (page > 1) {
                	friendItems.addAll(itmes);
                }

                // Rebinding is needed because friendItems may now be a different object than the
                // one the adapter holds.
                adapter.setList(friendItems);
                adapter.notifyDataSetChanged();

            }

        }
        
        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
        	// Shows the server's message, then rolls back the page like every other failure path
        	// below.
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

}
