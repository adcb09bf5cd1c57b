/*
 * Shows another user's profile and that user's feed list, where the viewer can add or remove the
 * friend, comment on feed items and delete them. onCreate builds two image option sets, then sends
 * the profile request and the first feed page; each request's NetHandler updates the screen when
 * the reply comes back. userInfoHandler fills friendUserItem and isFriend, and onClick reads
 * isFriend to choose the title-bar action. The page counter is shared by the pull listeners,
 * sendDynamicRequest, dynamicHandler and repairPage, while adapterHandler turns DynamicListAdapter
 * message codes into navigation, commenting or deletion.
 */
package com.syvafen.lhyz.ui.personal.myfriend;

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
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.AllFriendResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.DynamicListResp;
import com.syvafen.lhyz.logic.model.response.UserInfoResp;
import com.syvafen.lhyz.ui.personal.adapter.DynamicListAdapter;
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
import java.util.HashMap;
import java.util.Map;

public class FriendInfoActivity extends AbsListViewBaseActivity implements
		View.OnClickListener
{
	private ImageView headerImageView = null;

	private TextView nicknameTextView = null;

	private PullToRefreshListView mPullToRefreshListView = null;

	private ListView dynamicListView = null;

	private ImageView genderImageview = null;

	private View rightView = null;

	private UserItem friendUserItem = null;

	private String uid = "";

	private View rootView = null;

	private InputMethodManager imm = null;

	private EditText sendCommentEditText = null;

	private Button sendButton = null;

	private LinearLayout buttomView = null;

	private View headerView = null;

	private LinearLayout leftView = null;

	private ImageView userHeaderBigImageView = null;

	/**
	 * One-based feed page sent as "page": pull-down resets it to 1, pull-up increments it before
	 * requesting, and repairPage rolls it back when a request fails.
	 */
	private int page = 1;

	/**
	 * Number of feed items per page, sent as "ppp" with every feed request.
	 */
	private int ppp = 10;

	/**
	 * Circle-cropped avatar options; optionsBig below loads the same image uncropped into the
	 * large background view.
	 */
	private DisplayImageOptions options = null;

	private DisplayImageOptions optionsBig = null;

	/** 当前点的动态 **/
	private DynamicItem commentDynamicItem = null;

	private DynamicListAdapter commentListAdapter = null;

	/** 导航右边的图片 **/
	private ImageView titleRightImageView = null;

	/** 导航的中间的文字 **/
	private TextView titleCenterView = null;

	/** 是否是好友 0:等于陌生人 1: 等于好友 2：已申请等于别人请求加我为好友 3:等于我请求加别人为好友 **/
	private int isFriend = 0;

	/**
	 * On page 1 this reference is replaced by the response list, so setAdapter must hand the
	 * current list to the adapter after each change.
	 */
	private ArrayList<DynamicItem> dynamicItems = new ArrayList<DynamicItem>();

	/**
	 * After a feed item is deleted, the list is reloaded from page 1 under a new progress dialog,
	 * which dynamicHandler later dismisses.
	 */
	private NetHandler deleteDynamicHandler = new NetHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// The dialog is dismissed before super dispatches to onSuccess or onFailed, so it
			// closes on every outcome and onSuccess can open a fresh one.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			showToast("删除成功");
			ProgressUtil.showProgressDialog(FriendInfoActivity.this,
					"正在重新刷新列表...");
			page = 1;
			sendDynamicRequest();
		}

		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{
			showToast(errMsg);
		}
	};

	/**
	 * Only shows the server message; isFriend is not changed here, so the icon and click action
	 * stay as they were until the profile is reloaded.
	 */
	private NetHandler applyFriendHander = new NetHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			CommonResp resp = (CommonResp) msg.obj;
			if (resp != null)
			{
				showToast(resp.getMsg());
			}
		}

		@Override
		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{
			showToast(errMsg);
		}
	};;

	/**
	 * No progress dialog is opened for the profile request, so none is dismissed here; on failure
	 * friendUserItem stays null and addFriendRequest returns early.
	 */
	private NetHandler userInfoHandler = new NetHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			UserInfoResp resp = (UserInfoResp) msg.obj;
			if (resp != null)
			{
				friendUserItem = resp.getUserItem();
				initUserInfoData();
			}
		}

		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{

		}
	};

	/**
	 * A successful friend deletion closes this screen instead of refreshing it.
	 */
	private NetHandler deleteHandler = new NetHandler(this)
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			showToast("删除成功");
			finish();
		}

		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{
			showToast(errMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysh_default_user_pic)
				.displayer(new CircleBitmapDisplayer()).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_defualt_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Both requests read uid, so getBundle must already have stored the "uid" extra by this
		// point.
		sendUserInfoRequest();
		sendDynamicRequest();
	}

	@Override
	public void initViews()
	{
		// Inflated without a parent and later added as a list header, so the title bar and profile
		// block scroll together with the feed.
		headerView = LayoutInflater.from(this).inflate(R.layout.friendinfo_header,
				null);

		leftView = (LinearLayout) headerView.findViewById(R.id.common_left_back);

		rightView = (RelativeLayout) headerView.findViewById(R.id.common_title_right);

		titleCenterView = (TextView) headerView
				.findViewById(R.id.common_title_center_text);

		titleRightImageView = (ImageView) headerView
				.findViewById(R.id.common_title_right_imageview);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.friend_dynamic_listview);

		dynamicListView = mPullToRefreshListView.getRefreshableView();

		headerImageView = (ImageView) headerView.findViewById(R.id.userheader_imageview);

		nicknameTextView = (TextView) headerView.findViewById(R.id.nickname_textview);

		genderImageview = (ImageView) headerView.findViewById(R.id.gender_imageview);

		userHeaderBigImageView = (ImageView) headerView
				.findViewById(R.id.userheader_big_imageview);

		sendCommentEditText = (EditText) findViewById(R.id.send_comment_edittext);

		sendButton = (Button) findViewById(R.id.send_button);

		buttomView = (LinearLayout) findViewById(R.id.buttom_view);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		rootView = (View) findViewById(R.id.friendinfo_view);

		// Hands the inner ListView of the pull-to-refresh widget to the inherited listView field.
		listView = dynamicListView;
	}

	private void initUserInfoData()
	{
		if (friendUserItem != null)
		{
			isFriend = friendUserItem.getIsfriend();
			// Values outside 0 to 3 leave the right icon in whatever state the layout gave it.
			if (isFriend == 0 || isFriend == 2 || isFriend == 3)
			{
				titleRightImageView.setVisibility(View.VISIBLE);
				titleRightImageView.setImageResource(R.drawable.add_friend_icon);
			} else if (isFriend == 1)
			{
				titleRightImageView.setVisibility(View.VISIBLE);
				titleRightImageView.setImageResource(R.drawable.delete_icon);
			}

			String nickname = friendUserItem.getUsername();
			String gender = friendUserItem.getGender();
			ImageItem imageItem = friendUserItem.getImageItem();

			// Falls back to the phone number when the username is empty; any phone-like name then
			// has its middle four digits masked before display.
			if (StringUtil.isEmpty(nickname))
			{
				String telphone = friendUserItem.getTelphone();
				if (!StringUtil.isEmpty(telphone))
				{
					nickname = telphone;
				}
			}

			if (Util.isPhone(nickname))
			{
				nickname = Util.hidePhoneMiddle4(nickname);
			}

			if (!StringUtil.isEmpty(nickname))
			{
				nicknameTextView.setText(nickname);
			}

			if (!StringUtil.isEmpty(gender))
			{
				// "1" shows the male icon; any other non-empty value shows the female one, and an
				// empty value leaves the icon unchanged.
				if (gender.equals("1"))
				{
					genderImageview.setImageResource(R.drawable.male);
				} else
				{
					genderImageview.setImageResource(R.drawable.female);
				}
			}
			if (imageItem != null)
			{
				// A non-empty URL fills both the circular avatar and the big background; an empty
				// URL or a missing image item falls back to local drawables.
				String headerUrl = friendUserItem.getImageItem().getImageUrl();
				if (!StringUtil.isEmpty(headerUrl))
				{
					imageLoader.displayImage(headerUrl, headerImageView, options);

					imageLoader.displayImage(headerUrl, userHeaderBigImageView,
							optionsBig);

				} else
				{
					headerImageView.setBackgroundResource(R.drawable.ysh_default_user_pic);
					userHeaderBigImageView.setImageResource(R.drawable.user_defualt_bg);
				}
			} else
			{
				headerImageView.setImageResource(R.drawable.ysh_transparent_img);
				userHeaderBigImageView.setImageResource(R.drawable.user_defualt_bg);
			}
		}
	}

	@Override
	public void bindListener()
	{
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);

		sendButton.setOnClickListener(this);

		// Detects the soft keyboard by comparing heights: with root height 1920, status bar top 72
		// and rootView 1848, 1848 + 72 equals 1920, so the keyboard is treated as hidden and the
		// input bar is hidden. If the keyboard shrinks rootView to 1048, the sum differs, so the
		// bar is shown and focused.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					public void onGlobalLayout()
					{
						Rect r = new Rect();
						// 获取当前界面可视部分
						FriendInfoActivity.this.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						// 获取状态栏的高度
						int screenHeight = r.top;
						if (rootView.getRootView().getHeight() == rootView.getHeight()
								+ screenHeight)
						{
							buttomView.setVisibility(View.GONE);
						} else
						{
							buttomView.setVisibility(View.VISIBLE);
							sendCommentEditText.setFocusable(true);
							sendCommentEditText.requestFocus();
						}
					}
				});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				{
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Pull-down always restarts at the first page, and dynamicHandler then
						// replaces the whole list.
						page = 1;
						sendDynamicRequest();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Incremented before the request; if it fails, repairPage undoes the
						// increment so the same page is retried next time.
						page++;
						sendDynamicRequest();
					}
				});
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.friendinfo_activity;
	}

	@Override
	public void initAdapter()
	{
		// Added as non-selectable before setAdapter so the header sits above the feed rows.
		dynamicListView.addHeaderView(headerView, null, false);
		commentListAdapter = new DynamicListAdapter(this, adapterHandler);
		dynamicListView.setAdapter(commentListAdapter);
		setAdapter();
	};

	private void setAdapter()
	{
		// Re-passes the list every time because dynamicItems may now point to a different
		// ArrayList.
		commentListAdapter.setList(dynamicItems);
		commentListAdapter.notifyDataSetChanged();
	}

	@Override
	public void getBundle()
	{
		uid = getIntent().getStringExtra("uid");
	}

	@Override
	public void onClick(View v)
	{
		if (v == leftView)
		{
			finish();
		} else if (v == rightView)
		{
			// States 2 and 3 both go to validateFriend, which shows a dialog or a toast depending
			// on which one it is.
			if (isFriend == 0)
			{
				addFriendRequest();
			} else if (isFriend == 1)
			{
				deleteFriendRequest();
			} else if (isFriend == 2 || isFriend == 3)
			{
				validateFriend();
			}
		} else if (v == sendButton)
		{
			String message = sendCommentEditText.getText().toString().trim();
			if (StringUtil.isEmpty(message))
			{
				showToast("请输入评论内容");
			} else
			{
				// A comment is sent only after adapter message 3 has chosen a target feed item;
				// otherwise the tap does nothing.
				if (commentDynamicItem != null)
				{
					sendCommentRequest(message);
				}
			}
		}
	}

	/**
	 * 发送动态列表请求
	 */
	private void sendDynamicRequest()
	{
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("uid", uid);
		reqMap.put("page", page);
		reqMap.put("ppp", ppp);
		String httpUrl = "feed/feedslist";
		HttpRequestUtil.sendHttpPostRequest(this, httpUrl, reqMap,
				DynamicListResp.class, dynamicHandler);
	}

	/**
	 * 发送用户信息请求
	 */
	private void sendUserInfoRequest()
	{
		// The login parameter map is extended with extra keys before it is posted.
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("friendid", uid);

		HttpRequestUtil.sendHttpPostRequest(this, "user/info", reqMap,
				UserInfoResp.class, userInfoHandler);
	}

	private void sendCommentRequest(String content)
	{
		ProgressUtil.showProgressDialog(this, "正在发表回复...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("event_id", commentDynamicItem.getId());
		reqMap.put("content", content);
		// "ctype" marks the comment as belonging to a feed item whose id is sent as "event_id".
		reqMap.put("ctype", "feed");
		HttpRequestUtil.sendHttpPostRequest(this, "tcomment/comment", reqMap,
				CommonResp.class, sendCommentHandler);
	}

	/**
	 * 删除好友
	 */
	private void deleteFriendRequest()
	{
		CommonDialog dialog = new CommonDialog(this, "提示", "确定要删除此好友？",
				new CommonDialog.CancelButton()
				{
					@Override
					public void click()
					{

					}
				}, new CommonDialog.OkButton()
				{
					@Override
					public void click()
					{
						ProgressUtil.showProgressDialog(FriendInfoActivity.this, "正在删除好友...");
						Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
						// friendUserItem is not null-checked here; this path is reached only when
						// isFriend is 1, and isFriend becomes 1 only inside initUserInfoData after
						// friendUserItem was set.
						reqMap.put("friendid", friendUserItem.getUid());
						HttpRequestUtil.sendHttpPostRequest(FriendInfoActivity.this, "friends/delete",
								reqMap, CommonResp.class, deleteHandler);
					}
				});
		dialog.showDialog();
	}

	/**
	 * 验证好友
	 */
	private void validateFriend()
	{
		// State 2 means the other user applied to the viewer, so the dialog offers the
		// friend-request screen; state 3 means the viewer applied and only a waiting toast is
		// shown.
		if (isFriend == 2)
		{
			CommonDialog dialog = new CommonDialog(this, "提示",
					"对方请求加你为好友，现在是否转到好友请求页面添加此人为好友？",
					new CommonDialog.CancelButton()
					{

						@Override
						public void click()
						{

						}
					}, new CommonDialog.OkButton()
					{

						@Override
						public void click()
						{
							Intent intent = new Intent(FriendInfoActivity.this,
									FriendApplyActivity.class);
							startActivity(intent);
						}
					});
			dialog.showDialog();
		}

		if (isFriend == 3)
		{
			showToast("正在等待对方的验证中...");
		}
	}

	/**
	 * 添加好友的请求
	 */
	private void addFriendRequest()
	{
		// Returns until the profile has loaded, because both the dialog text and the request need
		// friendUserItem.
		if (friendUserItem == null)
		{
			return;
		}
		CommonDialog dialog = new CommonDialog(this, "提示", "确定添加"
				+ friendUserItem.getUsername() + "为好友吗？", new CommonDialog.CancelButton()
		{

			@Override
			public void click()
			{

			}
		}, new CommonDialog.OkButton()
		{
			@Override
			public void click()
			{
				ProgressUtil.showProgressDialog(FriendInfoActivity.this, "正在发送请求...");
				Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
				reqMap.put("friendid", friendUserItem.getUid());
				HttpRequestUtil.sendHttpPostRequest(FriendInfoActivity.this, "friends/apply",
						reqMap, AllFriendResp.class, applyFriendHander);
			}
		});
		dialog.showDialog();
	}

	private void deleteDynamicRequest(final String feedId)
	{
		CommonDialog dialog = new CommonDialog(this, "提示", "确定要删除该动态吗？",
				new CommonDialog.CancelButton()
				{
					@Override
					public void click()
					{

					}
				}, new CommonDialog.OkButton()
				{
					@Override
					public void click()
					{
						ProgressUtil.showProgressDialog(FriendInfoActivity.this, "正在删除...");
						Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
						reqMap.put("feed_id", feedId);
						HttpRequestUtil.sendHttpPostRequest(FriendInfoActivity.this, "feed/deltefeed",
								reqMap, CommonResp.class, deleteDynamicHandler);
					}
				});
		dialog.showDialog();
	}

	/**
	 * Receives codes from DynamicListAdapter: 1 opens the feed author's page, 2 opens the comment
	 * author's page, 3 picks the feed item to comment on, and 4 asks to delete a feed item.
	 */
	private Handler adapterHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				String uid = dynamicItem.getUid();
				if (!StringUtil.isEmpty(uid))
				{
					LoginUtil.jumpUserInfoPage(FriendInfoActivity.this, uid);
				}
			}

			if (msg.what == 2)
			{
				CommentItem commentItem = (CommentItem) msg.obj;
				String uid = commentItem.getUid();
				if (!StringUtil.isEmpty(uid))
				{
					LoginUtil.jumpUserInfoPage(FriendInfoActivity.this, uid);
				}
			} else if (msg.what == 3)
			{
				commentDynamicItem = (DynamicItem) msg.obj;
				// Toggles the keyboard open; the layout listener then also shows and focuses the
				// input bar.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				buttomView.setVisibility(View.VISIBLE);
			} else if (msg.what == 4)
			{
				DynamicItem dynamicItem = (DynamicItem) msg.obj;
				deleteDynamicRequest(dynamicItem.getId());
			}
		};
	};

	private NetHandler sendCommentHandler = new NetHandler(this)
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			showToast("回复成功");
			sendCommentEditText.setText("");
			// Toggles the keyboard shut after a successful reply, then reloads from page 1 so the
			// new comment appears.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			page = 1;
			sendDynamicRequest();
		}

		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{
			showToast(errMsg);
		}
	};

	private NetHandler dynamicHandler = new NetHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			ProgressUtil.dismissProgressDialog();
			// Runs for every reply before dispatch, so the pull indicator stops whether the
			// request succeeded or failed.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}

		public void onSuccess(android.os.Message msg)
		{
			DynamicListResp resp = (DynamicListResp) msg.obj;
			ArrayList<DynamicItem> items = resp.getDynamicItems();
			if (items == null)
			{
				items = new ArrayList<DynamicItem>();
			}

			// Page 1 clears the previous list and takes the response list as the new one; later
			// pages append to it. A null item list is treated as empty.
			if (page == 1)
			{
				dynamicItems.clear();
				dynamicItems = items;
			} else if (page > 1)
			{
				dynamicItems.addAll(items);
			}
			setAdapter();
		}

		// Every failure path below, including timeout, network and other errors, calls repairPage
		// so a failed pull-up does not skip a page.
		public void onFailed(String errCode, String errMsg, android.os.Message msg)
		{
			showToast(errMsg);
			repairPage();
		}

		@Override
		public void netTimeout()
		{
			super.netTimeout();
			repairPage();
		}

		@Override
		public void networkErr()
		{
			super.networkErr();
			repairPage();
		}

		@Override
		public void otherErr()
		{
			super.otherErr();
			repairPage();
		}
	};

	/**
	 * Steps the page back after a failed load and keeps it at least 1: a failure while on page 3
	 * leaves page 2, and a failure on page 1 leaves page 1.
	 */
	private void repairPage()
	{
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
