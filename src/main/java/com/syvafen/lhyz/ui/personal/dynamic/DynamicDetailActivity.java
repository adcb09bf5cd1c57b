/*
 * Shows one feed item, read from the launching Intent under "dynamicItem", together with its paged
 * comment list, and lets the user post a comment or a reply. getBundle stores the item; initViews
 * builds the image options and the header view, then fills the header through initData;
 * initAdapter puts that header above a CommentListAdapter; bindListener wires clicks and
 * pull-to-refresh. Each comment page is fetched with the shared page and ppp fields, and
 * commentListHandler either replaces or appends to commentItems, while repairPage undoes a page
 * step that failed. Posting goes through sendCommentRequest and sendCommentHandler, which reloads
 * from page 1 on success.
 */
package com.syvafen.lhyz.ui.personal.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.CommentListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态详情页面
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {

	private View rightView = null;
	private ListView mListView = null;
	private ImageView headerImageView;
	private TextView nikenameTextView,dateTextView,contentTextView,addressTextView;
	private ImageView commentImageView;
	private View	  headerView = null;
	private RelativeLayout commentImageLayout = null;
	private TextView	   eventCommentTextview = null;
	private DynamicItem dynamicItem = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private CommentListAdapter adapter = null;
	private ArrayList<CommentItem> commentItems = new ArrayList<CommentItem>();
	private DisplayImageOptions optionsPic = null;
	private DisplayImageOptions optionsUser = null;
	private int page = 1;
	/**
	 * Page size sent as "ppp", so each request asks for at most 10 comments.
	 */
	private int ppp = 10;
	private String commentCount = "";
	/**
	 * Tap guard for the header image: it is set to false on a tap and set back to true by
	 * clickHandler 500 ms later, so a double tap opens only one album screen.
	 */
	private boolean click = true;
	private Handler clickHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			click = true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//请求评论列表
		 commentListRequest();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		// Post images use a rectangular placeholder, while avatars below use a user placeholder
		// and are drawn as circles.
		optionsPic = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.lhyz_default_rect)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		optionsUser = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ysh_default_user_pic)
		.displayer(new CircleBitmapDisplayer())
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
		CommonTitleUtil.initCommonTitle(this,"动态详情",null, false, true);
		rightView = (RelativeLayout)findViewById(R.id.common_title_right);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_comment_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		sendCommentEditText = (EditText)findViewById(R.id.send_comment_edittext);
		sendCommentButton = (Button)findViewById(R.id.send_button);
		
		// Inflated with no parent so it can be handed to the ListView as a header row in
		// initAdapter.
		headerView = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_header, null);
		headerImageView = (ImageView) headerView.findViewById(R.id.header_imageview);
		nikenameTextView = (TextView) headerView.findViewById(R.id.nickname_textview);
		dateTextView = (TextView) headerView.findViewById(R.id.date_textview);
		contentTextView = (TextView) headerView.findViewById(R.id.content_textview);
		commentImageView = (ImageView) headerView.findViewById(R.id.comment_imageview);
		eventCommentTextview  = (TextView) headerView.findViewById(R.id.dynamic_comment_textview);
		commentImageLayout  = (RelativeLayout) headerView.findViewById(R.id.comment_image_layout);
		addressTextView = (TextView) headerView.findViewById(R.id.address_textview);
		mRootView = (LinearLayout) findViewById(R.id.dynamic_detail_layout);
		sendCommentLayout = ((LinearLayout) findViewById(R.id.send_comment_layout));
		sendCommentEditText = ((EditText) findViewById(R.id.send_comment_edittext));
		sendCommentButton = ((Button) findViewById(R.id.send_button));
		sendCommentPeopleLayout = ((LinearLayout) findViewById(R.id.send_comment_people_layout));
		sendCommentPeopleEditText = ((EditText) findViewById(R.id.send_comment_people_edittext));
		sendCommentPeopleButton = ((Button) findViewById(R.id.send_comment_people_button));
		initData();
	}
	
	private void initData(){
		// Every header field is filled only when its value is non-empty, so missing fields keep
		// the layout defaults; the address view is made visible only when there is an address.
		if(dynamicItem != null){
			String headerUrl = dynamicItem.getHeaderUrl();
			if(!StringUtil.isEmpty(headerUrl)){
				imageLoader.displayImage(headerUrl, headerImageView, optionsUser);
			}
			String nickname = dynamicItem.getUsername();
			if(!StringUtil.isEmpty(nickname)){
				// A nickname that Util.isPhone accepts is shown through Util.hidePhoneMiddle4
				// rather than as it is.
				if(Util.isPhone(nickname)){
					nikenameTextView.setText(Util.hidePhoneMiddle4(nickname));
				}else{
					nikenameTextView.setText(nickname);
				}
			}
			String dateline = dynamicItem.getDateline();
			if(!StringUtil.isEmpty(dateline)){
				dateTextView.setText(TimeUtil.formatPHPTime(dateline));
			}
			String content = dynamicItem.getContent();
			if(!StringUtil.isEmpty(content)){
				contentTextView.setText(content);
			}
			String address = dynamicItem.getAddress();
			if(!StringUtil.isEmpty(address)){
				addressTextView.setVisibility(View.VISIBLE);
				addressTextView.setText(address);
			}
			// Only the first image is shown in the header, but the full list is passed to the
			// album screen, which opens at index 0.
			final String[] images = dynamicItem.getImageUrl();
			if(images != null && images.length > 0){
				commentImageLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(images[0], commentImageView, optionsPic);
				final ArrayList<String> imageList = new ArrayList<String>();
				for(int i = 0; i < images.length; i++){
					imageList.add(images[i]);
				}
				
				commentImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (click) {
							click = false;
							clickHandler.sendMessageDelayed(new Message(), 500);
							Intent intent = new Intent(DynamicDetailActivity.this, ViewPagerAlbumActivity.class);
							intent.putExtra("imageUrlList", imageList);
							intent.putExtra("index", 0);
							startActivity(intent);
						}
					}
				});
			}
			
		}
	}
	
	@Override
	public void bindListener() {
		headerImageView.setOnClickListener(this);
		sendCommentButton.setOnClickListener(this);
		sendCommentPeopleButton.setOnClickListener(this);
		editTextListener();
		mRootViewListener();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, so the handler replaces the list instead of
				// appending to it.
				page = 1;
				commentListRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up advances the page before the request; if the request fails, repairPage
				// steps it back so the same page is asked for next time.
				page++;
				commentListRequest();
			}
		});
	}
    
	@Override
	public int getActivityLayout() {
		return R.layout.dynamic_detail_activity;
	}

	
	@Override
	public void initAdapter() {
		// The header is added before setAdapter, which older ListView versions require; passing
		// true makes the header row selectable.
		mListView.addHeaderView(headerView, null, true);
		adapter = new CommentListAdapter(this, new CommentListAdapter.ReplyComment() {
			@Override
			public void reply(CommentItem commentItem) {
				replyClick(commentItem);
			}
		});
		mListView.setAdapter(adapter);
		setAdapter();
	}
	private void setAdapter() {
		adapter.setList(commentItems);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void getBundle() {
		dynamicItem = (DynamicItem) this.getIntent().getSerializableExtra("dynamicItem");
	}

	@Override
	public void onClick(View v) {
		// Tapping the avatar opens the poster's profile by uid; this assumes dynamicItem is not
		// null.
		if(v == headerImageView){
			LoginUtil.jumpUserInfoPage(DynamicDetailActivity.this,dynamicItem.getUid());
		}else if(v == sendCommentButton){
			String content = sendCommentEditText.getText().toString().trim();
			// The bottom send button always posts a top-level comment, so any reply target is
			// cleared first.
			replyId = "";
			if(StringUtil.isEmpty(content)){
				showToast("评论内容不能为空");
			}else{
				hideSoftInputFromWindow(sendCommentEditText);
				sendCommentRequest(content,replyId);
			}
		}else if(v == sendCommentPeopleButton){
			String content = sendCommentPeopleEditText.getText().toString().trim();
			if(StringUtil.isEmpty(content)){
				showToast("评论内容不能为空");
			}else{
				hideSoftInputFromWindow(sendCommentPeopleEditText);
				// The reply box sends with replyId as it stands, so the comment goes to that
				// comment id when one is set.
				sendCommentRequest(content,replyId);
			}
		}
	}

	/**
	 * 请求评论列表
	 */
	private void commentListRequest(){
		Map<String,Object> reqMap = new HashMap<String, Object>();
		// event_id and ctype "feed" name the item; page and ppp select the slice, e.g. page 3 with
		// ppp 10 asks for comments 21–30.
		reqMap.put("event_id", dynamicItem.getId());
		reqMap.put("ctype", "feed");
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(this,
				"tcomment/commentlist", 
				reqMap, 
				CommentResp.class, 
				commentListHandler);
	}
	/**
	 * 发送评论
	 */
	private void sendCommentRequest(String content,String replyId){
		// The progress dialog is shown first and is dismissed by sendCommentHandler when a reply
		// message arrives.
		ProgressUtil.showProgressDialog(this, "正在发布评论...");
		Map<String,Object> reqMap = LoginUtil.getCheckLoginParams();
		if(dynamicItem != null){
			reqMap.put("event_id", dynamicItem.getId());
			reqMap.put("content", content);
			reqMap.put("ctype", "feed");
			// to_commid is added only for a non-empty replyId; without it the server receives a
			// plain comment.
			if(!StringUtil.isEmpty(replyId)){
				reqMap.put("to_commid", replyId);
			}
			
			HttpRequestUtil.sendHttpPostRequest(this,
					"tcomment/comment", 
					reqMap, 
					CommonResp.class, 
					sendCommentHandler);
		}
	}
	
	/**
	 * 发送评论事件处理
	 */
	private NetHandler sendCommentHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog for every message before the base handling dispatches it, so
			// success and failure both close it.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}
		@Override
		public void onSuccess(Message msg) {
			showToast("评论成功");
			reSetEditText();
			// Reloads from page 1 so the new comment appears with a fresh total.
			page = 1;
			commentListRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};
	/**
	 * 请求评论列表事件处理
	 */
	private NetHandler commentListHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Ends the pull-to-refresh indicator for every reply, whether or not it succeeded.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}
		
		@Override
		public void onSuccess(Message msg) {
			CommentResp resp = (CommentResp) msg.obj;
			commentCount = resp.getComtotal();
			// The title count changes only when the server sends a non-empty total; otherwise the
			// last shown value stays.
			if(!StringUtil.isEmpty(commentCount)){
				eventCommentTextview.setText("评论("+commentCount+")");
			}
			ArrayList<CommentItem> items = resp.getCommentItems();
			// A null list is treated as empty, so a page with no comments clears the list on page
			// 1 and adds nothing on later pages.
			if(items == null){
				items = new ArrayList<CommentItem>();
			}
			// Page 1 takes the response list as the new backing list; later pages append to it,
			// e.g. 10 items on page 1 plus 4 on page 2 gives 14 rows.
			if (page == 1) {
				commentItems.clear();
				commentItems =  items;
			} else if (page > 1) {
				commentItems.addAll(items);
			}
			adapter.setList(commentItems);
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// Every failure path, including timeout, network and other errors, calls repairPage so
			// the page counter matches the data shown.
			repairPage();
			showToast(errMsg);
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
	
	
	private void repairPage() {
		// A failed page 3 goes back to 2, while a failed page 1 stays 1; the second check also
		// lifts any value below 1 back to 1.
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}
}
