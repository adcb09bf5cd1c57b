/*
 * Shows a pull-to-refresh list of feed entries that loads page by page, and lets the user reply to
 * an entry or delete one. Rows report taps through adapterHandler by message code: 1 and 2 open a
 * user's profile, 3 picks the entry to reply to and shows the reply bar, and 4 asks to confirm a
 * delete. Network replies arrive on three NetHandler instances. List loads go through
 * dynamicHandler, which replaces or appends rows depending on page, and a successful delete or
 * reply resets page to 1 and reloads. The page counter is shared state: pull gestures change it
 * before each request and repairPage rolls it back when a load fails.
 */
package com.syvafen.lhyz.ui.personal.dynamic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.DynamicListResp;
import com.syvafen.lhyz.ui.personal.adapter.DynamicListAdapter;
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
import java.util.Map;

/**
 * 动态列表
 * 
 * @Description 动态列表
 */
public class DynamicListActivity extends AbsListViewBaseActivity implements
		View.OnClickListener {
	// 刷新视图
	private PullToRefreshListView mPullToRefreshListView = null;
	// 动态列表
	private ListView dynamicListView = null;

	// 底部视图
	private LinearLayout buttomView = null;
	// 回复输入框
	private EditText sendCommentEditText = null;
	// 回复按钮
	private Button sendButton = null;

	// 动态列表适配器
	private DynamicListAdapter commentListAdapter = null;

	// 右按钮
	private View tilteRightView = null;

	// 动态条目列表
	private ArrayList<DynamicItem> dynamicItems = new ArrayList<DynamicItem>();

	// 动态类型
	private String dynamicType = "";
	// 页码
	private int page = 1;
	// 每页显示条数
	private int ppp = 10;

	// 主页面
	private View view = null;
	private RelativeLayout rightImageView;
	// 软键盘管理类
	private InputMethodManager imm = null;

	// 评论的动态信息
	private DynamicItem commentDynamicItem = null;

	// 适配器handler
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries a DynamicItem and code 2 a CommentItem; both open the profile for
			// that uid and do nothing when the uid is empty.
			if (msg.what == 1) {
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				String uid = dynamicItem.getUid();
				if (!StringUtil.isEmpty(uid)) {
					// 跳转到用户个人资料页面
					LoginUtil.jumpUserInfoPage(DynamicListActivity.this, uid);
				}
			}

			if (msg.what == 2) {
				CommentItem commentItem = (CommentItem) msg.obj;
				String uid = commentItem.getUid();
				if (!StringUtil.isEmpty(uid)) {
					// 跳转到用户个人资料页面
					LoginUtil.jumpUserInfoPage(DynamicListActivity.this, uid);
				}
			} else if (msg.what == 3) {
				// 回复动态
				commentDynamicItem = (DynamicItem) msg.obj;
				// toggleSoftInput flips the keyboard, so a hidden keyboard is shown here; the
				// global layout listener then keeps the reply bar visible while the keyboard takes
				// space.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				buttomView.setVisibility(View.VISIBLE);
			} else if (msg.what == 4) {
				// 删除动态
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				// This only opens a confirmation dialog; the delete request is sent from its OK
				// button.
				deleteDynamicRequest(dynamicItem.getId());
			}
		}

	};

	// 动态handler
	private NetHandler dynamicHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, success or error, so the progress dialog and the refresh
			// animation always stop before the message is passed on.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			DynamicListResp resp = (DynamicListResp) msg.obj;
			ArrayList<DynamicItem> items = resp.getDynamicItems();
			// A missing list counts as empty, so page 1 clears the rows and a later page adds
			// nothing.
			if (items == null) {
				items = new ArrayList<DynamicItem>();
			}

			// Page 1 replaces the list reference and later pages append to it; with ppp at 10,
			// three good loads give up to 30 rows. Page never drops below 1, so these two branches
			// cover every case.
			if (page == 1) {
				dynamicItems.clear();
				dynamicItems = items;
			} else if (page > 1) {
				dynamicItems.addAll(items);
			}

			setAdapter();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
			// Undoes the increment from a failed pull-up: if page 3 fails, page goes back to 2 and
			// the next pull-up asks for 3 again.
			repairPage();
		}

		// Timeouts, network errors and other errors roll the page back the same way as a server
		// failure.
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

	// 删除动态handler
	private NetHandler deleteDynamicHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("删除成功");
			ProgressUtil.showProgressDialog(DynamicListActivity.this,
					"正在重新刷新列表...");
			// This reloads from page 1, so the answer replaces the rows shown. The progress dialog
			// shown here is dismissed by dynamicHandler when that response arrives.
			page = 1;
			sendDynamicRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// A failed delete leaves the rows and the page unchanged.
			showToast(errMsg);
		}

	};

	// 评论handler
	private NetHandler sendCommentHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("回复成功");
			// Clearing the field and toggling again hides the keyboard that code 3 opened.
			sendCommentEditText.setText("");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			// Reloads from page 1 so the refreshed first page replaces the rows shown.
			page = 1;
			sendDynamicRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The first load uses page 1, and it needs dynamicType from getBundle and the views from
		// initViews to be set before its reply arrives.
		super.onCreate(savedInstanceState);
		// 发送动态请求
		sendDynamicRequest();
	}

	@Override
	public void initViews() {
		// The add icon goes on the right of the title; onClick opens AddDynamicActivity when that
		// view is tapped.
		CommonTitleUtil.initCommonTitle(this, "我的动态",
				R.drawable.add_dynamic_icon, false, false);
		tilteRightView = findViewById(R.id.common_title_right);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_listview);
		dynamicListView = mPullToRefreshListView.getRefreshableView();

		buttomView = (LinearLayout) findViewById(R.id.buttom_view);
		sendCommentEditText = (EditText) findViewById(R.id.send_comment_edittext);
		sendButton = (Button) findViewById(R.id.send_button);

		// Passes the inner ListView of the refresh widget to the inherited listView field.
		listView = dynamicListView;

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		view = findViewById(R.id.dynamic_list_view);

	}

	@Override
	public void bindListener() {
		sendButton.setOnClickListener(this);
		tilteRightView.setOnClickListener(this);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always restarts at page 1, so the reply replaces the list.
						page = 1;
						// 发送动态请求
						sendDynamicRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page; if that load fails, repairPage undoes
						// this step.
						page++;
						// 发送动态请求
						sendDynamicRequest();
					}

				});

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// 应用可以显示的区域。此处包括应用占用的区域
						// 包括标题栏。不包括状态栏
						Rect r = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						// 获取状态栏的高度
						int statusBarHeight = r.top;
						// If the root height equals the content height plus the status bar, no
						// keyboard is taking space, so the bar hides. For example, with a root of
						// 1920, a status bar of 60 and content of 1860 the bar hides; when a
						// keyboard shrinks the content to 1100 the bar shows and the input takes
						// focus.
						if (view.getRootView().getHeight() == view.getHeight()
								+ statusBarHeight) {
							buttomView.setVisibility(View.GONE);
						} else {
							buttomView.setVisibility(View.VISIBLE);
							sendCommentEditText.setFocusable(true);
							sendCommentEditText.requestFocus();
						}
					}
				});

	}

	@Override
	public int getActivityLayout() {
		return R.layout.dynamic_list_activity;
	}

	@Override
	public void initAdapter() {
		// The adapter gets adapterHandler so that each row can post codes 1 to 4 back to this
		// activity.
		commentListAdapter = new DynamicListAdapter(this, adapterHandler);
		dynamicListView.setAdapter(commentListAdapter);
		// Binds the current list, which stays empty until the first load succeeds.
		setAdapter();
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		commentListAdapter.setList(dynamicItems);
		commentListAdapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle() {
		// The extra chooses the endpoint in sendDynamicRequest.
		dynamicType = getIntent().getStringExtra("dynamic_type");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 发送动态请求
	 */
	private void sendDynamicRequest() {
		// Sends the current page and a fixed size of 10 along with the login parameters.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(
				page, ppp);
		String httpUrl = "";
		// "me" loads the user's own feed and "other" loads friends' feeds; any other value leaves
		// the path empty.
		if (dynamicType.equals("me")) {
			// 我的动态
			httpUrl = "feed/list";
		} else if (dynamicType.equals("other")) {
			// 他人动态
			httpUrl = "feed/friendfeeds";
		}
		HttpRequestUtil.sendHttpPostRequest(this, httpUrl, reqMap,
				DynamicListResp.class, dynamicHandler);
	}

	/**
	 * 修复页码
	 */
	private void repairPage() {
		// Steps back one page but never below 1: 3 becomes 2, and 1 stays 1.
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.keyboard == 32) {
			buttomView.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			// 提交评论
			String message = sendCommentEditText.getText().toString().trim();
			// Text that is blank after trimming is rejected; other text is sent only once code 3
			// has picked an entry, and otherwise the tap does nothing.
			if (StringUtil.isEmpty(message)) {
				showToast("请输入评论内容");
			} else {
				if (commentDynamicItem != null) {
					sendCommentRequest(message);
				}
			}
		} else if (v == tilteRightView) {
			// 跳转到发布动态
			Intent intent = new Intent(this, AddDynamicActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * 提交评论请求
	 * 
	 * @param content 评论内容
	 */
	private void sendCommentRequest(String content) {
		ProgressUtil.showProgressDialog(this, "正在发表回复...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		// event_id ties the reply to the picked entry, and ctype marks its target as a feed entry.
		reqMap.put("event_id", commentDynamicItem.getId());
		reqMap.put("content", content);
		reqMap.put("ctype", "feed");
		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment", reqMap,
				CommonResp.class, sendCommentHandler);
	}

	/**
	 * 删除动态请求
	 * 
	 * @param feedId 动态id
	 */
	private void deleteDynamicRequest(final String feedId) {
		// Cancel does nothing. OK shows a progress dialog, which deleteDynamicHandler closes when
		// the reply arrives.
		CommonDialog dialog = new CommonDialog(this, "提示", "确定要删除该动态吗？",
				new CommonDialog.CancelButton() {

					@Override
					public void click() {
					}
				}, new CommonDialog.OkButton() {

					@Override
					public void click() {
						ProgressUtil.showProgressDialog(
								DynamicListActivity.this, "正在删除...");
						Map<String, Object> reqMap = LoginUtil
								.getCheckLoginParams();
						// feedId is final so that the anonymous OK button can capture it.
						reqMap.put("feed_id", feedId);
						HttpRequestUtil.sendHttpPostRequest(
								DynamicListActivity.this, "feed/deltefeed",
								reqMap, CommonResp.class, deleteDynamicHandler);
					}
				});
		dialog.showDialog();
	}

}
