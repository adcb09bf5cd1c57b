/*
 * Shows a paged list of comments for one event or news item and lets the user post a comment or a
 * reply. The intent supplies the id and the comment type, and the type picks between the tcomment
 * and news endpoints for both loading and posting. Pull-down and pull-up change the shared page
 * counter and call the matching list request. That request's handler replaces or appends to
 * commentItems and refreshes the adapter. A successful post resets page to 1 and reloads, while a
 * failed load rolls page back through repairPage.
 */
package com.syvafen.lhyz.ui.comment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.response.CommentResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.adapter.CommentListAdapter;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述 :评论列表
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView mListView = null;
	private CommentListAdapter adapter = null;
	/**
	 * Holds either an event id or a news id; the news requests send it as news_id, the others as
	 * event_id.
	 */
	private String eventId = "";//活动或新闻id
	/**
	 * One-based page sent to the server; pull-up raises it before the request and repairPage
	 * lowers it again when that request fails.
	 */
	private int page = 1;
	/**
	 * Page size; with 10, page 3 asks for comments 21 to 30.
	 */
	private int ppp = 10;
	private ArrayList<CommentItem> commentItems = new ArrayList<>();
	/**
	 * Only the exact value "news" selects the news endpoints; any other value, null included, uses
	 * the tcomment endpoints and is also sent as ctype.
	 */
	private String commentType = "";//评论类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type is read after super.onCreate returns, so the news list is requested here only
		// if getBundle has already filled commentType by then; otherwise the event list is
		// requested.
		if ("news".equals(commentType)) {
			newsCommentListRequest();
		}else{
			commentListRequest();
		}
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "评论列表", null, false, true);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.event_comment_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		sendCommentLayout = (LinearLayout)findViewById(R.id.send_comment_layout);
		sendCommentEditText = (EditText)findViewById(R.id.send_comment_edittext);
		sendCommentButton = (Button)findViewById(R.id.send_comment_button);
		mRootView = (LinearLayout)findViewById(R.id.lhyz_shop_comments_layout);
		sendCommentPeopleLayout = (LinearLayout)findViewById(R.id.send_comment_people_layout);
		sendCommentPeopleEditText = (EditText)findViewById(R.id.send_comment_people_edittext);
		sendCommentPeopleButton = (Button)findViewById(R.id.send_comment_people_button);
	}

	@Override
	public void bindListener() {
		sendCommentButton.setOnClickListener(this);
		sendCommentPeopleButton.setOnClickListener(this);
		editTextListener();
		mRootViewListener();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starting over from page 1 makes onSuccess replace the list instead of appending
				// to it.
				page = 1;
				if ("news".equals(commentType)) {
					newsCommentListRequest();
				}else{
					commentListRequest();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page is raised before the request so the handler sees page > 1 and appends; if
				// the request fails, repairPage undoes the step.
				page++;
				if ("news".equals(commentType)) {
					newsCommentListRequest();
				}else{
					commentListRequest();
				}
			}
		});
	}

	@Override
	public int getActivityLayout() {
		return R.layout.comment_list_activity;
	}

	@Override
	public void initAdapter() {
		adapter = new CommentListAdapter(this,new CommentListAdapter.ReplyComment() {
			@Override
			public void reply(CommentItem commentItem) {
				replyClick(commentItem);
			}
		});
		mListView.setAdapter(adapter);
		// Binds the current, possibly empty, list so the ListView has data before the first
		// response arrives.
		setAdapter();
	}

	public void setAdapter() {
		adapter.setList(commentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {
		//评论类型
		commentType = getIntent().getStringExtra("comment_type");
		eventId = getIntent().getStringExtra("eventId");
	}
	
	/**
	 * 发送获取评论列表请求
	 */
	private void commentListRequest() {
		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("event_id", eventId);
		reqMap.put("ctype", commentType);
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(CommentListActivity.this,"tcomment/commentlist", reqMap, CommentResp.class, commentListHandler);
	}
	/**
	 * 获取评论列表Handler
	 */
	private NetHandler commentListHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Stops the pull-to-refresh indicator before dispatching, so it ends on success,
			// failure and every error path alike.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}
		@Override
		public void onSuccess(Message msg) {
			CommentResp resp = (CommentResp)msg.obj;
			ArrayList<CommentItem> items = resp.getCommentItems();
			if (items == null) {
				items = new ArrayList<>();
			}
			// The first page replaces the old list: the old instance is emptied, then swapped for
			// the response list, which is handed to the adapter below.
			if (page == 1) {
				commentItems.clear();
				commentItems = items;
			} else if(page > 1 ){
				commentItems.addAll(items);
			}
			adapter.setList(commentItems);
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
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

	/**
	 * 发送新闻获取评论列表请求
	 */
	private void newsCommentListRequest() {
		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("news_id", eventId);
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		HttpRequestUtil.sendHttpPostRequest(CommentListActivity.this,"news/commentlist", reqMap, CommentResp.class, commentListHandler);
	}
	
	/**
	 * 出现异常时修复page值
	 */
	private void repairPage(){
		// Undoes the page++ of a failed pull-up: page 3 drops back to 2, so the next pull-up asks
		// for page 3 again; page 1 stays 1, and any value below 1 is clamped to 1.
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}

	@Override
	public void onClick(View v) {
		String commentContent = "";
		switch (v.getId()) {
		case R.id.send_comment_people_button:
			commentContent = sendCommentPeopleEditText.getText().toString().trim();
			break;
		case R.id.send_comment_button:
			// A plain comment from the main box clears any pending reply target so it is not sent
			// as a reply; the people box keeps replyId as it is.
			replyId = "";
			commentContent = sendCommentEditText.getText().toString().trim();
			break;
		default:
			break;
		}
		// Blank or whitespace-only text, and clicks from any other view, only show a prompt and
		// send nothing.
		if (StringUtil.isEmpty(commentContent)) {
			showToast("请输入评论内容");
		}else{
			hideSoftInputFromWindow(sendCommentEditText);//隐藏软键盘
			if ("news".equals(commentType)) {
				sendNewsCommentRequest(commentContent,replyId);
			}else{
				sendCommentRequest(commentContent,replyId);
			}
		}
	}

	/**
	 * 发送发表评论请求
	 * @param content
	 * @param replyId
	 */
	private void sendCommentRequest(String content,String replyId) {
		ProgressUtil.showProgressDialog(CommentListActivity.this,"正在发表回复...");
		// Starts from the login check parameters and adds the comment fields to that same map.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("event_id", eventId);
		reqMap.put("content", content);
		reqMap.put("ctype", commentType);
		// to_commid is added only for replies; an empty or null replyId posts a top-level comment.
		if (!StringUtil.isEmpty(replyId)) {
			reqMap.put("to_commid", replyId);
		}
		HttpRequestUtil.sendHttpPostRequest(CommentListActivity.this,"tcomment/comment", reqMap, CommonResp.class, sendCommentHandler);
	}

	/**
	 * 发送新闻发表评论请求
	 * @param content
	 * @param replyId
	 */
	private void sendNewsCommentRequest(String content,String replyId) {
		ProgressUtil.showProgressDialog(CommentListActivity.this,"正在发表评论...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("news_id", eventId);
		reqMap.put("content", content);
		if (!StringUtil.isEmpty(replyId)) {
			reqMap.put("to_commid", replyId);
		}
		HttpRequestUtil.sendHttpPostRequest(CommentListActivity.this,"news/comment", reqMap, CommonResp.class, sendCommentHandler);
	}

	/**
	 * 发表评论Handler
	 */
	private NetHandler sendCommentHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog shown by either send request is dismissed on every response
			// before it is dispatched.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}
		@Override
		public void onSuccess(Message msg) {
			showToast("评论成功");
			reSetEditText();//清除输入框的文字
			// Reloads from page 1 so the new comment shows up and the list is replaced rather than
			// appended.
			page = 1;
			if ("news".equals(commentType)) {
				newsCommentListRequest();
			}else{
				commentListRequest();
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};

}
