/*
 * Shows the logged-in user's profile header (name, gender icon, avatar) above a pull-to-refresh
 * list of friends' feed posts, and lets the user comment on a post or delete one. onResume
 * refreshes the header from the application's login user and reloads page 1. A pull down resets to
 * page 1, a pull up asks for the next page, and repairPage steps the counter back when a request
 * fails. The adapter reports taps through adapterHandler, whose message codes open a profile, open
 * the comment bar or confirm a delete. Successful comment and delete requests both end by
 * reloading page 1 through dynamicHandler, which replaces or extends dynamicItems.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.DynamicListResp;
import com.syvafen.lhyz.ui.personal.adapter.DynamicListAdapter;
import com.syvafen.lhyz.ui.personal.dynamic.AddDynamicActivity;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicListActivity;
import com.syvafen.lhyz.ui.personal.myfriend.MyFriendListActivity;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.AbsListViewBaseActivity;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功    能 个人中心
 */

public class PersonalInfoActivity extends AbsListViewBaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView = null;
	private ListView dynamicListView = null;
	private ImageView headerImageView = null;
	private TextView nicknameTextView = null;

	private TextView myFriendButton = null;
	private TextView editInfoButton = null;
	private TextView myDynamicButton = null;
	private ImageView genderImageview = null;

	private TextView dynamicTextView = null;
	private LinearLayout leftView = null;
	private View headerView = null;
	private ImageView userHeaderBigImageView = null;

	private UserItem loginUserItem = null;
	private DynamicListAdapter commentListAdapter = null;

	/**
	 * Rows currently in the feed. A page-1 response replaces this reference with the response list
	 * and later pages append to it, so setAdapter must be called afterwards to hand the current
	 * list to the adapter.
	 */
	private ArrayList<DynamicItem> dynamicItems = new ArrayList<DynamicItem>();
	private DisplayImageOptions options = null;
	private DisplayImageOptions optionsBig = null;

	private View rightView = null;

	private View rootView = null;
	private InputMethodManager imm = null;
	private EditText sendCommentEditText = null;

	private Button sendButton = null;
	private LinearLayout buttomView = null;

	/**
	 * 1-based page of the latest feed request. It is changed before each request and stepped back
	 * by repairPage on failure.
	 */
	private int page = 1;
	/**
	 * Items per page, sent together with page through LoginUtil.getCheckLoginParamsWithPage.
	 */
	private int ppp = 10;

	/**
	 * Post the comment bar applies to. Adapter message 3 sets it and sendCommentRequest reads its
	 * id; while it is null the send button posts nothing.
	 */
	private DynamicItem commentDynamicItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The small avatar is drawn as a circle and the large background image uncropped. Both are
		// cached in memory and on disk and follow EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysh_transparent_img)
				.displayer(new CircleBitmapDisplayer())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_defualt_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so edits made in the screens opened from here show
		// up. The list is reloaded from page 1.
		initData();
		page = 1;
		sendDynamicRequest();
	}

	private void initData() {
		// Uses views found in initViews, so it must run after them. With no logged-in user nothing
		// is touched and the header keeps its previous content.
		loginUserItem = LHYZApplication.getInstance().loginUserItem;
		if (loginUserItem != null){
			String username = loginUserItem.getUsername();
			// An empty username falls back to the phone number, and a phone-shaped name is masked
			// by Util.hidePhoneMiddle4. If both are empty the nickname text is left as it was.
			if (StringUtil.isEmpty(username)){
				String telphone = loginUserItem.getTelphone();
				if (!StringUtil.isEmpty(telphone)){
					username = telphone;
				}
			}

			if (Util.isPhone(username)) {
				username = Util.hidePhoneMiddle4(username);
			}

			if (!StringUtil.isEmpty(username)){
				nicknameTextView.setText(username);
			}

			String gender = loginUserItem.getGender();
			if(!StringUtil.isEmpty(gender)) {
				genderImageview.setVisibility(View.VISIBLE);
				// "1" shows the male icon, any other non-empty value the female icon, and an empty
				// value hides the icon.
				if(gender.equals("1")) {
					genderImageview.setImageResource(R.drawable.male);
				} else {
					genderImageview.setImageResource(R.drawable.female);
				}
			} else {
				genderImageview.setVisibility(View.GONE);
			}

			ImageItem imageItem = loginUserItem.getImageItem();
			// A missing image item or URL resets both images to their placeholders, so a picture
			// loaded on an earlier resume does not stay on screen.
			if (imageItem != null){
				String headerUrl = imageItem.getImageUrl();
				if (!StringUtil.isEmpty(headerUrl)){
					imageLoader.displayImage(headerUrl, headerImageView, options);
					imageLoader.displayImage(headerUrl, userHeaderBigImageView, optionsBig);
				} else {
					headerImageView.setImageResource(R.drawable.ysh_transparent_img);
					userHeaderBigImageView.setImageResource(R.drawable.user_defualt_bg);
				}
			} else {
				headerImageView.setImageResource(R.drawable.ysh_transparent_img);
				userHeaderBigImageView.setImageResource(R.drawable.user_defualt_bg);
			}
		}
	}

	@Override
	public void initViews() {
		// The profile block and the title-bar buttons are in a list header, so they scroll with
		// the feed. Header views are looked up on headerView, while the comment bar views are
		// looked up on the activity layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.personalinfo_listview_header, null);;
		leftView = (LinearLayout)headerView.findViewById(R.id.common_left_back);
		rightView = (RelativeLayout)headerView.findViewById(R.id.common_title_right);

		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.friend_dynamic_listview);
		dynamicListView = mPullToRefreshListView.getRefreshableView();

		headerImageView = (ImageView)headerView.findViewById(R.id.userheader_imageview);
		nicknameTextView = (TextView)headerView.findViewById(R.id.nickname_textview);
		myFriendButton = (TextView)headerView.findViewById(R.id.myfriend_button);
		editInfoButton = (TextView)headerView.findViewById(R.id.editinfo_button);
		myDynamicButton = (TextView)headerView.findViewById(R.id.mydynamic_button);
		dynamicTextView = (TextView)headerView.findViewById(R.id.dynamic_textview);
		genderImageview = (ImageView)headerView.findViewById(R.id.gender_imageview);

		userHeaderBigImageView = (ImageView)headerView.findViewById(R.id.userheader_big_imageview);
		sendCommentEditText = (EditText)findViewById(R.id.send_comment_edittext);
		sendButton = (Button)findViewById(R.id.send_button);

		buttomView = (LinearLayout)findViewById(R.id.buttom_view);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		rootView = findViewById(R.id.personalinfo_view);

		listView = dynamicListView;
	}

	@Override
	public void bindListener() {
		editInfoButton.setOnClickListener(this);
		myFriendButton.setOnClickListener(this);
		myDynamicButton.setOnClickListener(this);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		headerImageView.setOnClickListener(this);

		// Keyboard detection: the root height minus the status-bar offset is compared with the
		// content height. For example, 1920 − 72 = 1848 with a content height of 1848 means the
		// keyboard is hidden, so the bar is hidden and any unsent text is discarded. A smaller
		// content height shows the bar and focuses the field.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						PersonalInfoActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

						int statusBarHeight = r.top;

						// Soft keyboard hidden when root height equals content height plus status bar
						if (rootView.getRootView().getHeight() - statusBarHeight == rootView.getHeight()) {

							buttomView.setVisibility(View.GONE);
							sendCommentEditText.setText("");
						} else {
							buttomView.setVisibility(View.VISIBLE);
							sendCommentEditText.setFocusable(true);
							sendCommentEditText.requestFocus();
						}
					}
				});

		// Pull up increments page before requesting, and a failed request rolls it back through
		// repairPage, so a retry asks for the same page.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				sendDynamicRequest();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				sendDynamicRequest();
			}
		});
	}

	@Override
	public int getActivityLayout() {
		return R.layout.personalinfo_activity;
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void initAdapter() {
		// The header is added as non-selectable and before setAdapter, which older ListView
		// versions require.
		dynamicListView.addHeaderView(headerView, null, false);

		// The adapter sends row taps back through adapterHandler.
		commentListAdapter = new DynamicListAdapter(this, adapterHandler);

		dynamicListView.setAdapter(commentListAdapter);

		setAdapter();
	}

	/**
	 * Message codes: 1 opens the post author's profile, 2 opens a commenter's profile, 3 opens the
	 * comment bar for a post, and 4 asks to delete a post. The codes are distinct, so only one
	 * branch runs even though the first if is not chained to the others. An empty uid is ignored.
	 */
	private Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				String uid = dynamicItem.getUid();
				if (!StringUtil.isEmpty(uid)) {
					LoginUtil.jumpUserInfoPage(PersonalInfoActivity.this, uid);
				}
			}

			if (msg.what == 2) {
				CommentItem commentItem = (CommentItem) msg.obj;
				String uid = commentItem.getUid();
				if (!StringUtil.isEmpty(uid)) {
					LoginUtil.jumpUserInfoPage(PersonalInfoActivity.this, uid);
				}
			} else if (msg.what == 3) {
				commentDynamicItem = (DynamicItem) msg.obj;
				// Toggling the keyboard makes the layout listener see a shorter content area and
				// focus the field, so the comment bar stays visible.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				buttomView.setVisibility(View.VISIBLE);
			} else if (msg.what == 4) {
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				deleteDynamicRequest(dynamicItem.getId());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The avatar and the edit button both open EditPersonalInfoActivity. The "my posts" button
		// passes dynamic_type "me" to the list screen.
		if (v == leftView){
			finish();
		} else if (v == rightView){
			Intent intent = new Intent(this, AddDynamicActivity.class);
			startActivity(intent);
		} else if (v == headerImageView){
			Intent intent = new Intent(this, EditPersonalInfoActivity.class);
			startActivity(intent);
		} else if (v == editInfoButton){
			Intent intent = new Intent(this, EditPersonalInfoActivity.class);
			startActivity(intent);
		} else if (v == myFriendButton){
			Intent intent = new Intent(this, MyFriendListActivity.class);
			startActivity(intent);
		} else if (v == myDynamicButton){
			Intent intent = new Intent(this, DynamicListActivity.class);
			intent.putExtra("dynamic_type", "me");
			startActivity(intent);
		} else if (v == sendButton) {
			// The text is trimmed, so whitespace-only input gets the empty-input toast.
			String message = sendCommentEditText.getText().toString().trim();
			if (StringUtil.isEmpty(message)) {
				showToast("请输入评论内容");
			} else {
				if (commentDynamicItem != null) {
					sendCommentRequest(message);
				}
			}
		}
	}

	private void setAdapter() {
		// The list is passed again on each call because a page-1 response swaps dynamicItems for a
		// new list object.
		commentListAdapter.setList(dynamicItems);
		commentListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取动态列表
	 */
	private void sendDynamicRequest() {
		// Sends the login params plus page and ppp to feed/friendfeeds, and the response goes to
		// dynamicHandler as a DynamicListResp. No dialog is opened here, but dynamicHandler closes
		// any dialog that a comment or delete left open.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParamsWithPage(page,
				ppp);

		String httpUrl = "feed/friendfeeds";
		HttpRequestUtil.sendHttpPostRequest(this, httpUrl, reqMap,
				DynamicListResp.class, dynamicHandler);
	}

	private NetHandler dynamicHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {

			// Runs first for each response message, whatever its outcome, so the progress dialog
			// and the pull-to-refresh animation always end before the base NetHandler handles the
			// message.
			ProgressUtil.dismissProgressDialog();
			mPullToRefreshListView.onRefreshComplete();

			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			DynamicListResp resp = (DynamicListResp) msg.obj;
			// A null list counts as empty. Page 1 replaces the rows and later pages append, so two
			// full pages at ppp 10 give 20 rows.
			ArrayList<DynamicItem> items = resp.getDynamicItems();
			if (items == null) {
				items = new ArrayList<DynamicItem>();
			}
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

			// The failure message is shown and page is stepped back. For example, a failed page 3
			// leaves page at 2, so the next pull up asks for 3 again.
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

	/**
	 * Undoes a pull-up increment without going below 1, so a failure on page 1 leaves page at 1.
	 */
	private void repairPage() {
		if (page > 1) {
			page--;
		}
		if (page < 1) {
			page = 1;
		}
	}

	/**
	 * 发送评论
	 */
	private void sendCommentRequest(String content) {

		// The dialog is closed in sendCommentHandler.handleMessage. The request carries the
		// selected post's id as event_id, the text as content and ctype "feed".
		ProgressUtil.showProgressDialog(this,
				"正在发表回复...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("event_id", commentDynamicItem.getId());
		reqMap.put("content", content);
		reqMap.put("ctype", "feed");

		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment",
				reqMap, CommonResp.class, sendCommentHandler);
	}

	private NetHandler sendCommentHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {

			ProgressUtil.dismissProgressDialog();

			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			// On success the field is cleared, the keyboard is toggled closed and page 1 is
			// reloaded so the feed includes the new comment.
			showToast("回复成功");
			sendCommentEditText.setText("");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			page = 1;
			sendDynamicRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			showToast(errMsg);
		}
	};

	/**
	 * 删除动态
	 */
	private void deleteDynamicRequest(final String feedId) {

		// The delete request is only sent from the OK button; cancel just closes the dialog.
		CommonDialog dialog = new CommonDialog(PersonalInfoActivity.this, "提示",
				"确定要删除该动态吗？", new CommonDialog.CancelButton() {

			@Override
			public void click() {

			}
		}, new CommonDialog.OkButton() {

			@Override
			public void click() {

				ProgressUtil.showProgressDialog(PersonalInfoActivity.this, "正在删除...");
				Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
				reqMap.put("feed_id", feedId);
				HttpRequestUtil.sendHttpPostRequest(PersonalInfoActivity.this,
						"feed/deltefeed", reqMap,
						CommonResp.class, deleteDynamicHandler);
			}
		});
		dialog.showDialog();
	}

	private NetHandler deleteDynamicHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {

			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			showToast("删除成功");
			
			// The earlier dialog was already dismissed in handleMessage. This one is closed by
			// dynamicHandler when the reload finishes, which starts again from page 1.
			ProgressUtil.showProgressDialog(PersonalInfoActivity.this,
					"正在重新刷新列表...");
			page = 1;
			sendDynamicRequest();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// On failure only a toast is shown, and the list is not reloaded.
			showToast(errMsg);
		}
	};
}
