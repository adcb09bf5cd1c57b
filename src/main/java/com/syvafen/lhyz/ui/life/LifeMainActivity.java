/*
 * Shows a paged pull-to-refresh list of life-show posts in one of three modes picked by the "tag"
 * extra: "me", "friend", or the public list for any other value. The mode sets the title bar, the
 * server path that sendRequest posts to, and the flag handed to LifeListAdapter. Each request
 * reports back through lifeHandler, which dismisses the progress dialog, ends the refresh
 * animation and, on code 1000, passes the parsed page to handlePageList. pageNum and paramHashMap
 * are shared by the refresh listeners, the handler and onActivityResult, so each of them sets
 * "page" before calling sendRequest.
 */
package com.syvafen.lhyz.ui.life;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.LifeItem;
import com.syvafen.lhyz.logic.model.response.LifeListResp;
import com.syvafen.lhyz.ui.life.adapter.LifeListAdapter;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ListUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LifeMainActivity extends AbsListViewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private ListView mListView;
    private RelativeLayout rightLayout;
    private LifeListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Current 1-based page number; pull-up raises it, and lifeHandler or handlePageList step it
     * back when that page fails or comes back empty.
     */
    private int pageNum = 1;
    /**
     * Page size, sent as "ppp" for the public list and passed to LoginUtil for the other two
     * modes.
     */
    private int pageSize = 10;
    private RelativeLayout rightLayoutFriend;
    /**
     * Request body for sendRequest; in "me" and "friend" modes it is replaced on each request by
     * the map LoginUtil builds.
     */
    private HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
    /**
     * Every row loaded so far across pages; the adapter is given this list and onItemClick reads
     * from it.
     */
    private ArrayList<LifeItem> lifeList = new ArrayList<LifeItem>();
    private String tag="";//标识是否点击的自己;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameters are seeded before the first request, because the public-list branch posts
        // paramHashMap as it stands.
        initParamsMap();
        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
        sendRequest();
    }

	@Override
	public void initViews() {
        initTitleView();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.life_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Hands the inner ListView to the base class field listView.
        this.listView = mListView;
	}

	private void initTitleView(){
        TextView titleView = (TextView) findViewById(R.id.common_title_center_text);
        LinearLayout leftBackLayout = (LinearLayout) findViewById(R.id.common_left_back);
        ImageView leftBackView = (ImageView) findViewById(R.id.common_left_back_imageview);
        rightLayout = (RelativeLayout) findViewById(R.id.common_title_right);
        rightLayoutFriend = (RelativeLayout) findViewById(R.id.common_title_right_friend);
        ImageView rightImageViewBreakLine = (ImageView) findViewById(R.id.common_title_right_divider_line);
        leftBackView.setVisibility(View.VISIBLE);
        leftBackLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Own list keeps only the publish button; the friend list hides the right-side controls
        // (rightLayout is INVISIBLE, so it still takes its space); the public list shows publish,
        // divider and friend entry.
        if(tag.equals("me")){
            titleView.setText("我的生活秀");
            rightLayout.setVisibility(View.VISIBLE);
            rightImageViewBreakLine.setVisibility(View.GONE);
            rightLayoutFriend.setVisibility(View.GONE);
        }else if(tag.equals("friend")){
            titleView.setText("好友的生活秀");
            rightLayout.setVisibility(View.INVISIBLE);
            rightImageViewBreakLine.setVisibility(View.GONE);
            rightLayoutFriend.setVisibility(View.GONE);
        }else{
            titleView.setText("生活秀");
            rightLayout.setVisibility(View.VISIBLE);
            rightImageViewBreakLine.setVisibility(View.VISIBLE);
            rightLayoutFriend.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void bindListener() {
        rightLayout.setOnClickListener(this);
        rightLayoutFriend.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, so handlePageList replaces the list instead of
                // appending to it.
                pageNum = 1;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; if that page fails or is empty, pageNum is
                // stepped back and the next pull-up asks for the same page again.
                ++pageNum;
                paramHashMap.put("page", pageNum);
                sendRequest();
            }
        });
	}

	@Override
	public int getActivityLayout() {
		return R.layout.life_main_activity;
	}

	@Override
	public void initAdapter() {
		// The tag is passed on so the adapter shows the review status only in "me" mode.
		mAdapter = new LifeListAdapter(mContext,tag);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void getBundle() {
		Intent intent = getIntent();
		// Reads the list mode; initTitleView, initAdapter and sendRequest all branch on this
		// value.
		tag = intent.getStringExtra("tag");
	}
	
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.common_title_right:
                Intent intent = new Intent(this, LifePublishActivity.class);
                // Request code 0; onActivityResult reloads page 1 when the publish screen returns
                // result code 1000.
                startActivityForResult(intent, 0);
                break;
            case R.id.common_title_right_friend:
                // A logged-out user is sent to the login screen with a toast instead of the friend
                // list.
                if(LoginUtil.isLogin(this)){
                	//登录用户进入好友的生活秀
	                Intent _intent = new Intent(this,LifeMainActivity.class);
	                _intent.putExtra("tag", "friend");
	                startActivity(_intent);
                }else{
                	Intent loginIntent = new Intent(this,LoginActivity.class);
	                startActivity(loginIntent);
	                showToast("请先登录");
                }
                break;
            default:
                break;
        }
    }
	
	@SuppressLint("HandlerLeak")
    private Handler lifeHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs for every response code, so the dialog and the refresh animation end whether
            // the request worked or not.
            ProgressUtil.dismissProgressDialog();
            mPullToRefreshListView.onRefreshComplete();
            // Any response other than 1000 undoes the page step: a failed pull-up from page 2 to 3
            // leaves pageNum at 2. Page 1 is not lowered.
            if (msg.what != 1000 && pageNum > 1) {
                --pageNum;
            }
            switch (msg.what) {
                case 2000:
                    Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    if(msg.obj != null && msg.obj instanceof LifeListResp){
                        LifeListResp resp = (LifeListResp) msg.obj;
                        ArrayList<LifeItem> list = resp.getLifeItemList();
                        if(mAdapter != null){
                            // The response's extra JSON goes to the adapter before the rows,
                            // because getView reads the comment and view counts from it.
                            mAdapter.setOtherJson(resp.other);
                        }
                        handlePageList(list);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * On page 1 the list is replaced; later pages are appended. An empty page 1 clears everything,
     * rebuilds the adapter and shows no_data. An empty later page only steps pageNum back.
     */
    protected void handlePageList(ArrayList<LifeItem> list) {
		if (!ListUtil.isEmpty(list)) {
			if (pageNum == 1) {
				this.lifeList.clear();
			}
			this.lifeList.addAll(list);
			mAdapter.setList(this.lifeList);
			mAdapter.notifyDataSetChanged();
		} else {
			if (pageNum == 1) {
			    this.lifeList.clear();
			    // An empty first page rebuilds the adapter so no rows are shown, then a no-data
			    // toast appears.
			    initAdapter();
				Toast.makeText(mContext, R.string.no_data,Toast.LENGTH_SHORT).show();
			} else {
				// An empty later page means there is no more data; pageNum goes back so the next
				// pull-up repeats the same page number.
				--pageNum;
			}
		}
	}

    /**
     * Puts page 1 and a page size of 10 into the map the public-list request posts.
     */
    private void initParamsMap(){
        pageNum = 1;
        paramHashMap.put("page", pageNum);
        paramHashMap.put("ppp", pageSize);
    }
    private void sendRequest(){
    	// Own and friend lists post LoginUtil's login parameters with the current page and size,
    	// replacing paramHashMap; the public list posts paramHashMap as filled by initParamsMap
    	// and the refresh listeners. All three report to lifeHandler as LifeListResp.
    	if(tag.equals("me")){
    		//获取自己生活秀列表	
    		paramHashMap = (HashMap<String, Object>)LoginUtil.getCheckLoginParamsWithPage(pageNum,pageSize); 
    		HttpRequestUtil.sendHttpPostRequest(mContext, "liveshow/mylist", paramHashMap, LifeListResp.class, lifeHandler);
    	}else if(tag.equals("friend")){
    		//获取好友生活秀列表	
    		paramHashMap = (HashMap<String, Object>)LoginUtil.getCheckLoginParamsWithPage(pageNum,pageSize); 
    		HttpRequestUtil.sendHttpPostRequest(mContext, "liveshow/flist", paramHashMap, LifeListResp.class, lifeHandler);
    	}else{
    		HttpRequestUtil.sendHttpPostRequest(mContext, "liveshow/list", paramHashMap, LifeListResp.class, lifeHandler );
    	}

    }
    
	/*
	 * 点击监听
	 */

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The list row is taken as one less than the clicked position, so position 3 opens
		// lifeList entry 2; clicks past the end of lifeList are ignored.
		position = position-1;
		if(lifeList == null || lifeList.size() <= position) {
			return;
		}
		Intent intent = new Intent(mContext,LifeInfoActivity.class);
		// The detail screen gets the mode plus the post's author name, id, type and video status.
		intent.putExtra("tag",tag);
		intent.putExtra("friendName", lifeList.get(position).getUserName());
		intent.putExtra("id", lifeList.get(position).getLifeId());
		intent.putExtra("type", lifeList.get(position).getType());
		intent.putExtra("videoStatus", lifeList.get(position).getVideoStatus());
		startActivity(intent);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1000 marks a finished publish; the list is reloaded from page 1 behind a
        // progress dialog.
        if(1000 == resultCode){
        	//每次发布完一个生活秀，刷新列表数据
	        pageNum = 1;
	        paramHashMap.put("page", pageNum);
	        ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
	        sendRequest();
    	}
    }
}
